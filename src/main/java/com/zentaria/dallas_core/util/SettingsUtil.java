/*
 * Tells whether a service runs by matching its class name against the system's list of running
 * services.
 */
package com.zentaria.dallas_core.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Running services of the app.
 */
public class SettingsUtil {

    /** True when the service of the given class name is running. */
    public static boolean isServiceWork(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Only the first 100 running services are examined, so a service past that count reads as
        // not running.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            // Exact match against the component class name, so serviceName must be the
            // package-qualified name, not the simple class name.
            if (service.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
