/*
 * Keeps one pixel scroll offset, position, and derives everything from it: drawing lays out rows
 * around it, getCurrentItem rounds it to an index, and touches move it. A GestureDetector turns
 * drags into setPosition calls and flings into a Scroller run. Each frame, computeScroll copies
 * the scroller into position and calls snap when the run ends, while a release with no fling snaps
 * at once. In cyclic mode position is nearly unbounded and indices wrap modulo the item count;
 * otherwise position is clamped between the first and last item.
 */
package com.quamera.ipc.view.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A vertical wheel of strings: drag or fling it, and the item that settles in the middle band is
 * the current item.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private StrericWheelAdapter adapter;
    private boolean cyclic;
    private Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    /** Scroll position in pixels: item i is in the middle when position == i * itemHeight. */
    private int position;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFCCCCCC);
        // Rows are 2.4 times the text size, e.g. 18 sp at scale 2 gives 36 px text and 86 px rows.
        itemHeight = (int) (textSize * 2.4f);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling or snap so that a new touch takes hold of the wheel where
                // it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the finger's movement since the last event and is positive when the
                // finger moves up, so moving up brings later items to the middle.
                setPosition(position + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a downward fling must lower position; the bounds
                // keep the fling inside the allowed range.
                scroller.fling(0, position, 0, (int) -velocityY, 0, 0, minPosition(), maxPosition());
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(StrericWheelAdapter adapter) {
        this.adapter = adapter;
        // A new adapter always starts at its first item.
        setCurrentItem(0);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** The interpolator of the snap onto an item after a drag or fling. */
    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        // A Scroller's interpolator is fixed when it is built, so the old scroller is stopped and
        // replaced.
        scroller = new Scroller(getContext(), interpolator);
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        // Puts the item exactly in the middle without animation; the index is not range-checked
        // here.
        position = index * itemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        int count = itemsCount();
        if (count == 0) {
            return 0;
        }
        int index = Math.round((float) position / itemHeight);
        // Rounding picks the row nearest the middle. Cyclic example with 5 items: index -1 gives
        // ((-1 % 5) + 5) % 5 = 4. Otherwise the index is clamped to 0..count-1.
        return cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int minPosition() {
        // Half the int range leaves headroom, so adding a drag or fling delta to position cannot
        // overflow.
        return cyclic ? Integer.MIN_VALUE / 2 : 0;
    }

    private int maxPosition() {
        // The last item's offset; with no items it is 0, so the range never inverts.
        return cyclic ? Integer.MAX_VALUE / 2 : Math.max(0, itemsCount() - 1) * itemHeight;
    }

    private void setPosition(int newPosition) {
        position = Math.max(minPosition(), Math.min(maxPosition(), newPosition));
        invalidate();
    }

    /** Scrolls to the nearest item so that it sits exactly in the middle. */
    private void snap() {
        // Example with 86 px rows: position 200 rounds to row 2, so the target is 172 and a 400 ms
        // scroll of -28 px runs.
        int target = Math.round((float) position / itemHeight) * itemHeight;
        if (target != position) {
            scroller.startScroll(0, position, 0, target - position, 400);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, all touches are swallowed and nothing moves.
        if (itemsCount() == 0) {
            return true;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The detector reports an unhandled release when no fling started, so the wheel snaps now;
        // after a fling, computeScroll snaps instead.
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            snap();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            position = scroller.getCurrY();
            if (scroller.isFinished()) {
                // When a fling ends between rows, snap starts a second run; when a snap run ends,
                // position equals its target and nothing more starts.
                snap();
            }
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Tall enough for five rows plus padding, unless the parent's spec says otherwise.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int centerY = getHeight() / 2;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        int middle = Math.round((float) position / itemHeight);
        // ascent is negative, so this offset moves the baseline down to centre the text on y.
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        // Three rows on each side of the middle, one more than fit, so rows sliding in at the
        // edges are drawn too.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = middle - half; i <= middle + half; i++) {
            int index = i;
            if (cyclic) {
                index = ((i % count) + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            textPaint.setColor(i == middle ? Color.BLACK : Color.GRAY);
            // Row i's centre; it lands on centerY when position is i times itemHeight.
            float y = centerY + i * itemHeight - position;
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y + textOffset, textPaint);
        }
    }
}
