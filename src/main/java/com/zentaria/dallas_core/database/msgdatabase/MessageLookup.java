package com.zentaria.dallas_core.database.msgdatabase;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;

/**
 * Finds the stored copy of a message (see {@link DBQueryHelper#queryChatMessage(ChatMessage)}).
 */
public class MessageLookup {

    public static ChatMessage find(ChatMessage chatMessage) {
        return DBQueryHelper.queryChatMessage(chatMessage);
    }
}
