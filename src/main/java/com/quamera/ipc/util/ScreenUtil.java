/*
 * Reads the status bar height from the platform's own dimension resource, found by name at run
 * time.
 */
package com.quamera.ipc.util;

import android.content.Context;

public class ScreenUtil {

    /** Height of the status bar in pixels, 0 where the system gives none. */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no resource with that name.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
