package app.callrecord;

import com.zentaria.dallas_mo.linphone.LinphonePreferences;

/**
 * SIP call settings (the app.* name of dallas_mo.linphone.LinphonePreferences).
 */
public class ConfigManager extends LinphonePreferences {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** Calls start with video. */
    public boolean isVideoAllowed() {
        return shouldInitiateVideoCall();
    }
}
