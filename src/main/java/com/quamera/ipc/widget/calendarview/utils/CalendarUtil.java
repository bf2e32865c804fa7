/*
 * Static helpers that build and parse the date strings of CalendarView and its callers, reading
 * today from the default Calendar.
 */
package com.quamera.ipc.widget.calendarview.utils;

import com.quamera.ipc.widget.util.HWDateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the calendar. Calendar dates are "yyyy.M.d" (or "yyyy.M") strings; the cloud
 * day keys are "yyyyMMdd". The choosable window is today and the six days before it.
 */
public class CalendarUtil {

    /** {year, month (1-12), day} of today. */
    public static int[] getCurrentDate() {
        Calendar c = Calendar.getInstance();
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /** First day of the window as "yyyy.M.d". */
    public static String getBeforSevenDateStr() {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls month and year as needed, so six days back from the third of a month
        // lands in the month before.
        c.add(Calendar.DAY_OF_YEAR, -6);
        return c.get(Calendar.YEAR) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Today as "yyyy.M.d". */
    public static String getCurrentDateStr() {
        int[] d = getCurrentDate();
        return d[0] + "." + d[1] + "." + d[2];
    }

    /** First day of the window as "yyyyMMdd". */
    public static String getBeforSevenDateKey() {
        return getDateKeyBefore(6);
    }

    /** The day daysBefore days before today as "yyyyMMdd". */
    public static String getDateKeyBefore(int daysBefore) {
        // Passes the count negated to HWDateUtil.beforNumberDay.
        return HWDateUtil.beforNumberDay(new Date(), -daysBefore);
    }

    /** "yyyy.M" or "yyyy.M.d" to {year, month, (day)}. */
    public static int[] strToArray(String str) {
        // The dot is escaped because split takes a regex; the result has one entry per part, so
        // "yyyy.M" yields two entries.
        String[] parts = str.split("\\.");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A part that is not a whole number makes parseInt throw NumberFormatException.
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }
}
