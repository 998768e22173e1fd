// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush, not served by the registries here).
// This host has no Xiaomi push service, so registration stays pending and there is no regId.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String appId;

    public static void registerPush(Context context, String id, String key) {
        if (id == null || id.isEmpty() || key == null || key.isEmpty()) {
            throw new IllegalArgumentException("appId and appKey are required");
        }
        appId = id;
        Logger.log("registerPush " + id + ": the Xiaomi push service is not available on this device");
    }

    /** The regId from a finished registration, or null. */
    public static String getRegId(Context context) {
        return null;
    }
}
