/*
 * Thin getters over android.os.Build fields, returned exactly as the system reports them.
 */
package com.quamera.ipc.util;

import android.os.Build;

/** The phone's brand, model and Android version, for the feedback summary. */
public class SystemUtil {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        // The release name, for example "10", not the API level.
        return Build.VERSION.RELEASE;
    }
}
