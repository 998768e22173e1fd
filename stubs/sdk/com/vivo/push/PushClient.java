// Stand-in for the vivo push SDK (com.vivo.push, not served by the registries here).
// The push service of this host: turnOnPush issues the app a regId (kept in the app's preferences, as the
// SDK keeps it), reports state 0 to the listener and hands the regId to the app's push receiver, the one
// declared for ACTION_RECEIVE. Pass-through messages reach that receiver as ACTION_RECEIVE broadcasts
// carrying OpenClientPushMessageReceiver.EXTRA_MESSAGE.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

public class PushClient {
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";

    private static PushClient instance;
    private Context context;
    private boolean initialized;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    public void initialize() {
        initialized = true;
    }

    public boolean isSupport() {
        return true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!initialized) {
            throw new IllegalStateException("PushClient.initialize() must be called first");
        }
        String regId = getRegId();
        if (regId == null) {
            regId = "vivo-" + UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE).edit().putString("regId", regId).apply();
        }
        final Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onStateChanged(0);
            }
            context.sendBroadcast(intent);
        });
    }

    /** The regId issued by turnOnPush, or null before. */
    public String getRegId() {
        return context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE).getString("regId", null);
    }
}
