package com.zentaria.dallas_mo.linphone;

import app.callrecord.EventBusHelper;

/**
 * Posts SIP engine stages on the EventBus (the dallas_mo name of app.callrecord.EventBusHelper).
 */
public class EventBusUtils extends EventBusHelper {
    public static void sendLinPhoneStage(LinPhoneStage stage) {
        postStage(stage);
    }
}
