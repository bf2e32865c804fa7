/*
 * Callback CalendarView.chooseAt makes when a tap chooses an enabled day.
 */
package com.quamera.ipc.widget.calendarview.listener;

import android.view.View;

import com.quamera.ipc.widget.calendarview.bean.DateBean;

public interface OnSingleChooseListener {
    void onSingleChoose(View view, DateBean date);
}
