package com.zentaria.dallas_core.smack;

import app.chat.invite.XmppManager;

/**
 * The XMPP client under the name the dallas code uses; it is {@link XmppManager}
 * (SmackManager.getInstance() returns the one XmppManager).
 */
public class SmackManager extends XmppManager {

    private SmackManager() {
    }
}
