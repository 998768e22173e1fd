package app.chat.service.msg;

import app.util.DateUtils;

/**
 * Message send times (see app.util.DateUtils).
 */
public class MessageTime {

    /** Now as an ISO-8601 UTC send time. */
    public static String utcNowIso() {
        return DateUtils.utcNowIso();
    }
}
