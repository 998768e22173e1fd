package com.zentaria.dallas_core.database.msgdatabase.util;

import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;

/**
 * Send times (ISO-8601 UTC) and message datetimes (local "yyyy-MM-dd HH:mm:ss.SSS"), see DateUtil.
 */
public class MessageTimeUtil {

    /** Now as a send time. */
    public static String nowTime() {
        return DateUtil.getISO8601Timestamp();
    }

    /** Send time -> local message datetime. */
    public static String toDatetime(String sendTime) {
        return DateUtil.ISO08601ToString(sendTime);
    }
}
