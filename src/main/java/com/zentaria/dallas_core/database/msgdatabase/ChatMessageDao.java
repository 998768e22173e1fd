package com.zentaria.dallas_core.database.msgdatabase;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;

import java.util.List;

import app.chat.service.ChatQueries;

/**
 * Message and conversation-record lists of the message database.
 */
public class ChatMessageDao {

    /** All messages of a conversation (me and friend of chatUser), newest first. */
    public static List<ChatMessage> getMessages(ChatUser chatUser) {
        return ChatQueries.listRecentMessages(chatUser);
    }

    public static List<ChatMessage> getChatMessages(ChatUser chatUser) {
        return getMessages(chatUser);
    }

    public static List<ChatMessage> queryMessages(ChatUser chatUser) {
        return getMessages(chatUser);
    }

    public static List<ChatMessage> queryChatMessages(ChatUser chatUser) {
        return getMessages(chatUser);
    }

    /** The own conversation records, newest first. */
    public static List<ChatRecord> getAllChatRecords() {
        return ChatQueries.listChatRecords();
    }

    public static List<ChatRecord> queryChatRecords() {
        return getAllChatRecords();
    }
}
