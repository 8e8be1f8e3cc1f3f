package com.lorsatia.tbird.util;

import java.util.Locale;

/**
 * String.format with a fixed locale, so numbers in SQL and keys never take the device's digits.
 */
public final class FormatUtil {

    private FormatUtil() {
    }

    public static String format(String fmt, Object... args) {
        // e.g. "%.2f" of 0.5 gives "0.50", never "0,50".
        return String.format(Locale.US, fmt, args);
    }
}
