/*
 * Plain arithmetic with no calendar or time zone; the caller supplies the start of the day.
 */
package com.quamera.ipc.util;

/**
 * Formats play positions of the cloud playback screen as "HH:mm:ss".
 */
public class TimeUtil {

    /** Seconds since the start of the day as "HH:mm:ss". */
    public static String formatCurTimeSecond(int second) {
        // For example, 3725 gives h = 1, m = 2 and s = 5, shown as 01:02:05; values of 86400 or
        // more show hours past 23, and negative input gives negative parts.
        int h = second / 3600;
        int m = second % 3600 / 60;
        int s = second % 60;
        return (h < 10 ? "0" + h : "" + h) + ":" + (m < 10 ? "0" + m : "" + m) + ":" + (s < 10 ? "0" + s : "" + s);
    }

    /** An epoch-second time as "HH:mm:ss" within the day that starts at dayZeroClockTime (epoch seconds). */
    public static String formatCurTime(int time, int dayZeroClockTime) {
        return formatCurTimeSecond(time - dayZeroClockTime);
    }
}
