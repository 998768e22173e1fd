/*
 * Formats and parses message times with a new SimpleDateFormat on each call, so no formatter is
 * shared between threads. Send times are written and read in UTC with Locale.US, while the other
 * helpers use the device's default time zone and locale. ISO08601ToString links the two by turning
 * a send time into a local datetime string.
 */
package com.zentaria.dallas_core.database.msgdatabase.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Message times. A send time is ISO-8601 UTC ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); a message's
 * datetime is local "yyyy-MM-dd HH:mm:ss.SSS".
 */
public class DateUtil {

    public static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String DATETIME_MS_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat(ISO_PATTERN, Locale.US);
        // The pattern's 'Z' is a literal, so the zone is fixed here, and input carrying an offset
        // such as +08:00 does not parse.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Now as a send time (ISO-8601 UTC). */
    public static String getISO8601Timestamp() {
        return utcFormat().format(new Date());
    }

    public static String now() {
        return getISO8601Timestamp();
    }

    public static String getCurrentTime() {
        return getISO8601Timestamp();
    }

    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /** A time in milliseconds as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime(long millis) {
        return new SimpleDateFormat(DATETIME_PATTERN, Locale.getDefault()).format(new Date(millis));
    }

    /** ISO-8601 UTC send time -> local "yyyy-MM-dd HH:mm:ss.SSS"; unparsable input gives now. */
    public static String ISO08601ToString(String iso) {
        // The time is parsed as UTC and printed in the device zone, so at UTC+8 the hour shown is
        // 8 later. Null or unparsable input lands in the catch and yields the current time
        // instead.
        try {
            Date date = utcFormat().parse(iso);
            return formatDatetimeMS(date);
        } catch (Exception e) {
            return currentDatetimeMS();
        }
    }

    public static String formatDatetime(String iso) {
        return ISO08601ToString(iso);
    }

    public static String formatDatetime(Date date) {
        return new SimpleDateFormat(DATETIME_PATTERN, Locale.getDefault()).format(date);
    }

    public static String formatDatetimeMS(Date date) {
        return new SimpleDateFormat(DATETIME_MS_PATTERN, Locale.getDefault()).format(date);
    }

    /** "yyyy-MM-dd HH:mm:ss.SSS" (or without milliseconds) -> Date. */
    public static Date parseDatetime(String text) throws ParseException {
        // The millisecond pattern is tried first. If the seconds-only pattern also fails, its
        // ParseException reaches the caller.
        try {
            return new SimpleDateFormat(DATETIME_MS_PATTERN, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return new SimpleDateFormat(DATETIME_PATTERN, Locale.getDefault()).parse(text);
        }
    }

    public static String currentDatetimeMS() {
        return formatDatetimeMS(new Date());
    }

    public static String currentDatetime() {
        return formatDatetime(new Date());
    }

    public static String toTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * This changes the given Calendar in place and returns that same object; a day 31 moved into a
     * shorter month becomes that month's last day.
     */
    public static Calendar minusMonth(Calendar calendar) {
        calendar.add(Calendar.MONTH, -1);
        return calendar;
    }

    public static Calendar addMonth(Calendar calendar) {
        calendar.add(Calendar.MONTH, 1);
        return calendar;
    }
}
