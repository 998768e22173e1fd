package com.zentaria.dallas_core.database.msgdatabase.utils;

import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;

/**
 * Send times (ISO-8601 UTC) and message datetimes (local "yyyy-MM-dd HH:mm:ss.SSS"), see DateUtil.
 */
public class TimeUtil {

    /** Now as a send time. */
    public static String getSendTime() {
        return DateUtil.getISO8601Timestamp();
    }

    /** Send time -> local message datetime. */
    public static String getDatetime(String sendTime) {
        return DateUtil.ISO08601ToString(sendTime);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String formatDate(java.util.Date date) {
        return DateUtil.formatDatetime(date);
    }

    public static String formatNow(String pattern) {
        return DateUtil.getCurrentTime(pattern);
    }

    /** A file name from the current time, e.g. "/20240101120000123.jpg". */
    public static String createFileName() {
        return "/" + DateUtil.getCurrentTime("yyyyMMddHHmmssSSS") + ".jpg";
    }
}
