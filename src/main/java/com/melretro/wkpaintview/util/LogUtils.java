/*
 * Logging wrapper whose verbose output is gated by a static level threshold.
 */
package com.melretro.wkpaintview.util;

import android.util.Log;

public class LogUtils {

    private static int level = Log.DEBUG;

    public static void logVerbose(String tag, String info) {
        if (level >= Log.ERROR) {
            Log.v(tag, info);
        }
    }
}
