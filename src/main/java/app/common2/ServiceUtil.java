package app.common2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Stops a service of the app by its class name.
 */
public class ServiceUtil {

    public static boolean stopService(Context context, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), className));
        return context.stopService(intent);
    }
}
