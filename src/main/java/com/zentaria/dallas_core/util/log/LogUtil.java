package com.zentaria.dallas_core.util.log;

import app.log.DebugLog;

/**
 * Second set of logging names used by the call and forwarding screens; same switch as
 * {@link DebugLog}.
 */
public class LogUtil extends LogUtils {

    public static void info(String tag, String message) {
        logInfo(tag, message);
    }

    public static void error(String message) {
        logErrorDefault(message);
    }

    public static void log(String message) {
        logDebugDefault(message);
    }

    public static void log(String tag, String message) {
        logDebugTagged(tag, message);
    }

    public static void log(Class<?> tag, String message) {
        logDebug(tag, message);
    }

    public static void write(String tag, String message) {
        logVerbose(tag, message);
    }

    public static void print(String message) {
        logVerbose("Dallas", message);
    }
}
