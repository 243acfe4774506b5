/*
 * Stand-in for the Adobe image editor's date helper (outside code that can't be had).
 */
package com.adobe.creativesdk.aviary.internal.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    /**
     * The SQL date-time form, yyyy-MM-dd HH:mm:ss.
     */
    public static String toSqlDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
