/*
 * Wraps android.util.Log behind one static switch that silences every tag at once.
 */
package com.talrarel.ads.util;

import android.util.Log;

/** Log of the ad library, switched on and off as a whole. */
public final class LogHelper {
    /**
     * On by default; setLog changes it for the whole process.
     */
    private static boolean log = true;

    public static void setLog(boolean on) {
        log = on;
    }

    public static void i(String tag, String msg) {
        if (log) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (log) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (log) Log.e(tag, msg);
    }
}
