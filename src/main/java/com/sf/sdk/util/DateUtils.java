/*
 * Formats an epoch time in ms with the given pattern and time zone. A new SimpleDateFormat is
 * built per call, because one instance is not safe to share between threads.
 */
package com.sf.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats times in ms.
 */
public class DateUtils {

    public static String format(TimeZone timeZone, String pattern, long time) {
        // Locale.US keeps digits and names the same on every device; for example, "HH:mm" at
        // 3600000 ms in UTC gives "01:00".
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format.format(new Date(time));
    }
}
