package com.zentaria.dallas_mo.linphone;

import app.callrecord.EventBusHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts SIP engine stages on the EventBus (the dallas_mo name of app.callrecord.EventBusHelper), sticky as its
 * subscribers read them: a call screen opened for a stage (an incoming call) gets that stage when it registers.
 */
public class EventBusUtils extends EventBusHelper {
    public static void sendLinPhoneStage(LinPhoneStage stage) {
        EventBus.getDefault().postSticky(stage);
    }
}
