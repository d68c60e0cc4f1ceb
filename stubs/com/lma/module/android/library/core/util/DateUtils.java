// Stand-in for the DateUtils of the com.lma.module.android.library helper library, written from
// the app's callers.
package com.lma.module.android.library.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in "yyyy-MM-dd HH:mm:ss", the pattern the rest of the app uses.
 */
public class DateUtils {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    public static String getDateTime(Date date) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(date);
    }

    /**
     * Parses what getDateTime(Date) gives.
     */
    public static Date getDateTime(String dateTime) throws ParseException {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).parse(dateTime);
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * Whole minutes from one date to the other (negative when to is earlier).
     */
    public static long minuteDiff(Date from, Date to) {
        return (to.getTime() - from.getTime()) / 60000L;
    }

    public static String getDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
