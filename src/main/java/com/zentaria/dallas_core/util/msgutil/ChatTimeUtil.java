package com.zentaria.dallas_core.util.msgutil;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Chat bubble times.
 */
public class ChatTimeUtil {

    /** The time in milliseconds of a text in the pattern; 0 when it does not parse. */
    public static long string2Millis(String text, String pattern) {
        if (text == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** A message datetime ("yyyy-MM-dd HH:mm:ss.SSS") relative to now, for display. */
    public static String getFriendlyTimeSpanByNow(Context context, String datetime) {
        long millis = string2Millis(datetime, "yyyy-MM-dd HH:mm:ss.SSS");
        if (millis == 0) {
            return datetime == null ? "" : datetime;
        }
        return format(context, millis);
    }

    /** "HH:mm" today, yesterday "HH:mm", "MM-dd HH:mm" this year, "yyyy-MM-dd HH:mm" before. */
    static String format(Context context, long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        boolean chinese = Locale.getDefault().getLanguage().startsWith("zh");
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(then.getTime());
            if (days == 0) {
                return hm;
            }
            if (days == 1) {
                return (chinese ? "昨天 " : "Yesterday ") + hm;
            }
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(then.getTime());
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(then.getTime());
    }
}
