/*
 * Static query and update helpers for the local chat store; each builds a parameterized selection
 * and hands it to a DAO taken from ChatServices. Most read the chat database and pick out one
 * conversation by the pair meUserName and friendUserName, while queryAllMessages and
 * listAllMessagesNewestFirst read the group database. Messages are ordered by mDatetime and chat
 * records by chatTime. The getOrCreate methods insert a ChatUser when the lookup finds none, and
 * the mark methods move notifyStatus among 0, 1 and 2 with single UPDATE statements.
 */
package app.chat.service;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.bean.msgbean.HistoryMsgBean;
import com.zentaria.dallas_core.bean.msgbean.WordChainDBBean;

import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;

import app.prefs.AppPrefs;

public class ChatQueries {

    /**
     * Reads the group database, unlike most message lookups here, and passes the column name
     * friendUserName rather than a bound value.
     */
    public static List<ChatMessage> queryAllMessages() {
        String primaryKey = "friendUserName";
        return ChatServices.getInstance().getGroupDatabase().queryByCondition(ChatMessage.class, primaryKey);
    }

    /**
     * Identifies a message only by the combination of owner, peer, text and timestamp; two rows
     * that are equal in all four cannot be told apart here.
     */
    public static ChatMessage findMessageByContent(ChatMessage past) {
        String selection = "meUserName=? and friendUserName=? and message=? and mDatetime=?";
        String[] selectionArgs = {past.getMeUsername(), past.getFriendUsername(), past.getContent(), past.getDatetime()};
        String sortOrder = "";
        String sortSequence = "";
        return ChatServices.getInstance().getChatDatabase().queryFirstOrdered(ChatMessage.class, selection, selectionArgs, sortOrder, sortSequence);

    }

    /**
     * Returns the whole conversation oldest first; listRecentMessages runs the same filter newest
     * first.
     */
    public static List<ChatMessage> listUserMessages(ChatUser chatUser) {
        String selection = "meUserName=? and friendUserName=?";
        String[] selectionArgs = {chatUser.getMeUsername(), chatUser.getFriendUsername()};
        String sortOrder = "mDatetime";
        String sortSequence = "ASC";
        List<ChatMessage> chatMessageList = ChatServices.getInstance().getChatDatabase().queryList(ChatMessage.class, selection, selectionArgs, sortOrder, sortSequence);
        return chatMessageList;
    }

    /**
     * The since bound is inclusive here, while listMessagePageSince uses a strict one. For the
     * same since, the two select disjoint sets of rows that together cover the conversation.
     */
    public static List<ChatMessage> listMessagesSince(ChatUser chatUser, String since) {
        String selection = "meUserName=? and friendUserName=? and mDatetime>=?";
        String[] selectionArgs = {chatUser.getMeUsername(), chatUser.getFriendUsername(), since};
        String sortOrder = "mDatetime";
        String sortSequence = "DESC";
        return ChatServices.getInstance().getChatDatabase().queryOrdered(ChatMessage.class, selection, selectionArgs, sortOrder, sortSequence);
    }

    /**
     * The argument is a complete SQL statement run as given, not a name, and each row is mapped to
     * ChatMessage.
     */
    public static List<ChatMessage> listMessagesByName(String sql) {
        return ChatServices.getInstance().getChatDatabase().queryBySql(sql, ChatMessage.class);
    }

    /**
     * Alias that forwards to listMessagesByName unchanged.
     */
    public static List<ChatMessage> queryMessageListByName(String sql) {
        return listMessagesByName(sql);
    }

    /**
     * Returns every message in the group database, newest first, with no conversation filter.
     */
    public static List<ChatMessage> listAllMessagesNewestFirst() {
        return ChatServices.getInstance().getGroupDatabase().queryByField(ChatMessage.class, "mDatetime", "DESC");
    }

