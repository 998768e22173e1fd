/*
 * Writes info-level messages under the OrmLog tag only while the shared enabled flag is true.
 * logFormatted builds its string before that check.
 */
package f.h.a.f.a.log;

import android.util.Log;

public class Logger {

    public static final void logInfo(String message) {
        if (enabled) {
            Log.i("OrmLog", message);
        }
    }

    public static final void logInfoWithThrowable(String message, Throwable throwable) {
        if (enabled) {
            Log.i("OrmLog", message, throwable);
        }
    }

    public static final void logFormatted(String format, Object... args) {
        final String formatedMessage = String.format(format, args);
        logInfo(formatedMessage);
    }

    public static boolean enabled = true;
}
