package com.zentaria.dallas_core.database.msgdatabase;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import app.prefs.AppPrefs;

import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smackx.muc.MultiUserChat;

import java.util.List;

import app.chat.service.DatabaseDao;

/**
 * Message, record and chat-user lookups on the message database (DBHelper.getSQLiteDB()).
 */
public class DBQueryHelper {

    private static DatabaseDao db() {
        return DBHelper.getInstance().getSQLiteDB();
    }

    private static String me() {
        return AppPrefs.getEmpNo().toLowerCase();
    }

    /** The stored copy of a message (same users and id), or null. */
    public static ChatMessage queryChatMessage(ChatMessage chatMessage) {
        return db().queryFirstOrdered(ChatMessage.class, "meUserName=? and friendUserName=? and id=?",
                new String[]{chatMessage.getMeUsername(), chatMessage.getFriendUsername(), chatMessage.getId()}, "", "");
    }

    /** The stored message of the conversation with the same send time (used for recalls), or null. */
    public static ChatMessage queryChatMessageBySendTime(ChatMessage chatMessage) {
        return db().queryFirstOrdered(ChatMessage.class, "meUserName=? and friendUserName=? and sendTime=?",
                new String[]{chatMessage.getMeUsername(), chatMessage.getFriendUsername(), chatMessage.getmSendTime()}, "", "");
    }

    /** All messages of a conversation, oldest first. */
    public static List<ChatMessage> queryChatMessage(ChatUser chatUser) {
        return db().queryList(ChatMessage.class, "meUserName=? and friendUserName=?",
                new String[]{chatUser.getMeUsername(), chatUser.getFriendUsername()}, "mDatetime", "ASC");
    }

    /** Every message of the single database, newest first. */
    public static List<ChatMessage> queryChatMessageForAll() {
        return DBHelper.getInstance().getSingleSQLiteDB().queryByField(ChatMessage.class, "mDatetime", "DESC");
    }

    /** One message per conversation of the single database. */
    public static List<ChatMessage> queryChatAccountForAll() {
        return DBHelper.getInstance().getSingleSQLiteDB().queryByCondition(ChatMessage.class, "friendUserName");
    }

    /** The own conversation records, newest first. */
    public static List<ChatRecord> queryChatRecord() {
        return db().queryList(ChatRecord.class, "meUserName=?", new String[]{me()}, "chatTime", "DESC");
    }

    public static ChatRecord queryChatRecord(String meUsername, String friendUsername) {
        return db().queryFirstOrdered(ChatRecord.class, "meUserName=? and friendUserName=?",
                new String[]{meUsername, friendUsername}, "chatTime", "DESC");
    }

    public static ChatRecord queryChatRecord(String uuid) {
        return db().queryFirstOrdered(ChatRecord.class, "uuid=?", new String[]{uuid}, "", "");
    }

    /** The stored chat user of a friend, created and stored when there is none. */
    public static ChatUser queryChatUser(String friendUsername, String friendNickname) {
        ChatUser chatUser = db().queryFirstOrdered(ChatUser.class, "meUserName=? and friendUserName=?",
                new String[]{me(), friendUsername}, "", "");
        if (chatUser == null) {
            chatUser = new ChatUser(friendUsername, friendNickname, false);
            db().save(chatUser);
        }
        return chatUser;
    }

    /** Chat user of a roster entry (user name = JID local part, nickname = roster name). */
    public static ChatUser queryChatUser(RosterEntry rosterEntry, String accountType) {
        String jid = rosterEntry.getUser();
        String user = jid.contains("@") ? jid.substring(0, jid.indexOf("@")) : jid;
        String name = rosterEntry.getName() == null ? user : rosterEntry.getName();
        return queryChatUser(user, name);
    }

    /** Chat user of a room (user name = room name, nickname = room JID). */
    public static ChatUser queryChatUser(MultiUserChat multiUserChat) {
        String roomJid = multiUserChat.getRoom();
        String roomName = roomJid.contains("@") ? roomJid.substring(0, roomJid.indexOf("@")) : roomJid;
        ChatUser chatUser = db().queryFirstOrdered(ChatUser.class, "meUserName=? and friendUserName=?",
                new String[]{me(), roomName}, "", "");
        if (chatUser == null) {
            chatUser = new ChatUser(roomName, roomJid, true);
            chatUser.setChatJid(roomJid);
            db().save(chatUser);
        }
        return chatUser;
    }
}
