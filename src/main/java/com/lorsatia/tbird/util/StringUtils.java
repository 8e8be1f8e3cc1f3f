package com.lorsatia.tbird.util;

import android.text.TextUtils;

import java.util.List;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * e.g. ["a", "b"] with ", " gives "a, b"; an empty list gives "".
     */
    public static String join(List<String> list, String separator) {
        return TextUtils.join(separator, list);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    /** True for an optionally signed run of digits; false for null and empty strings. */
    public static boolean isNumeric(String s) {
        // e.g. "-12" is true; "+12", "1.5" and "" are false. There is no range check, so runs
        // longer than a long can hold still pass.
        return s != null && s.matches("-?\\d+");
    }

    /**
     * Two nulls are equal; null never equals a string.
     */
    public static boolean equalsNullSafe(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