    /**
     * Looks up one message by id, scoped to the conversation of the given ChatUser.
     */
    public static ChatMessage findMessageById(ChatUser chatUser, String messageId) {
        String selection = "meUserName=? and friendUserName=? and id=?";
        String[] selectionArgs = {chatUser.getMeUsername(), chatUser.getFriendUsername(), messageId};
        String sortOrder = "";
        String sortSequence = "";
        return ChatServices.getInstance().getChatDatabase().queryFirstOrdered(ChatMessage.class, selection, selectionArgs, sortOrder, sortSequence);

    }

    /**
     * Same lookup as findMessageById, for callers that hold the two user names instead of a
     * ChatUser.
     */
    public static ChatMessage findMessageByUserIds(String meUserName, String friendUserName, String messageId) {
        String selection = "meUserName=? and friendUserName=? and id=?";
        String[] selectionArgs = {meUserName, friendUserName, messageId};
        String sortOrder = "";
        String sortSequence = "";
        return ChatServices.getInstance().getChatDatabase().queryFirstOrdered(ChatMessage.class, selection, selectionArgs, sortOrder, sortSequence);

    }

    public static List<ChatMessage> listRecentMessages(ChatUser chatUser) {
        String selection = "meUserName=? and friendUserName=?";
        String[] selectionArgs = {chatUser.getMeUsername(), chatUser.getFriendUsername()};
        String sortOrder = "mDatetime";
        String sortSequence = "DESC";
        return ChatServices.getInstance().getChatDatabase().queryList(ChatMessage.class, selection, selectionArgs, sortOrder, sortSequence);
    }

    /**
     * Pages through the conversation newest first, passing offset and pageSize straight to the
     * DAO's queryPage.
     */
    public static List<ChatMessage> listMessagePage(ChatUser chatUser, int offset, int pageSize) {
        String selection = "meUserName=? and friendUserName=?";
        String[] selectionArgs = {chatUser.getMeUsername(), chatUser.getFriendUsername()};
        String sortOrder = "mDatetime";
        String sortSequence = "DESC";
        return ChatServices.getInstance().getChatDatabase().queryPage(ChatMessage.class, selection, selectionArgs, offset, pageSize, sortOrder, sortSequence);
    }

    /**
     * Same paging as listMessagePage, limited to rows strictly older than since; a row stamped
     * exactly at since is left out.
     */
    public static List<ChatMessage> listMessagePageSince(ChatUser chatUser, String since, int offset, int pageSize) {
        String selection = "meUserName=? and friendUserName=? and mDatetime<?";
        String[] selectionArgs = {chatUser.getMeUsername(), chatUser.getFriendUsername(), since};
        String sortOrder = "mDatetime";
        String sortSequence = "DESC";
        return ChatServices.getInstance().getChatDatabase().queryPage(ChatMessage.class, selection, selectionArgs, offset, pageSize, sortOrder, sortSequence);
    }

    /**
     * Matches on send time within the conversation, not on id or stored datetime.
     */
    public static ChatMessage findMessageBySendTime(ChatMessage chatMessage) {
        String selection = "meUserName=? and friendUserName=? and sendTime=?";
        String[] selectionArgs = {chatMessage.getMeUsername(), chatMessage.getFriendUsername(), chatMessage.getmSendTime()};
        String sortOrder = "";
        String sortSequence = "";
        return ChatServices.getInstance().getChatDatabase().queryFirstOrdered(ChatMessage.class, selection, selectionArgs, sortOrder, sortSequence);
    }

    /**
     * Sorts newest chatTime first, so when several records exist for the pair the most recent one
     * comes back.
     */
    public static ChatRecord findLatestChatRecord(ChatUser chatUser) {
        String selection = "meUserName=? and friendUserName=?";
        String[] selectionArgs = {chatUser.getMeUsername(), chatUser.getFriendUsername()};
        String sortOrder = "chatTime";
        String sortSequence = "DESC";
        return ChatServices.getInstance().getChatDatabase().queryFirstOrdered(ChatRecord.class, selection, selectionArgs, sortOrder, sortSequence);
    }

