package com.zentaria.dallas_core.manager;

import app.chat.invite.XmppManager;

/**
 * The XMPP client (chats, rooms, vCards, roster) under this name; it is {@link XmppManager}
 * (CardManager.getInstance() returns the one XmppManager).
 */
public class CardManager extends XmppManager {

    private CardManager() {
    }
}
