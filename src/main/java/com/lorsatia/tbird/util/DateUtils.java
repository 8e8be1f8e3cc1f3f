package com.lorsatia.tbird.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Parsing uses a fixed pattern in UTC; day starts use the device's time zone.
 */
public final class DateUtils {

    private static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private DateUtils() {
    }

    /** Parses a UTC time such as 2026-01-31T08:00:00Z; null when the text is null or malformed. */
    public static Date parseUtc(String text) {
        if (text == null) {
            return null;
        }
        // A new format on every call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat(UTC_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Lenient by default and stops at the end of the pattern, e.g. 2026-02-30T00:00:00Z
            // gives 2 March and trailing text is ignored.
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Local midnight at the start of the given date's day. */
    public static Date getDayStart(Date date) {
        // Uses the default zone, so one instant can fall on different days on devices in different
        // zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