    /**
     * Same query as findLatestChatRecord, taking the two user names directly.
     */
    public static ChatRecord findChatRecord(String meUserName, String friendUserName) {
        String selection = "meUserName=? and friendUserName=?";
        String[] selectionArgs = {meUserName, friendUserName};
        String sortOrder = "chatTime";
        String sortSequence = "DESC";
        return ChatServices.getInstance().getChatDatabase().queryFirstOrdered(ChatRecord.class, selection, selectionArgs, sortOrder, sortSequence);
    }

    public static List<ChatRecord> listChatRecords() {
        String selection = "meUserName=?";
        // The current user is AppPrefs.getEmpNo() lowercased, the same value both getOrCreate
        // methods bind as meUserName.
        String[] selectionArgs = {AppPrefs.getEmpNo().toLowerCase()};
        String sortOrder = "chatTime";
        String sortSequence = "DESC";
        return ChatServices.getInstance().getChatDatabase().queryList(ChatRecord.class, selection, selectionArgs, sortOrder, sortSequence);
    }

    /**
     * Returns the newest record for the current user across all peers.
     */
    public static ChatRecord findCurrentUserLatestRecord() {
        String selection = "meUserName=?";
        String[] selectionArgs = {AppPrefs.getEmpNo().toLowerCase()};
        String sortOrder = "chatTime";
        String sortSequence = "DESC";
        return ChatServices.getInstance().getChatDatabase().queryFirstOrdered(ChatRecord.class, selection, selectionArgs, sortOrder, sortSequence);
    }


    /**
     * Looks up first, then inserts: a missing row is built from the friend id and name, stored and
     * returned. An existing row is returned as it is, even if mFriendName differs from it.
     */
    public static ChatUser getOrCreateChatUser(String mFriendId, String mFriendName) {
        String selection = "meUserName=? and friendUserName=?";
        String[] selectionArgs = {AppPrefs.getEmpNo().toLowerCase(), mFriendId};
        String sortOrder = "";
        String sortSequence = "";
        ChatUser chatUser = ChatServices.getInstance().getChatDatabase().queryFirstOrdered(ChatUser.class, selection, selectionArgs, sortOrder, sortSequence);
        if (null == chatUser) {
            chatUser = new ChatUser(mFriendId, mFriendName);
            ChatServices.getInstance().getChatDatabase().insert(chatUser);
        }

        return chatUser;
    }
    public static ChatUser getOrCreateGroupUser(MultiUserChat multiUserChat) {

        String mFriendId = multiUserChat.getRoom();
        String mFriendName = mFriendId.substring(0,mFriendId.indexOf("@conference."));
        String selection = "meUserName=? and friendUserName=? and isMulti=?";
        // isMulti is matched as the string "true", which keeps group rows apart from one-to-one
        // rows.
        String[] selectionArgs = {AppPrefs.getEmpNo().toLowerCase(), mFriendId, "true"};
        String sortOrder = "";
        String sortSequence = "";
        ChatUser chatUser = ChatServices.getInstance().getChatDatabase().queryFirstOrdered(ChatUser.class, selection, selectionArgs, sortOrder, sortSequence);
        if (null == chatUser) {
            chatUser = new ChatUser(mFriendId, mFriendName,true);
            ChatServices.getInstance().getChatDatabase().insert(chatUser);
        }

        return chatUser;
    }

    /**
     * Returns the history state for one employee number and room id.
     */
    public static HistoryMsgBean findHistoryMsg(String empNo, String roomId) {
        String selection = "EmpNo=? and RoomId=?";
        String[] selectionArgs = {empNo, roomId};
        String sortOrder = "";
        String sortSequence = "";
        return ChatServices.getInstance().getChatDatabase().queryFirstOrdered(HistoryMsgBean.class, selection, selectionArgs, sortOrder, sortSequence);
    }

