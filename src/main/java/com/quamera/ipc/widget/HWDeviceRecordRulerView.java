/*
 * Maps one local day onto a horizontal ruler in 2-second ticks. mTickCount is the tick at the
 * centre line, and hourWidth (pixels per hour) sets the scale, so a tick's x is cx + (tick -
 * mTickCount) * hourWidth / 1800. A one-finger drag past the touch slop moves mTickCount through
 * setTick, which clamps and reports it, while a pinch changes hourWidth and, through levelOf, the
 * label spacing. hasRecord and onDraw turn segment epoch seconds into ticks using the segments and
 * dayStartSecond from setCloudStreamTimeItem. No touch is handled until setMove(true).
 */
package com.quamera.ipc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.quamera.ipc.util.TimeUtil;
import com.velrenor.sdk.DoyogAPI.CloudStreamTimeItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A 24-hour time ruler of one day in 2-second ticks (43200 a day). The tick under the centre line
 * is the current time, recorded segments are drawn as green bands. Drag to scrub, pinch to zoom.
 */
public class HWDeviceRecordRulerView extends View {
    /**
     * 86400 seconds divided by 2 seconds per tick.
     */
    private static final int DAY_TICKS = 43200;
    /** Minutes between two labels, one entry per zoom level. */
    private static final int[] LEVEL_LABEL_MINUTES = {240, 120, 60, 30, 10, 5};

    public interface OnDeviceRecordEventListener {
        void touch(boolean touchIng);

        /** Dragged towards an earlier time. */
        void leftSrcoll();

        /** Dragged towards a later time. */
        void rightSrcoll();

        /** The drag ended at tick time; flag tells whether a record covers it. */
        void srcollStop(long time, boolean flag);
    }

    public interface DeviceRecordRulerChangeListener {
        void currentTimeChange(int mTickCount);

        void timeLevelChange(int mLastTimeLevel, int currentTimeLevel, int newScaleHourWidth);

        void timeDayChange(String yyyyMMdd);

        /** A tap without drag on the ruler. */
        void currentTimeConfirm();
    }

