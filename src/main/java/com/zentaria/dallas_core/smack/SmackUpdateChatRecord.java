package com.zentaria.dallas_core.smack;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;

import app.chat.invite.ChatRecordHelper;

/**
 * Updates (or creates) the conversation record of a saved message and posts it on EventBus
 * (see {@link ChatRecordHelper#updateExistingRecord}).
 */
public class SmackUpdateChatRecord {

    public static void saveChatRecord(ChatMessage chatMessage) {
        ChatRecordHelper.updateExistingRecord(chatMessage);
    }
}