    /**
     * ChainId is the same key that updateWordChainContent writes by.
     */
    public static WordChainDBBean findWordChain(String id) {
        String selection = "ChainId=?";
        String[] selectionArgs = {id};
        String sortOrder = "";
        String sortSequence = "";
        return ChatServices.getInstance().getChatDatabase().queryFirstOrdered(WordChainDBBean.class, selection, selectionArgs, sortOrder, sortSequence);

    }

    public static List<ChatMessage> listRawPage(ChatUser chatUser, int offset, int localOffset, int maxRowNum) {
        String selection = "SELECT * FROM ChatMessage WHERE meUserName=? and friendUserName=? ORDER BY mDatetime DESC " + " LIMIT ? OFFSET ?";
        // The skip count combines both offsets: offset 3, localOffset 2 and maxRowNum 20 bind
        // LIMIT 20 OFFSET 43, the third page of 20 shifted by 3 rows.
        String[] selectionArgs = {chatUser.getMeUsername(), chatUser.getFriendUsername(), String.valueOf(maxRowNum), String.valueOf(offset + localOffset * maxRowNum)};
        List<ChatMessage> chatMessageList = ChatServices.getInstance().getChatDatabase().queryByArgs(ChatMessage.class, selection, selectionArgs);
        return chatMessageList;
    }

    /**
     * Moves every row of the conversation in state 0 or 1 to 2. No mark method selects rows at 2,
     * so once a row reaches 2 these methods never change it.
     */
    public static void markMessagesRead(String meUserName, String friendUserName) {
        String sql = "UPDATE ChatMessage SET notifyStatus=? WHERE meUserName=? and friendUserName=? and (notifyStatus=? or notifyStatus=?)";
        String[] bindArgs = new String[5];
        bindArgs[0] = "2";//已读
        bindArgs[1] = meUserName;
        bindArgs[2] = friendUserName;
        bindArgs[3] = "0";
        bindArgs[4] = "1";
        ChatServices.getInstance().getChatDatabase().execute(sql, bindArgs);
    }

    /**
     * Only rows at 1 move to 0; rows at 0 or 2 are left alone.
     */
    public static void markMessagesNotified(String meUserName, String friendUserName) {
        String sql = "UPDATE ChatMessage SET notifyStatus=? WHERE meUserName=? and friendUserName=? and notifyStatus=?";
        String[] bindArgs = new String[4];
        bindArgs[0] = "0";//已通知
        bindArgs[1] = meUserName;
        bindArgs[2] = friendUserName;
        bindArgs[3] = "1";//只有未读状态才会被通知
        ChatServices.getInstance().getChatDatabase().execute(sql, bindArgs);
    }

    /**
     * Reverse of markMessagesNotified; together the pair toggles rows between 0 and 1 without
     * touching rows at 2.
     */
    public static void markMessagesUnnotified(String meUserName, String friendUserName) {
        String sql = "UPDATE ChatMessage SET notifyStatus=? WHERE meUserName=? and friendUserName=? and notifyStatus=?";
        String[] bindArgs = new String[4];
        bindArgs[0] = "1";//未通知
        bindArgs[1] = meUserName;
        bindArgs[2] = friendUserName;
        bindArgs[3] = "0";//只有已通知的才会被设置为未通知的
        ChatServices.getInstance().getChatDatabase().execute(sql, bindArgs);
    }

    /**
     * A plain UPDATE: an unknown ChainId changes nothing and inserts no row.
     */
    public static void updateWordChainContent(String content, String id) {
        String sql = "UPDATE WordChainDBBean SET ChainContent=? WHERE ChainId=?";
        String[] bindArgs=new String[2];
        bindArgs[0]=content;
        bindArgs[1]=id;
        ChatServices.getInstance().getChatDatabase().execute(sql, bindArgs);
    }
}
