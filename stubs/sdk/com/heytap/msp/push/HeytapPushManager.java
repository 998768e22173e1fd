// Stand-in for the OPPO/Heytap push SDK (com.heytap.msp, not served by the registries here).
// The push service of this host: register() issues the app a registration id (kept in the app's
// preferences) and reports code 0 with it to the callback; without app key and secret it reports -1.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {

    private static Context appContext;
    private static boolean debug;

    public static void init(Context context, boolean debugMode) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        debug = debugMode;
    }

    public static boolean isSupportPush() {
        return true;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback == null) {
            return;
        }
        if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(-1, null));
            return;
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences("heytap_push", Context.MODE_PRIVATE);
        if (!prefs.contains("registerId")) {
            prefs.edit().putString("registerId", "oppo-" + java.util.UUID.randomUUID().toString().replace("-", "")).apply();
        }
        final String registerId = prefs.getString("registerId", null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(0, registerId));
    }

    public static void requestNotificationPermission() {
    }
}