    private OnDeviceRecordEventListener eventListener;
    private DeviceRecordRulerChangeListener changeListener;
    private boolean canMove;
    /**
     * Epoch second of local midnight of the shown day; the base of every tick-to-time conversion.
     */
    private long dayStartSecond;
    private CloudStreamTimeItem[] items;
    /**
     * The tick at the centre line, always in 0..43199.
     */
    private int mTickCount;
    /**
     * Pixels per hour on screen; pinching keeps it between the minimum and the maximum.
     */
    private float hourWidth, minHourWidth, maxHourWidth;
    /**
     * Index into LEVEL_LABEL_MINUTES for the current hourWidth.
     */
    private int timeLevel;
    private float downX, lastX;
    /**
     * dragged means the finger passed the touch slop, and zoomed means a second finger went down;
     * either one suppresses the tap confirmation at release.
     */
    private boolean dragged, zoomed;
    private int touchSlop;
    private float density;
    private ScaleGestureDetector scaleDetector;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HWDeviceRecordRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        hourWidth = 100 * density;
        minHourWidth = 20 * density;
        maxHourWidth = 1200 * density;
        timeLevel = levelOf(hourWidth);
        paint.setTextSize(11 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The ruler starts at today's local midnight until setCloudStreamTimeItem gives another
        // day.
        dayStartSecond = c.getTimeInMillis() / 1000;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor multiplies the current width, and the result is clamped; e.g.
                // 100 dp pinched by 1.5 becomes 150 dp.
                hourWidth = Math.max(minHourWidth, Math.min(maxHourWidth, hourWidth * detector.getScaleFactor()));
                int level = levelOf(hourWidth);
                // Listeners hear only of level changes, not of every width step.
                if (level != timeLevel) {
                    int last = timeLevel;
                    timeLevel = level;
                    if (changeListener != null) {
                        changeListener.timeLevelChange(last, level, (int) hourWidth);
                    }
                }
                invalidate();
                return true;
            }
        });
    }

    public void setOnDeviceRecordEventListener(OnDeviceRecordEventListener listener) {
        eventListener = listener;
    }

    public void setOnRulerChangeListener(DeviceRecordRulerChangeListener listener) {
        changeListener = listener;
    }

    /** Whether the ruler can be dragged and zoomed. */
    public void setMove(boolean move) {
        canMove = move;
    }

    /** Centres the ruler on an epoch-second time of the shown day. */
    public void moveToTimeRule(int second) {
        // Seconds from midnight are halved into ticks: 01:00 is 3600 s, which is tick 1800.
        // setTick clamps times outside the day.
        setTick((second - dayStartSecond) / 2);
    }

    /** The segments (epoch seconds) of the day starting at dayStartMillis; null for none. */
    public void setCloudStreamTimeItem(CloudStreamTimeItem[] items, long dayStartMillis) {
        this.items = items;
        // Only a new day start updates the base and reports the day; the same day only swaps the
        // segments.
        if (dayStartMillis / 1000 != dayStartSecond) {
            dayStartSecond = dayStartMillis / 1000;
            // The date is formatted in the default time zone; a start of 0 or less changes the
            // base without reporting.
            if (dayStartMillis > 0 && changeListener != null) {
                changeListener.timeDayChange(new SimpleDateFormat("yyyyMMdd").format(new Date(dayStartMillis)));
            }
        }
        invalidate();
    }

    private int levelOf(float width) {
        // Picks the finest level whose label gap is at least 70 dp. Example at 100 dp per hour: 10
        // minutes is 16.7 dp and 30 minutes is 50 dp, both too narrow, while 60 minutes is 100 dp,
        // so level 2. Level 0 is the fallback.
        for (int i = LEVEL_LABEL_MINUTES.length - 1; i > 0; i--) {
            if (LEVEL_LABEL_MINUTES[i] * width / 60 >= 70 * density) {
                return i;
            }
        }
        return 0;
    }

    private void setTick(long tick) {
        // Clamps to the day's range before comparing, so pushing past either end neither redraws
        // nor notifies.
        int t = (int) Math.max(0, Math.min(DAY_TICKS - 1, tick));
        if (t != mTickCount) {
            mTickCount = t;
            invalidate();
            if (changeListener != null) {
                changeListener.currentTimeChange(t);
            }
        }
    }

    private boolean hasRecord(int tick) {
        // The tick's second is computed in long arithmetic; both segment ends count as covered.
        long second = dayStartSecond + tick * 2L;
        if (items != null) {
            for (CloudStreamTimeItem item : items) {
                if (item != null && item.start_time <= second && second <= item.end_time) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the events to the views behind this one and to its parents.
        if (!canMove) {
            return false;
        }
        // Every event is fed to the detector, so a pinch is detected whatever the branches below
        // do.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragged = false;
                zoomed = false;
                if (eventListener != null) {
                    eventListener.touch(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Once a second finger touches, the rest of the gesture neither scrolls nor counts
                // as a tap.
                zoomed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoomed) {
                    break;
                }
                if (!dragged && Math.abs(event.getX() - downX) > touchSlop) {
                    dragged = true;
                    // Resetting lastX here starts the scroll from where the slop was crossed, so
                    // the first frame does not jump by the slop distance.
                    lastX = event.getX();
                }
                // An hour is 1800 ticks.
                float tickWidth = hourWidth / 1800;
                // Moving the finger left gives a positive count, which is a later time. Example:
                // at 200 px per hour a tick is 0.111 px, so 10 px to the left is 90 ticks, or 180
                // seconds.
                int ticks = (int) ((lastX - event.getX()) / tickWidth);
                if (dragged && ticks != 0) {
                    // lastX advances only by whole ticks, so the leftover fraction counts towards
                    // the next move.
                    lastX -= ticks * tickWidth;
                    int to = Math.max(0, Math.min(DAY_TICKS - 1, mTickCount + ticks));
                    // Direction is reported only when the tick really changes, not when it is
                    // pinned at a day end.
                    if (eventListener != null && to != mTickCount) {
                        if (to < mTickCount) {
                            eventListener.leftSrcoll();
                        } else {
                            eventListener.rightSrcoll();
                        }
                    }
                    setTick(to);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (eventListener != null) {
                    eventListener.touch(false);
                    if (dragged) {
                        // Reports the tick left under the centre line and whether a segment covers
                        // it.
                        eventListener.srcollStop(mTickCount, hasRecord(mTickCount));
                    }
                }
                // A cancel never confirms; only a release with no drag and no second finger does.
                if (!dragged && !zoomed && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                    if (changeListener != null) {
                        changeListener.currentTimeConfirm();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * The tap path calls this, so click listeners and the accessibility click event fire as they
     * do for any view.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float cx = w / 2f;
        float tickWidth = hourWidth / 1800;

        paint.setColor(0x6609C277);
        if (items != null) {
            for (CloudStreamTimeItem item : items) {
                if (item == null) {
                    continue;
                }
                // Segment seconds become ticks relative to the centre tick, then pixels; e.g. a
                // segment starting 60 s after the centre time sits 30 ticks right of cx.
                float x1 = cx + ((item.start_time - dayStartSecond) / 2f - mTickCount) * tickWidth;
                float x2 = cx + ((item.end_time - dayStartSecond) / 2f - mTickCount) * tickWidth;
                // A segment is drawn only if it overlaps the view; it is clipped to the view's
                // edges and fills from 55% to 95% of the height.
                if (x2 >= 0 && x1 <= w) {
                    canvas.drawRect(Math.max(x1, 0), h * 0.55f, Math.min(x2, w), h * 0.95f, paint);
                }
            }
        }

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(density);
        float dayX0 = cx - mTickCount * tickWidth;
        // The baseline spans only the day's ticks, clipped to the view.
        canvas.drawLine(Math.max(dayX0, 0), 0, Math.min(dayX0 + DAY_TICKS * tickWidth, w), 0, paint);
        // There are 30 ticks per minute, so 60-minute labels come every 1800 ticks, with minor
        // marks every 360 ticks (12 minutes).
        int labelTicks = LEVEL_LABEL_MINUTES[timeLevel] * 30;
        int stepTicks = labelTicks / 5;
        // Starts at the first visible tick, rounded down to a multiple of stepTicks, so that the
        // minor marks line up with the labels.
        int from = Math.max(0, (int) (mTickCount - cx / tickWidth) / stepTicks * stepTicks);
        int to = Math.min(DAY_TICKS, (int) (mTickCount + cx / tickWidth) + 1);
        for (int t = from; t <= to; t += stepTicks) {
            float x = cx + (t - mTickCount) * tickWidth;
            if (t % labelTicks == 0) {
                canvas.drawLine(x, 0, x, h * 0.3f, paint);
                // The label is the first five characters of TimeUtil's text for second t * 2 of
                // the day.
                canvas.drawText(TimeUtil.formatCurTimeSecond(t * 2).substring(0, 5), x, h * 0.3f + paint.getTextSize(), paint);
            } else {
                canvas.drawLine(x, 0, x, h * 0.15f, paint);
            }
        }

        paint.setColor(Color.RED);
        paint.setStrokeWidth(2 * density);
        // Drawn last so that the centre line sits above the segments and marks.
        canvas.drawLine(cx, 0, cx, h, paint);
    }
}
