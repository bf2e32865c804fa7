/*
 * Draws one month as a seven-column grid under a row of weekday names, and turns touches into
 * month paging or day choosing. The setters only store their dotted strings as int arrays through
 * CalendarUtil.strToArray and do not redraw, so callers set them and then call init() to
 * invalidate. Days are compared as yyyyMMdd ints built the same way in key, onDraw, isEnabled and
 * chooseAt. onTouchEvent sends horizontal swipes to page, which moves shownMonth within
 * startMonth..endMonth. It sends taps to chooseAt, which maps the point back to a day with the
 * grid math onDraw uses.
 */
package com.quamera.ipc.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quamera.ipc.widget.calendarview.bean.DateBean;
import com.quamera.ipc.widget.calendarview.listener.OnPagerChangeListener;
import com.quamera.ipc.widget.calendarview.listener.OnSingleChooseListener;
import com.quamera.ipc.widget.calendarview.utils.CalendarUtil;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month calendar. Swiping left or right changes the month; tapping a day chooses it. Days
 * outside the setDisableStartEndDate window are grey and cannot be chosen; days in the event
 * list ("yyyyMMdd") get a dot.
 */
public class CalendarView extends View {
    /**
     * Paging bounds as {year, month}; page compares them as month counts, so only the first two
     * entries are read.
     */
    private int[] startMonth = {1900, 1};
    private int[] endMonth = {2100, 12};
    /**
     * Null leaves that side of the window open; when set, the array needs three entries because
     * key reads index 2.
     */
    private int[] enableStart;
    private int[] enableEnd;
    /**
     * {year, month} of the month on screen; getCurrentDate also supplies a day, which nothing here
     * reads.
     */
    private int[] shownMonth = CalendarUtil.getCurrentDate();
    /**
     * Null until a day is chosen; onDraw then marks no day.
     */
    private int[] singleDate;
    private List<String> eventList = new ArrayList<String>();
    private OnSingleChooseListener onSingleChooseListener;
    private OnPagerChangeListener onPagerChangeListener;
    private String[] weekNames = DateFormatSymbols.getInstance().getShortWeekdays();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;
    private int touchSlop;
    /**
     * Where the current gesture started; ACTION_UP reads them to tell a swipe from a tap.
     */
    private float downX, downY;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(15 * density);
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        onSingleChooseListener = listener;
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        onPagerChangeListener = listener;
    }

    /** The months that can be paged to, "yyyy.M". */
    public CalendarView setStartEndDate(String start, String end) {
        startMonth = CalendarUtil.strToArray(start);
        endMonth = CalendarUtil.strToArray(end);
        return this;
    }

    /** Days before start or after end ("yyyy.M.d") are disabled. */
    public CalendarView setDisableStartEndDate(String start, String end) {
        enableStart = CalendarUtil.strToArray(start);
        enableEnd = CalendarUtil.strToArray(end);
        return this;
    }

    /** The month shown first, "yyyy.M". */
    public CalendarView setInitDate(String date) {
        shownMonth = CalendarUtil.strToArray(date);
        return this;
    }

    /** The chosen day, "yyyy.M.d". */
    public CalendarView setSingleDate(String date) {
        singleDate = CalendarUtil.strToArray(date);
        return this;
    }

    /** Days that have events, "yyyyMMdd". */
    public CalendarView setEventList(List<String> list) {
        // The list is kept as given, so later changes to it show on the next redraw; null turns
        // the dots off because onDraw checks for it.
        eventList = list;
        return this;
    }

    public void init() {
        invalidate();
    }

    /** Shows the month of the given day and marks the day as chosen. */
    public void toSpecifyDate(int year, int month, int day) {
        // Sets month and day directly, with no window check and no listener call.
        shownMonth = new int[]{year, month};
        singleDate = new int[]{year, month, day};
        invalidate();
    }

    /**
     * Packs {year, month, day} into one int so that later days compare larger: {Y, 3, 5} gives
     * Y*10000 + 305.
     */
    private static int key(int[] date) {
        return date[0] * 10000 + date[1] * 100 + date[2];
    }

    private boolean isEnabled(int dayKey) {
        return (enableStart == null || dayKey >= key(enableStart))
                && (enableEnd == null || dayKey <= key(enableEnd));
    }

    /**
     * Column of day 1 counted from Sunday: DAY_OF_WEEK runs 1 (Sunday) to 7, so a month starting
     * on a Wednesday gives 3, matching a header that starts at weekNames[1].
     */
    private int firstColumn() {
        Calendar c = Calendar.getInstance();
        c.set(shownMonth[0], shownMonth[1] - 1, 1);
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysOfMonth() {
        Calendar c = Calendar.getInstance();
        c.set(shownMonth[0], shownMonth[1] - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Asks for seven 44 dp rows, one header row plus six week rows; resolveSize lets an exact
        // or smaller parent height win.
        setMeasuredDimension(width, resolveSize((int) (7 * 44 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float rowH = getHeight() / 7f;
        // ascent is negative and descent positive, so half their negated sum moves the baseline
        // down until the glyphs are centred on the given y.
        float textOffset = -(paint.ascent() + paint.descent()) / 2;
        paint.setColor(Color.GRAY);
        // The weekday array is indexed by Calendar.DAY_OF_WEEK, which starts at 1, hence i + 1.
        for (int i = 0; i < 7; i++) {
            canvas.drawText(weekNames[i + 1], cellW * i + cellW / 2, rowH / 2 + textOffset, paint);
        }
        int first = firstColumn();
        int days = daysOfMonth();
        // 0 matches no day key, so no day is marked when none is chosen.
        int chosen = singleDate == null ? 0 : key(singleDate);
        for (int d = 1; d <= days; d++) {
            // Grid slot counted from the first week row: with first = 3, day 5 is slot 7, drawn in
            // column 0 of row index 2, the second week row below the header.
            int index = first + d - 1;
            float cx = cellW * (index % 7) + cellW / 2;
            float cy = rowH * (index / 7 + 1) + rowH / 2;
            int dayKey = shownMonth[0] * 10000 + shownMonth[1] * 100 + d;
            boolean isChosen = dayKey == chosen;
            if (isChosen) {
                paint.setColor(0xFF09C277);
                canvas.drawCircle(cx, cy, Math.min(cellW, rowH) * 0.42f, paint);
            }
            // The shared paint's colour is set before every draw because the circle above may have
            // changed it.
            paint.setColor(isChosen ? Color.WHITE : (isEnabled(dayKey) ? Color.BLACK : 0xFFBBBBBB));
            canvas.drawText(String.valueOf(d), cx, cy + textOffset, paint);
            // String.valueOf(dayKey) is already "yyyyMMdd", since month and day each take two
            // decimal places in the key.
            if (eventList != null && eventList.contains(String.valueOf(dayKey))) {
                paint.setColor(isChosen ? Color.WHITE : 0xFF09C277);
                canvas.drawCircle(cx, cy + rowH * 0.3f, 2.5f * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true below keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            // A swipe must travel more than a sixth of the width and more sideways than up or
            // down; a leftward swipe (dx < 0) shows the next month.
            if (Math.abs(dx) > getWidth() / 6f && Math.abs(dx) > Math.abs(dy)) {
                page(dx < 0 ? 1 : -1);
            } else if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                performClick();
                chooseAt(event.getX(), event.getY());
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void page(int delta) {
        // Counting months from year 0 makes paging across a year plain arithmetic: {Y, 1} with
        // delta -1 gives Y*12 - 1, which the split below turns into {Y-1, 12}.
        int month = shownMonth[0] * 12 + shownMonth[1] - 1 + delta;
        // An out-of-range page is dropped with no redraw and no callback.
        if (month < startMonth[0] * 12 + startMonth[1] - 1 || month > endMonth[0] * 12 + endMonth[1] - 1) {
            return;
        }
        shownMonth = new int[]{month / 12, month % 12 + 1};
        invalidate();
        if (onPagerChangeListener != null) {
            // The listener gets a fresh array, not shownMonth itself.
            onPagerChangeListener.onPagerChanged(new int[]{shownMonth[0], shownMonth[1]});
        }
    }

    private void chooseAt(float x, float y) {
        // Row 0 is the header, so the -1 makes the first week row 0 and header taps negative,
        // which the check below rejects.
        int row = (int) (y / (getHeight() / 7f)) - 1;
        int col = (int) (x / (getWidth() / 7f));
        // Reverses the slot math of onDraw: slot row*7+col minus the first column gives day - 1.
        int day = row * 7 + col - firstColumn() + 1;
        if (row < 0 || col > 6 || day < 1 || day > daysOfMonth()) {
            return;
        }
        int[] date = new int[]{shownMonth[0], shownMonth[1], day};
        // A disabled day is ignored and the previous choice stays.
        if (!isEnabled(key(date))) {
            return;
        }
        singleDate = date;
        invalidate();
        if (onSingleChooseListener != null) {
            // The listener receives this view and a new DateBean of the chosen day.
            onSingleChooseListener.onSingleChoose(this, new DateBean(date[0], date[1], date[2]));
        }
    }
}
