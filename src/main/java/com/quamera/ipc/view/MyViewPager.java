/*
 * ViewPager whose two touch entry points are both gated by one flag; the page can still be changed
 * in code through setCurrentItem.
 */
package com.quamera.ipc.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe paging can be switched off (the album turns it off while editing).
 */
public class MyViewPager extends ViewPager {

    /**
     * True by default, so the pager behaves like a plain ViewPager until it is switched off.
     */
    private boolean scrollble = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps the pager from taking touches away from its pages, so child views
        // still get them while paging is off.
        return scrollble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits before the super handler, so no drag can start while paging is disabled.
        return scrollble && super.onTouchEvent(ev);
    }
}
