/*
 * Callback CalendarView.page makes after each month change it accepts.
 */
package com.quamera.ipc.widget.calendarview.listener;

public interface OnPagerChangeListener {
    /** date is {year, month (1-12)} of the month now shown. */
    void onPagerChanged(int[] date);
}
