package com.android.adcdn.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarUtil {

    public static final String STR_FORMAT_DATE = "yyyy-MM-dd";

    public static String getDateTimeNow(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * Whole seconds from earlier to now, both in milliseconds; the hourly cap compares it with
     * 3600.
     */
    public static long secondsBetween(long now, long earlier) {
        return (now - earlier) / 1000;
    }
}
