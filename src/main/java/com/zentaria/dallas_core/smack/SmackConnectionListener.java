package com.zentaria.dallas_core.smack;

import app.chat.invite.ConnectionStateListener;

/**
 * Connection state listener under the name the dallas code uses; it is
 * {@link ConnectionStateListener}. connectionStatusListener is the callback that hears the
 * state changes (the same static callback as ConnectionStateListener.callback).
 */
public class SmackConnectionListener extends ConnectionStateListener {

    public static ConnectionCallback connectionStatusListener;
}
