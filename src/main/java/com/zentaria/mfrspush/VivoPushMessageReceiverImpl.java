/*
 * Push receiver that only writes to logcat. On registration it logs the id read back from
 * PushClient rather than the regId argument. For pass-through messages it first runs the
 * superclass handling, then logs the message text.
 */
package com.zentaria.mfrspush;

import android.content.Context;
import android.util.Log;

import com.vivo.push.PushClient;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String regId) {

        // Logs under tag PushMessageReceiver with the label "regID 2", the same tag and label the
        // message log below uses.
        Log.d("PushMessageReceiver", "regID 2: " + PushClient.getInstance(context).getRegId());
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage unvarnishedMessage) {
        // The superclass call comes before the log, so the SDK's default handling still runs.
        super.onTransmissionMessage(context, unvarnishedMessage);
        Log.d("PushMessageReceiver", "regID 2: " + unvarnishedMessage.getMessage());
    }
}
