package com.zentaria.dallas_core.xmpp;

import org.jivesoftware.smackx.muc.MultiUserChat;

import app.chat.invite.ChatListenerManager;
import app.chat.invite.ChatRoomStore;

/**
 * Keeps a joined room: its message listener is registered and the room is stored.
 */
public class MultiChatHolder {

    public static void set(MultiUserChat multiUserChat) {
        ChatListenerManager.addRoomChat(multiUserChat);
        ChatRoomStore.cacheRoom(multiUserChat);
    }
}
