/*
 * Turns epoch milliseconds into display labels for today, yesterday, a weekday name within the
 * same week, or a calendar date. Day labels come from string resources, and weekday names follow
 * the app language preference. formatRelativeTime always shows the time of day. formatShortTime
 * shows only the time for today, only the label for yesterday, and only the date for older times.
 * The String variants parse with a pattern first. A parse failure gives -1, which is then
 * formatted as a date near the epoch.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;

import app.log.DebugLog;
import app.prefs.AppPrefs;

import com.zentaria.dallas_core.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public DateUtils() {
    }

    @SuppressLint({"DefaultLocale"})
    public static String formatRelativeTime(Context context, long timeMillis) {
        long cur = System.currentTimeMillis();
        // The day start here comes from startOfDay, which uses the zone offset at that time.
        // formatShortTime uses the zone-aware startOfToday instead.
        long today = startOfDay(cur);
        if (timeMillis >= today) {
            // %tR renders 24-hour HH:MM, for example "Today 14:05".
            return String.format(context.getResources().getString(R.string.day_today) + " %tR", timeMillis);
        } else if (timeMillis >= today - 86400000L) {
            return String.format(context.getResources().getString(R.string.day_yesterday) + " %tR", timeMillis);
        } else {
            // Week numbers are compared only for times less than seven days old.
            return isSameWeek(cur, timeMillis) ? formatWeekdayMillis(timeMillis) : String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM", timeMillis);
        }
    }

    public static String formatRelativeTimeString(Context context, String time) {
        return formatRelativeTimeWithPattern(context, time, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    public static String formatRelativeTimeWithPattern(Context context, String time, String pattern) {
        long timeMillis = parseTimeMillis(time, pattern);
        return formatRelativeTime(context, timeMillis);
    }

    @SuppressLint({"DefaultLocale"})
    public static String formatShortTime(Context context, long timeMillis) {
        long cur = System.currentTimeMillis();
        long curDiff = cur - timeMillis;
        // Future timestamps show only HH:MM, the same as times from today.
        if (curDiff < 0L) {
            return String.format("%tR", timeMillis);
        } else {
            long today = startOfToday();
            if (timeMillis >= today) {
                return String.format("%tR", timeMillis);
            } else if (timeMillis >= today - 86400000L) {
                return context.getResources().getString(R.string.day_yesterday);
            } else {
                return isSameWeek(cur, timeMillis) ? formatWeekdayMillis(timeMillis) : String.format("%1$tY/%1$tm/%1$td", timeMillis);
            }
        }
    }

    public static String formatShortTimeString(Context context, String time) {
        return formatShortTimeWithPattern(context, time, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    public static String formatShortTimeWithPattern(Context context, String time, String pattern) {
        long timeMillis = parseTimeMillis(time, pattern);
        return formatShortTime(context, timeMillis);
    }

    public static long startOfToday() {
        LocalDate today = LocalDate.now();
        return today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public static String formatWeekdayMillis(long time) {
        return formatWeekday(new Date(time));
    }

    /**
     * The language preference is compared with three exact strings. Any other value, such as
     * "French", falls back to the device's default locale.
     */
    public static String formatWeekday(Date date) {
        if (AppPrefs.getLanguageType().equals("English"))
            return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date);
        else if(AppPrefs.getLanguageType().equals("TraditionalChinese"))
            return new SimpleDateFormat("EEEE", Locale.TAIWAN).format(date);
        else if(AppPrefs.getLanguageType().equals("SimplifiedChinese"))
            return new SimpleDateFormat("EEEE", Locale.CHINESE).format(date);
        else
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    public static int weekOfYear(long time) {
        return getWeekOfYear(toDate(time));
    }

    private static boolean isSameWeek(long cur, long time) {
        // The seven-day limit keeps a time with the same week number in another year from
        // matching. For example, week 10 of last year is more than seven days old and fails the
        // first test.
        return cur - time < 7L * 86400000L && weekOfYear(cur) == weekOfYear(time);
    }

    public static int getWeekOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.getInstance uses the default locale, so the first day of the week, and with it
        // the week number, follow the device's settings.
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    public static long startOfDay(long time) {
        long offset = (long) TimeZone.getDefault().getOffset(time);
        long gmtTime = time + offset;
        // DST is included in the offset. For example, with a +8h offset (28800000), 01:00 local is 17:00 UTC;
        // gmtTime % day is 3600000, so subtracting it gives local midnight.
        return time - gmtTime % 86400000L;
    }

    public static Date toDate(long time) {
        return new Date(time);
    }

    public static long parseTimeMillis(String time, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern,Locale.getDefault());
            // A string that does not match the pattern is caught below and returns -1. A null time
            // is not caught.
            return format.parse(time).getTime();
        } catch (ParseException ps) {
            DebugLog.logError(DateUtils.class,"Pattern:"+pattern+" time:"+time+" format failure");
            return -1;
        }
    }

    /**
     * Same body and failure result as parseTimeMillis.
     */
    public static long parseTimestamp(String time,String pattern){
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern,Locale.getDefault());
            return format.parse(time).getTime();
        } catch (ParseException e) {
            DebugLog.logError(DateUtils.class,"Pattern:"+pattern+" time:"+time+" format failure");
            return -1;
        }
    }
}
