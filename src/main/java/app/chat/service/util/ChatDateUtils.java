package app.chat.service.util;

import app.util.DateUtils;

/**
 * Chat times (see app.util.DateUtils).
 */
public class ChatDateUtils {

    public static String nowDateTime() {
        return DateUtils.nowDateTime();
    }

    /** Now as an ISO-8601 UTC send time. */
    public static String utcNowIso() {
        return DateUtils.utcNowIso();
    }
}
