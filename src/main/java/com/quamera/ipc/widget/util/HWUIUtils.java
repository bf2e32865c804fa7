/*
 * Converts dp to whole pixels.
 */
package com.quamera.ipc.widget.util;

import android.content.res.Resources;

/**
 * Unit helpers for view code that has no Context at hand.
 */
public class HWUIUtils {

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
