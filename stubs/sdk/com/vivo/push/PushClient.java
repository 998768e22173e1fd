// Stand-in for the vivo push SDK (com.vivo.push, not served by the registries here).
// This host has no vivo push service: isSupport() is false, turnOnPush reports the "not supported"
// state to the listener and there is no regId.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushClient {
    /** State reported when the device has no vivo push service. */
    public static final int STATE_NOT_SUPPORTED = 101;

    private static PushClient instance;
    private boolean initialized;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() {
        initialized = true;
    }

    public boolean isSupport() {
        return false;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!initialized) {
            throw new IllegalStateException("PushClient.initialize() must be called first");
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(STATE_NOT_SUPPORTED));
        }
    }

    public String getRegId() {
        return null;
    }
}
