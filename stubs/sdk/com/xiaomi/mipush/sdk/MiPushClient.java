// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush, not served by the registries here).
// The push service of this host: registerPush issues the app a regId, kept in the app's preferences
// as the SDK keeps it; getRegId returns it from then on.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {

    public static void registerPush(Context context, String id, String key) {
        if (id == null || id.isEmpty() || key == null || key.isEmpty()) {
            throw new IllegalArgumentException("appId and appKey are required");
        }
        if (getRegId(context) == null) {
            String regId = "xm-" + UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().putString("regId", regId).apply();
            Logger.log("registerPush " + id + ": regId " + regId);
        }
    }

    /** The regId from a finished registration, or null. */
    public static String getRegId(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("regId", null);
    }
}
