package app.lib.core.data.chat.util;

import app.util.DateUtils;

/**
 * Chat times (see app.util.DateUtils).
 */
public class DateTimeUtils {

    /** Now as "yyyy-MM-dd HH:mm:ss.SSS". */
    public static String nowMillisDateTime() {
        return DateUtils.nowMillisDateTime();
    }
}
