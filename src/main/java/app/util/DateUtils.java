/*
 * Formats, parses and shifts times held as strings, Date and Calendar values. The shared
 * SimpleDateFormat constants are cloned before each use, because SimpleDateFormat keeps mutable
 * state. The one shared instance used directly, defaultFormat, is only touched inside a
 * synchronized block. reformatUtcDate and formatIsoToLocal parse in UTC and print in the device's
 * default zone. Several parsers return the current time, the input text, zero or true instead of
 * throwing, and the last four methods only forward to earlier ones.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期管理类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

    /**
     * In this class it is only cloned and then re-patterned, so applyPattern never changes the
     * instance other callers see.
     */
    public static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    //默认的格式化实例
    public static SimpleDateFormat defaultFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();

    /**
     * @param dateTimeStr     时间字符串
     * @param srcFormat       原时间格式
     * @param expectedFormat  预期时间格式
     * @return
     */

    public static String reformatUtcDate(String dateTimeStr, String srcFormat, String expectedFormat) {
        Date utcDate = null;
        // The source text is read as UTC and printed in the default zone. For example, with source
        // pattern HH:mm and a default zone of UTC+8, "10:00" becomes "18:00". Unparseable text is
        // returned unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat(srcFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            utcDate = sdf.parse(dateTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateTimeStr;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(expectedFormat);

        // 设置本地时区
        dateFormat.setTimeZone(TimeZone.getDefault());

        return dateFormat.format(utcDate.getTime());

    }

    /**
     * @param srcTime 时间字符串
     * @return
     * @description : 将xml的utc的时间转换成本地时间
     */

    public static String formatIsoToLocal(String srcTime) {
        // Empty or null input, like unparseable input below, yields the current local time in the
        // output layout instead of an error.
        if (TextUtils.isEmpty(srcTime)) {
            return formatNow("yyyy-MM-dd HH:mm:ss.SSS");
        }

        // Only this exact layout is accepted, with three millisecond digits and a literal Z; text
        // with a numeric offset such as +08:00 fails to parse.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        Date date = null;
        try {
            date = inputFormat.parse(srcTime);

            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            outputFormat.setTimeZone(TimeZone.getDefault());

            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return formatNow("yyyy-MM-dd HH:mm:ss.SSS");
        }

    }

    public static String normalizeIsoDateTime(final String utc) {
        String resultString = "";
        // Empty input gives the current local time with milliseconds. From API 26 the text is
        // parsed with java.time and handed to formatEpochWithZone; before that, it is parsed with
        // SimpleDateFormat and printed in the slash layout without milliseconds, and a parse
        // failure leaves the empty string as the result.
        if (TextUtils.isEmpty(utc)) {
            resultString = nowFormatted("yyyy-MM-dd HH:mm:ss.SSS");
        } else {
            try {
                // 兼容新的API，使用LocalDateTime获取指定时区的时间参数
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss" + ".SSS'Z'");
                    final LocalDateTime localDateTime = LocalDateTime.parse(utc, formatter);
                    final ZoneOffset zoneOffset = ZoneOffset.of("+8");
                    final Instant instant = localDateTime.toInstant(zoneOffset);
                    final long epochMillis = instant.toEpochMilli();
                    return formatEpochWithZone(epochMillis, utc);
                } else {


                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
                    Date localDate = sdf.parse(utc);

                    // Cloned because SLASH_DATETIME_FORMAT is a shared instance.
                    SimpleDateFormat dateFormat = (SimpleDateFormat) SLASH_DATETIME_FORMAT.clone();
                    resultString = dateFormat.format(localDate);

                    if (resultString.length() > 22) {

                        if (TextUtils.equals(utc.substring(20, 23), resultString.substring(20)) == false) {
                            resultString = resultString.replace(resultString.substring(20), utc.substring(20, 23));
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return resultString;
    }

    public static String formatEpochWithZone(long epochMillis, String xmlDateString) {

        String localDateTime = "";
        // Before API 26 the empty string is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final int timeZoneHours = 16;
            // Integer division truncates to whole seconds, e.g. 1500 ms becomes second 1, and the
            // output pattern has no fraction field.
            final long currentTimeMillis = epochMillis / 1000;

            final ZoneOffset zoneOffset = ZoneOffset.ofHours(timeZoneHours);
            final LocalDateTime fromEpoch = LocalDateTime.ofEpochSecond(currentTimeMillis, 0, zoneOffset);

            final DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

            localDateTime = fromEpoch.format(format);

            if (localDateTime.length() > 22) {

                if (TextUtils.equals(xmlDateString.substring(20, 23), localDateTime.substring(20)) == false) {
                    localDateTime = localDateTime.replace(localDateTime.substring(20), xmlDateString.substring(20, 23));
                }
            }
        }

        return localDateTime;

    }

    /**
     * @param calendar 时间
     * @return
     * @Description : 如果输入的时间今天大于等于15则加增加20天
     * 反之则加35天
     */

    public static Calendar addCycleDays(Calendar calendar) {
        // Adds 35 days when the day of month is below 15 and 20 days otherwise, by setting
        // DAY_OF_YEAR past its range. The lenient default Calendar rolls the excess into the next
        // year, e.g. day 350 plus 20 gives day 5 of the next 365-day year. The input Calendar is
        // copied, not changed.
        final int todayDay = calendar.get(Calendar.DAY_OF_YEAR);
        final int todayDay2 = calendar.get(Calendar.DAY_OF_MONTH);

        final Calendar targetCycleDay = Calendar.getInstance();

        final int targetCycleDayOfMonth = 15;

        if (todayDay2 < targetCycleDayOfMonth) {
            targetCycleDay.setTimeInMillis(calendar.getTimeInMillis());
            targetCycleDay.set(Calendar.DAY_OF_YEAR, todayDay + 35);
        } else {
            targetCycleDay.setTimeInMillis(calendar.getTimeInMillis());
            targetCycleDay.set(Calendar.DAY_OF_YEAR, todayDay + 20);
        }

        return targetCycleDay;
    }

    public static boolean isBefore(String start, String end) {
        // Both strings need the full millisecond layout and are read in the default zone. Equal
        // times give false, and any failure, including null input, gives true.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        Date startDate = null;
        Date endDate = null;
        try {
            endDate = format.parse(end);
            startDate = format.parse(start);
            if (startDate.before(endDate)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }

    public static String nowDateTime() {
        final String resultString = ((SimpleDateFormat) SLASH_DATETIME_FORMAT.clone()).format(now());

        return resultString;
    }

    public static String nowMillisDateTime() {
        final String resultString = ((SimpleDateFormat) DateUtils.MILLIS_DATETIME_FORMAT.clone()).format(now());

        return resultString;
    }

    public static String formatWithPattern(Date date, String pattern) {
        // The clone carries over the shared zone and locale; only its pattern is replaced.
        final SimpleDateFormat format = (SimpleDateFormat) DATETIME_FORMAT.clone();
        format.applyPattern(pattern);

        return format.format(date);
    }

    public final static SimpleDateFormat MILLIS_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public final static SimpleDateFormat SLASH_DATETIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public static String formatMillis(Date date) {
        return ((SimpleDateFormat) MILLIS_DATETIME_FORMAT.clone()).format(date);
    }

    /**
     * @param millis 毫秒时间戳
     * @return 指定时间的日期字符串
     */
    public static String formatSlashDate(long millis) {
        final SimpleDateFormat sdf;
        Date currDate = new Date(millis);
        sdf = new SimpleDateFormat("yyyy/MM/dd");

        String datetime = sdf.format(currDate);
        return datetime;
    }

    /**
     * @param timeRules 时间格式
     * @return 当前时间
     */
    public static String nowFormatted(String timeRules) {
        final SimpleDateFormat sdf;
        Date currDate = new Date(System.currentTimeMillis()); //获取当前时间
        sdf = new SimpleDateFormat(timeRules);

        String datetime = sdf.format(currDate);
        return datetime;
    }

    /**
     * 格式化时间
     * @param time
     * @return
     */
    public static String formatSlashDateFromString(String time) {
        final SimpleDateFormat sdf;
        // The Date(String) constructor parses with Date.parse and throws IllegalArgumentException
        // for text it cannot read.
        Date currDate = new Date(time);
        sdf = new SimpleDateFormat("yyyy/MM/dd");

        String datetime = sdf.format(currDate);

        return datetime;
    }

    public static String formatNow(String timeRules) {

        final SimpleDateFormat sdf = new SimpleDateFormat(timeRules);
        sdf.setTimeZone(TimeZone.getDefault());

        final Date date = new Date();
        String datetime = sdf.format(date);

        return datetime;
    }

    /**
     * @param startDate 日期字符串
     * @param timeRules 日期格式
     * @param days      天数
     * @return
     */
    public static Date minusDays(String startDate, String timeRules, int days) throws ParseException {

        // DAY_OF_MONTH is set below its range and the lenient Calendar rolls back across months.
        // For example, day 3 minus 5 gives day -2, which resolves to two days before the last day
        // of the previous month; a negative count moves forward.
        final Date d = parseWithPattern(startDate, timeRules);
        final Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - days);

        return c.getTime();
    }

    //日期部分减去指定天数
    public static String shiftDateString(String dateTimeStr, int days) throws ParseException {

        // Only the first ten characters, the yyyy-MM-dd part, are shifted and put back with
        // String.replace, so the time part stays as it was. Input shorter than ten characters
        // throws StringIndexOutOfBoundsException.
        String startDate = dateTimeStr.substring(0, 10);

        Date d = minusDays(startDate, "yyyy-MM-dd", days);

        String targetString = formatDate(d, "yyyy-MM-dd");

        return dateTimeStr.replace(startDate, targetString);
    }

    public static long parseMillis(String s) {
        // Text not in the millisecond layout gives 0 instead of an exception.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        long millis;
        try {
            Date date = sdf.parse(s);
            millis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            millis = 0;
        }
        return millis;
    }

    public static String formatDate(Date date, String pattern) {
        // An empty pattern falls back to yyyy-MM-dd HH:mm:ss, and a null date to the current time.
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        if (date == null) {
            date = new Date();
        }
        // applyPattern changes the shared defaultFormat, so setting the pattern and formatting
        // must happen under one lock; otherwise another thread could swap the pattern between the
        // two calls.
        synchronized (defaultFormat) {
            defaultFormat.applyPattern(pattern);
            return defaultFormat.format(date);
        }
    }

    public static String formatTimestamp(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    public static String utcNowIso() {
        final TimeZone tz = TimeZone.getTimeZone("UTC");
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to
        // indicate UTC, no timezone offset
        df.setTimeZone(tz);
        final String nowAsISO = df.format(new Date());

        return nowAsISO;
    }

    public static String futureMonthDay() {
        final Calendar calendar = Calendar.getInstance();

        // add carries over month and year; the pattern below prints month and day without zero
        // padding.
        calendar.add(Calendar.DAY_OF_YEAR, 15);
        final Date date = calendar.getTime();

        final SimpleDateFormat format = new SimpleDateFormat("M月d日", Locale.getDefault());

        return format.format(date);
    }

    public static String utcIsoToLocal(String utc) {
        // The XXX offset field accepts both a literal Z and offsets like +08:00; unparseable text
        // comes back unchanged through reformatUtcDate.
        final String resultString = reformatUtcDate(utc, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd HH:mm:ss.SSS");

        return resultString;
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    public static Calendar subtractCycleDays(Calendar calendar) {
        // Mirrors addCycleDays with the amounts swapped: 20 days back below the 15th and 35 days
        // back otherwise. A DAY_OF_YEAR below 1 rolls into the previous year.
        final int todayDay = calendar.get(Calendar.DAY_OF_YEAR);
        final int todayDay2 = calendar.get(Calendar.DAY_OF_MONTH);

        final Calendar targetCycleDay = Calendar.getInstance();

        final int targetCycleDayOfMonth = 15;

        if (todayDay2 < targetCycleDayOfMonth) {
            targetCycleDay.setTimeInMillis(calendar.getTimeInMillis());
            targetCycleDay.set(Calendar.DAY_OF_YEAR, todayDay - 20);
        } else {
            targetCycleDay.setTimeInMillis(calendar.getTimeInMillis());
            targetCycleDay.set(Calendar.DAY_OF_YEAR, todayDay - 35);
        }

        return targetCycleDay;
    }

    public static Date now() {
        return new Date();
    }

    public static Date parseMillisDate(String s) throws ParseException {
        // Uses a copy of the shared millisecond format; EntityColumn relies on this layout for date columns.
        return ((SimpleDateFormat) DateUtils.MILLIS_DATETIME_FORMAT.clone()).parse(s);
    }

    public static Date parseWithPattern(String s, String pattern) throws ParseException {
        // Same cloning as formatWithPattern; the clone stays lenient, so an out-of-range field
        // such as month 13 rolls over instead of failing.
        final SimpleDateFormat format = (SimpleDateFormat) DATETIME_FORMAT.clone();
        format.applyPattern(pattern);

        return format.parse(s);
    }

    /** Now as a send time (ISO-8601 UTC). */
    public static String getCurrentTime() {
        return utcNowIso();
    }

    /** ISO-8601 UTC send time as the local "yyyy-MM-dd HH:mm:ss.SSS" message time. */
    public static String toDatetime(String utc) {
        return utcIsoToLocal(utc);
    }

    public static String formatDateTime(String utc) {
        return utcIsoToLocal(utc);
    }

    public static String formatMillisWithPattern(long millis, String pattern) {
        return formatTimestamp(millis, pattern);
    }
}
