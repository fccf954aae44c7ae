package com.vellanor.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts as the server writes them.
 */
public class DateUtils {

    /** The day of a date, e.g. 2020-01-31. */
    public static String format(Date date) {
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" time, 0 when it cannot be read. */
    public static long parseToMillis(String time) {
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // The time is read in the device's time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
