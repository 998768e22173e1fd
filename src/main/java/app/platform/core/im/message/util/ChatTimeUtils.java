package app.platform.core.im.message.util;

import app.util.DateUtils;

/**
 * Message send times (see app.util.DateUtils).
 */
public class ChatTimeUtils {

    /** Now as an ISO-8601 UTC send time. */
    public static String utcNowIso() {
        return DateUtils.utcNowIso();
    }
}
