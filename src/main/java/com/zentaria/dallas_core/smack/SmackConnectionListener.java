package com.zentaria.dallas_core.smack;

import app.chat.invite.ConnectionStateListener;

/**
 * Connection state listener under the name the dallas code uses; it is
 * {@link ConnectionStateListener}, whose static callback hears the state changes.
 */
public class SmackConnectionListener extends ConnectionStateListener {
}
