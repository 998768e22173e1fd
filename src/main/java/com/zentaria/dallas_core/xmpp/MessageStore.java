package com.zentaria.dallas_core.xmpp;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;

import app.chat.invite.ChatRecordHelper;

/**
 * After a message is stored: updates (or creates) its conversation record and posts the record
 * on EventBus (see {@link ChatRecordHelper#updateExistingRecord}).
 */
public class MessageStore {

    public static void save(ChatMessage chatMessage) {
        ChatRecordHelper.updateExistingRecord(chatMessage);
    }
}
