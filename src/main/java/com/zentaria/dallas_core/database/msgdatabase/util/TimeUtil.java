package com.zentaria.dallas_core.database.msgdatabase.util;

import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;

/**
 * Send times (ISO-8601 UTC) and message datetimes (local "yyyy-MM-dd HH:mm:ss.SSS"), see DateUtil.
 */
public class TimeUtil {

    /** Now as a send time. */
    public static String getCurrentTime() {
        return DateUtil.getISO8601Timestamp();
    }

    /** Send time -> local message datetime. */
    public static String toDatetime(String sendTime) {
        return DateUtil.ISO08601ToString(sendTime);
    }
}
