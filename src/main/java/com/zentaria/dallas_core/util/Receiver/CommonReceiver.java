/*
 * A broadcast receiver that ignores the intent's action and extras and only calls one
 * ReceiveListener; the listener can be replaced through setListener or the public field.
 */
package com.zentaria.dallas_core.util.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CommonReceiver extends BroadcastReceiver {
    public ReceiveListener listener;

    public CommonReceiver(ReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, broadcasts are dropped silently.
        if (listener != null)
            listener.onReceived();
    }

    public void setListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public interface ReceiveListener {
        void onReceived();
    }
}
