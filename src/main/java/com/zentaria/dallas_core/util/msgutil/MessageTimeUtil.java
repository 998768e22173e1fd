package com.zentaria.dallas_core.util.msgutil;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Message datetimes (local "yyyy-MM-dd HH:mm:ss.SSS") for the chat lists.
 */
public class MessageTimeUtil {

    /** The time in milliseconds of a text in the pattern; 0 when it does not parse. */
    public static long parseTime(String text, String pattern) {
        if (text == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long parseMillis(String text, String pattern) {
        return parseTime(text, pattern);
    }

    public static long toMillis(String text, String pattern) {
        return parseTime(text, pattern);
    }

    public static Date parse(String text, String pattern) {
        return new Date(parseTime(text, pattern));
    }

    /**
     * A message datetime for display: "HH:mm" today, "yesterday HH:mm", "MM-dd HH:mm" this year,
     * "yyyy-MM-dd HH:mm" before.
     */
    public static String formatTime(Context context, String datetime) {
        long millis = parseTime(datetime, "yyyy-MM-dd HH:mm:ss.SSS");
        if (millis == 0) {
            millis = parseTime(datetime, "yyyy-MM-dd HH:mm:ss");
        }
        if (millis == 0) {
            return datetime == null ? "" : datetime;
        }
        return ChatTimeUtil.format(context, millis);
    }
}
