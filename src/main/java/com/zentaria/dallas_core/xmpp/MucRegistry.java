package com.zentaria.dallas_core.xmpp;

import org.jivesoftware.smackx.muc.MultiUserChat;

import app.chat.invite.ChatListenerManager;

/**
 * Registers the group message listener on a joined room.
 */
public class MucRegistry {

    public static void add(MultiUserChat multiUserChat) {
        ChatListenerManager.addRoomChat(multiUserChat);
    }
}
