/*
 * Gates android.util.Log output behind one static switch, enabled, which the static initializer
 * sets to false after calling AppContexts.getAppContext(). Each method returns without logging
 * while it is false. The short wrappers at the end delegate to the tagged methods, and the
 * untagged ones use "Dallas" as the tag.
 */
package app.log;

import android.util.Log;

import app.core.AppContexts;

public class DebugLog {
    /**
     * Public and mutable, so setting it to true turns on every method of this class at once.
     */
    public static boolean enabled;

    static {
        AppContexts.getAppContext();
        enabled = false;
    }

    public static void logDebugDefault(String message) {
        if (!enabled) return;
        Log.d("Dallas", message);
    }

    public static void logDebugTagged(String tag, String message) {
        if (!enabled) return;
        Log.d(tag, message);
    }

    public static void logDebug(Class<?> tag, String message) {
        if (!enabled) return;
        // The tag is the class's full name. A null class throws NullPointerException even when
        // enabled is true.
        Log.d(tag.getName(), message);
    }

    public static void logErrorDefault(String message) {
        if (!enabled) return;
        Log.e("Dallas", message);
    }

    public static void logErrorTagged(String tag, String message) {
        if(!enabled)return;
        Log.e(tag, message);
    }

    public static void logError(Class<?> tag, String message) {
        if (!enabled) return;
        Log.e(tag.getName(), message);
    }

    public static void logException(Class<?> tag, String content, Exception e) {
        if (!enabled) return;
        // Only the exception's message is logged, not its stack trace. A null message is appended
        // as the text "null".
        Log.e(tag.getName(), content + " " + e.getMessage());
    }

    public static void logVerbose(String tag, String message) {
        if (!enabled) return;
        Log.v(tag, message);
    }

    public static void logInfo(String tag, String message) {
        if (!enabled) return;
        Log.i(tag, message);
    }

    public static void debug(String message) {
        logDebugDefault(message);
    }

    public static void info(String message) {
        logInfo("Dallas", message);
    }

    public static void error(Class<?> tag, String message) {
        logError(tag, message);
    }

    public static void debug(String tag, String message) {
        logDebugTagged(tag, message);
    }
}
