/*
 * Horizontal LinearLayout that builds one TextView per adapter page in setViewPager, listens to
 * the pager for scroll position and selection, and draws the baseline, sliding indicator and
 * dividers itself in onDraw. setViewPager must be called after the pager has its adapter, and
 * again whenever the page count changes, because tabs are built only there. Style setters store
 * the new value and then either restyle the tabs or just redraw.
 */
package com.quamera.ipc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs over a ViewPager, one per page title, with an indicator that slides under the
 * current page. Tab clicks select the page unless switched off with setTabClick(false).
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /**
     * Fixed colour of the full-width baseline; unlike the indicator and dividers, it has no
     * setter.
     */
    private static final int UNDERLINE_COLOR = 0x1A000000;

    private ViewPager pager;
    /**
     * Page to the left of the current scroll, paired with currentOffset, the fraction of the way
     * to the next page; both come from onPageScrolled and place the indicator.
     */
    private int currentPosition;
    private float currentOffset;
    /**
     * The tab drawn with selectedTextColor; it changes only when a page is selected, not during a
     * swipe.
     */
    private int selectedPosition;
    /**
     * When true the tabs share the width equally by weight; otherwise each tab is as wide as its
     * text.
     */
    private boolean shouldExpand;
    private boolean tabClick = true;

    private int indicatorColor = 0xFF666666;
    private int dividerColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerWidth;
    private int dividerPadding;
    private int tabPadding;
    private int textSize;

    private Paint paint = new Paint();

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, so drawing must be switched on for the indicator
        // to appear.
        setWillNotDraw(false);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Defaults are turned from dp and sp into pixels once here, while the setters below take
        // pixels; for example, at density 2 the 3 dp indicator is 6 px.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Keeps the strip in step with every swipe or selection, including ones made through
        // setCurrentItem.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                // This only asks for a redraw; onDraw works out the indicator's position from the
                // two fields just set.
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
            }
        });
        // Old tabs are removed first, so a second call does not add duplicates.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Needs the adapter to be set already, since getAdapter returns null otherwise.
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy, so each click listener captures its own tab's index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With clicks switched off, the tab still receives the click but leaves the
                    // page unchanged.
                    if (tabClick) {
                        PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                    }
                }
            });
            addView(tab);
        }
        // Puts the indicator under the pager's current page right away, without waiting for a
        // scroll event.
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentOffset = 0;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // Width 0 with weight 1 splits the free width evenly among the tabs.
            tab.setLayoutParams(shouldExpand
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // COMPLEX_UNIT_PX because textSize already holds pixels; passing sp here would scale
            // the size a second time.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        // Before setViewPager there are no tabs, so there is nothing to draw.
        if (count == 0) {
            return;
        }
        int height = getHeight();

        paint.setColor(UNDERLINE_COLOR);
        // The baseline spans the whole width and is drawn first, so the indicator paints over it.
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, paint);

        View current = getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Moves toward the next tab by the scroll fraction; for example, tabs at 0 to 100 and 100
        // to 250 with offset 0.5 give an indicator from 50 to 175. The last tab has no next tab,
        // so it is not moved.
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = getChildAt(currentPosition + 1);
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        paint.setColor(dividerColor);
        // One divider at the right edge of each tab except the last, inset by dividerPadding at
        // top and bottom.
        for (int i = 0; i < count - 1; i++) {
            int x = getChildAt(i).getRight();
            canvas.drawRect(x, dividerPadding, x + dividerWidth, height - dividerPadding, paint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setTabClick(boolean tabClick) {
        // Takes effect on the next click, with no need to rebuild the tabs.
        this.tabClick = tabClick;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        // Only drawing uses this value, so a redraw is enough, whereas text settings go through
        // updateTabStyles.
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }
}
