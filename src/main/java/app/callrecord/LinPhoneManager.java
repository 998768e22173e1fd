package app.callrecord;

import android.content.Context;

import com.zentaria.dallas_mo.linphone.LinphoneManager;

/**
 * The app.* name of the SIP engine com.zentaria.dallas_mo.linphone.LinphoneManager (init, start,
 * register, getCore, ...).
 */
public class LinPhoneManager extends LinphoneManager {
    private LinPhoneManager(Context service) {
        super(service);
    }
}
