package com.zentaria.dallas_core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.zentaria.dallas_core.app.CoreApplication;

import java.io.File;
import java.util.List;

import app.common2.AppUtils;

/**
 * Device and app helpers under the dallas_core names; the work is done by {@link AppUtils}.
 */
public class AppUtil extends AppUtils {

    /**
     * Encrypted device description {DeviceId, AppVer, Os, Lang} sent as the "o" field of every
     * gateway request, with the default key.
     */
    public static String getOByAES() {
        return getDeviceInfoJson();
    }

    /** The same, encrypted with the given key. */
    public static String getOByAES(String aesKey) {
        return getEncryptedDeviceInfo(aesKey);
    }

    public static void setWindowWH(Activity activity) {
        recordScreenSize(activity);
    }

    /** [width, height] in pixels, as recorded by setWindowWH. */
    public static List<Integer> getWindowWH() {
        return getScreenSizes();
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int px2dip(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    public static String getOSVersion() {
        return getOsVersion();
    }

    /** True when the text is an http(s) URL (a picture on the server rather than a local one). */
    public static boolean isHttpUrl(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }

    public static void deleteFile(File file) {
        deleteRecursively(file);
    }

    /**
     * Asks the user to exempt the app from battery optimisation when it is not exempt yet.
     */
    public static void checkIgnoreBatteryOptimizations(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                try {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** True when one of this app's processes is in the foreground. */
    public static boolean isAppOnForeground() {
        Context context = CoreApplication.getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** The class of the given name, or null when there is none. */
    public static Class<?> classNameToClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
