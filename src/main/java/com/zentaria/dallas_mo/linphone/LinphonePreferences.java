/*
 * Reads the SIP call settings from the "linphone_prefs" SharedPreferences of LinphoneManager's
 * service context, looking them up again on every call. Before the engine exists, every getter
 * returns its default (false or 0) and setPushNotificationEnabled writes nothing.
 */
package com.zentaria.dallas_mo.linphone;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SIP call settings, kept in the "linphone_prefs" SharedPreferences of the engine's context:
 * auto answer (off), video (off), push notifications.
 */
public class LinphonePreferences {
    /**
     * Created eagerly; it holds no state of its own, so a single shared instance is enough.
     */
    private static final LinphonePreferences INSTANCE = new LinphonePreferences();

    public static LinphonePreferences instance() {
        return INSTANCE;
    }

    /**
     * Returns null whenever LinphoneManager has no service context yet.
     */
    private SharedPreferences prefs() {
        Context context = LinphoneManager.getService();
        return context == null ? null : context.getSharedPreferences("linphone_prefs", Context.MODE_PRIVATE);
    }

    private boolean getBoolean(String key, boolean def) {
        SharedPreferences p = prefs();
        return p == null ? def : p.getBoolean(key, def);
    }

    public boolean isAutoAnswerEnabled() {
        return getBoolean("auto_answer", false);
    }

    /** Delay before an automatic answer, ms. */
    public int getAutoAnswerTime() {
        SharedPreferences p = prefs();
        // Returns 0 ms when the delay was never stored or the engine is not up.
        return p == null ? 0 : p.getInt("auto_answer_delay", 0);
    }

    /**
     * Only ever stores true; nothing in this class clears the flag. apply writes in the
     * background.
     */
    public void setPushNotificationEnabled() {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putBoolean("push_notification", true).apply();
        }
    }

    public boolean isPushNotificationEnabled() {
        return getBoolean("push_notification", false);
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        return getBoolean("accept_video", false);
    }

    public boolean isVideoEnabled() {
        return getBoolean("video_enabled", false);
    }

    public boolean shouldInitiateVideoCall() {
        return getBoolean("initiate_video", false);
    }
}
