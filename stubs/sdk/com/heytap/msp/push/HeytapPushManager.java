// Stand-in for the OPPO/Heytap push SDK (com.heytap.msp, not served by the registries here).
// This host has no OPPO push service: isSupportPush() is false and register() reports a failure
// code to the callback, as the SDK does on a device without the service.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    /** Result code for "push service not supported on this device". */
    public static final int CODE_NOT_SUPPORTED = -2;

    private static Context appContext;
    private static boolean debug;

    public static void init(Context context, boolean debugMode) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        debug = debugMode;
    }

    public static boolean isSupportPush() {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback == null) {
            return;
        }
        final int code = (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) ? -1 : CODE_NOT_SUPPORTED;
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(code, null));
    }

    public static void requestNotificationPermission() {
    }
}
