/*
 * Short names d and e for debug and error logging, each forwarding to a DebugLog method chosen by
 * the arguments: message only, a string tag, or a class tag.
 */
package com.zentaria.dallas_core.util.log;

import app.log.DebugLog;

/**
 * Debug logging under the dallas_core names; output is switched by {@link DebugLog#enabled}.
 */
public class LogUtils extends DebugLog {

    public static void d(String message) {
        logDebugDefault(message);
    }

    public static void d(String tag, String message) {
        logDebugTagged(tag, message);
    }

    public static void d(Class<?> tag, String message) {
        logDebug(tag, message);
    }

    public static void e(String message) {
        logErrorDefault(message);
    }

    public static void e(String tag, String message) {
        logErrorTagged(tag, message);
    }

    public static void e(Class<?> tag, String message) {
        logError(tag, message);
    }

    /**
     * The only overload that passes an exception along with the message.
     */
    public static void e(Class<?> tag, String content, Exception e) {
        logException(tag, content, e);
    }
}
