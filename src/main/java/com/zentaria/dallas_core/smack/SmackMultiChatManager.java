package com.zentaria.dallas_core.smack;

import org.jivesoftware.smackx.muc.MultiUserChat;

import app.chat.invite.ChatRoomStore;

/**
 * Keeps joined rooms in the MultiChatRoom table (see {@link ChatRoomStore}).
 */
public class SmackMultiChatManager {

    public static void saveMultiChat(MultiUserChat multiUserChat) {
        ChatRoomStore.cacheRoom(multiUserChat);
    }
}
