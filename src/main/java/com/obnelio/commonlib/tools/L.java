package com.obnelio.commonlib.tools;

import android.util.Log;

/**
 * Log wrapper over android.util.Log; a message may be any object (an exception, a flag, a number).
 */
public final class L {

    /**
     * The tag for the one-argument calls.
     */
    public static final String TAG = "ZoomyWifi";
    /** Debug and info lines are written only while this is on. */
    public static boolean debug = true;

    private L() {
    }

    public static void d(Object msg) {
        d(TAG, msg);
    }

    public static void d(String tag, Object msg) {
        if (debug) {
            // valueOf turns any object into text, null included.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    /**
     * Errors are written whether debug is on or off.
     */
    public static void e(Object msg) {
        e(TAG, msg);
    }

    public static void e(String tag, Object msg) {
        if (msg instanceof Throwable) {
            // Passing the Throwable as well logs its stack trace.
            Log.e(tag, String.valueOf(msg), (Throwable) msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
