package com.lorsatia.tbird.util;

import android.util.Log;

/**
 * Tag and message log wrapper over android.util.Log, with String.format helpers for messages.
 */
public final class Logger {

    private Logger() {
    }

    public static void errorMessage(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Only formats, with Locale.US; it does not log.
     */
    public static String format(String fmt, Object... args) {
        return FormatUtil.format(fmt, args);
    }
}
