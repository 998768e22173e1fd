package com.zentaria.dallas_core.database.msgdatabase.helper;

import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;

/**
 * Send times (ISO-8601 UTC) and message datetimes (local "yyyy-MM-dd HH:mm:ss.SSS"), see DateUtil.
 */
public class MessageHelper {

    /** A new message id: the send time of now (ISO-8601 UTC). */
    public static String generateId() {
        return DateUtil.getISO8601Timestamp();
    }

    /** Message id (send time) -> local message datetime. */
    public static String formatDatetime(String id) {
        return DateUtil.ISO08601ToString(id);
    }
}
