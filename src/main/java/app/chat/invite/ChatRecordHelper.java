/*
 * Turns sent or received ChatMessage objects into ChatRecord conversation-list entries.
 * saveMessage builds, saves and posts a new record. updateExistingRecord finds the stored record
 * by friend username and refreshes it only when the message is not older, falling back to
 * saveMessage when no record exists. updateRecordOffline and buildRecord handle offline batches:
 * they fill caller-supplied lists instead of writing to the database or posting. Names come from
 * the JSON "enname" field, the comma-separated moreMsg, and finally a VCard lookup, and all
 * methods share the class lock.
 */
package app.chat.invite;

import com.zentaria.dallas_core.smack.SmackExt;

import android.text.TextUtils;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;

import app.chat.service.ChatServices;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.util.DateUtils;

import java.util.List;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 会话记录的保存、更新操作及会话
 */
public class ChatRecordHelper {


    /**
     * Creates a fresh record, so every call inserts a new row rather than looking up an existing
     * one.
     */
    public static synchronized void saveMessage(ChatMessage msg) {

        ChatRecord mChatRecord = new ChatRecord(msg);
        // jsonMsg is copied only when it is non-empty, leaving whatever the constructor set
        // otherwise.
        if (!TextUtils.isEmpty(msg.getJsonMsg()))
        {
            mChatRecord.setJsonMsg(msg.getJsonMsg());
        }
        if (!msg.isMeSend()) {
            if (!TextUtils.isEmpty(mChatRecord.getJsonMsg())) {
                try {
                    JSONObject json = new JSONObject(mChatRecord.getJsonMsg());
                    if (json.has("enname")) {
                        mChatRecord.setFriendEnName(json.getString("enname"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            try {
                String strMoreMsg = msg.getMoreMsg();
                // Field 1 is used only when there are at least three fields: "E1,Name,X" gives
                // "Name", while "E1,Name" gives "". A null moreMsg throws inside the try, the
                // empty catch swallows it, and the name stays unset.
                String[] moreMsgs = strMoreMsg.split(",");
                mChatRecord.setFriendChName(moreMsgs.length > 2 ? moreMsgs[1] : "");
            } catch (Exception ex) {
            }
        }

        // Sent messages skip the parsing above and reach this step with whatever names the
        // constructor gave them. The lookup key is friendEmpNo for group chats and friendUsername
        // otherwise, and a null VCard leaves the names unchanged.
        if (TextUtils.isEmpty(mChatRecord.getFriendEnName()) || TextUtils.isEmpty(mChatRecord.getFriendChName())) {
            VCard vcard = XmppManager.getInstance().getVCard(mChatRecord.isMulti() ? mChatRecord.getFriendEmpNo() : mChatRecord.getFriendUsername());
            if (vcard!=null)
            {
                mChatRecord.setFriendEnName(SmackExt.getEnname(vcard));
                mChatRecord.setFriendChName(SmackExt.getUsername(vcard));
            }
        }
        // A personal mention needs "@", the own display name and a trailing space in the text.
        // "@所有人 " or "@All " counts only when the JSON also has atAllFlag equal to "1", and a JSON
        // parse failure is logged and leaves the flag unset.
        if (msg.isMulti() && msg.getContent().contains("@" + AppPrefs.getEmpName() + " ")) {
            mChatRecord.setAiTe(true);

        } else if (msg.isMulti() && (msg.getContent().contains("@" + "所有人 ")||msg.getContent().contains("@" + "All "))) {
            String atAllMsg = msg.getJsonMsg();
            try {
                JSONObject jsonObject = new JSONObject(atAllMsg);
                if (jsonObject.has("atAllFlag") && "1".equals(jsonObject.getString("atAllFlag"))) {
                    mChatRecord.setAiTe(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mChatRecord.setmSendTime(msg.getmSendTime());
        mChatRecord.setMeNickname(AppPrefs.getEmpName());
        // The own employee number is stored lower-cased.
        mChatRecord.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
        // The record is saved before it is posted, so EventBus subscribers see a row that already
        // exists.
        ChatServices.getInstance().getChatDatabase().save(mChatRecord);
        org.greenrobot.eventbus.EventBus.getDefault().post(mChatRecord);
    }

    /**
     * Builds a record for a conversation with no stored row during offline handling, appends it to
     * recordList and returns it without saving. Group records derive names from the JSON, moreMsg
     * and VCard, whatever the sender; single-chat records copy the names straight from the
     * message.
     */
    public static synchronized ChatRecord buildRecord(ChatMessage message, String offLineCount, List<ChatRecord> recordList) {
        ChatRecord record = new ChatRecord(message);
        if (message.isMulti() && message.getContent().contains("@" + AppPrefs.getEmpName() + " ")) {
            record.setAiTe(true);

        } else if (message.isMulti() && (message.getContent().contains("@" + "所有人 ")||message.getContent().contains("@" + "All "))) {
            String atAllMsg = message.getJsonMsg();
            try {
                JSONObject jsonObject = new JSONObject(atAllMsg);
                if (jsonObject.has("atAllFlag") && "1".equals(jsonObject.getString("atAllFlag"))) {
                    record.setAiTe(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (record.isMulti()) {
            if (!TextUtils.isEmpty(message.getJsonMsg())) {
                try {
                    JSONObject json = new JSONObject(message.getJsonMsg());
                    if (json.has("enname")) {
                        record.setFriendEnName(json.getString("enname"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                String strMoreMsg = message.getMoreMsg();
                String[] moreMsgs = strMoreMsg.split(",");
                record.setFriendChName(moreMsgs.length > 2 ? moreMsgs[1] : "");
            } catch (Exception ex) {
            }
            if (TextUtils.isEmpty(record.getFriendEnName()) || TextUtils.isEmpty(record.getFriendChName())) {
                // The group-chat VCard is looked up by friendEmpNo.
                VCard vcard = XmppManager.getInstance().getVCard(record.getFriendEmpNo());
                if (vcard!=null)
                {
                    record.setFriendEnName(SmackExt.getEnname(vcard));
                    record.setFriendChName(SmackExt.getUsername(vcard));
                }
            }
        } else {
            record.setFriendChName(message.getFriendChName());
            record.setFriendEnName(message.getFriendEnName());
        }
        record.setmSendTime(message.getmSendTime());
        record.setMeNickname(AppPrefs.getEmpName());
        record.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
        // The count is reset first, then set from offLineCount when that is non-empty. For
        // example, "5" calls updateUnReadMessageCount2SingleOffLine(5); a non-numeric string
        // throws NumberFormatException.
        record.resetUnReadMessageCount();
        if (!TextUtils.isEmpty(offLineCount)) {
            record.updateUnReadMessageCount2SingleOffLine(Integer.parseInt(offLineCount));
        }
        recordList.add(record);
        return record;
    }

    /**
     * Refreshes the stored conversation only when its chatTime is before or equal to the message
     * datetime. An older message changes nothing and posts nothing, and when no row exists the
     * work goes to saveMessage.
     */
    public static synchronized void updateExistingRecord(ChatMessage message) {


        // Matches on the friendUserName column and takes only the first row.
        ChatRecord chatRecord = ChatServices.getInstance().getChatDatabase().queryFirst(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);

        if (chatRecord != null) {

            // Equal timestamps also pass, so a message carrying the same time as the stored one
            // still refreshes the last-message fields.
            if (DateUtils.isBefore(chatRecord.getChatTime(), message.getDatetime()) || TextUtils.equals(chatRecord.getChatTime(), message.getDatetime())) {
                chatRecord.setChatTime(message.getDatetime());
                chatRecord.setmSendTime(message.getmSendTime());
                chatRecord.setLastMessage(message.getMessageType(), message.getContent());
                chatRecord.setSendOk(message.isSendOk());
                // The own identity is filled only when it is missing; existing values are kept.
                if (TextUtils.isEmpty(chatRecord.getMeUsername())) {
                    chatRecord.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                }
                if (TextUtils.isEmpty(chatRecord.getMeNickname())) {
                    chatRecord.setMeNickname(AppPrefs.getEmpName());
                }
                String strMoreMsg = message.getMoreMsg();
                // moreMsg must be non-null here because no try surrounds the split. With three or
                // more fields, field 0 is the group sender's emp number and field 1 the nickname;
                // otherwise both become "".
                String[] moreMsgs = strMoreMsg.split(",");
                if (message.isMulti()) {
                    chatRecord.setFriendNickname(moreMsgs.length > 2 ? moreMsgs[1] : "");
                    chatRecord.setFriendEmpNo(moreMsgs.length > 2 ? moreMsgs[0] : "");
                } else {
                    // For single chats the nickname changes only for received messages.
                    if (!message.isMeSend()) {
                        chatRecord.setFriendNickname(moreMsgs.length > 2 ? moreMsgs[1] : "");
                    }
                }

                if (!TextUtils.isEmpty(message.getJsonMsg()))
                    chatRecord.setJsonMsg(message.getJsonMsg());

                DebugLog.logErrorDefault("smack========msghome====11"+MultiChatMessageListener.lastSender+"--"+chatRecord.getChatTime()+"--"+message.getmSendTime());

                // Unread handling depends on the sender. Received messages from a conversation
                // whose friendUsername differs from MultiChatMessageListener.lastSender can set
                // the mention flag and raise the unread count. Own messages, or a match with
                // lastSender, reset the count instead. The flag is only ever set here, never
                // cleared.
                if (!message.isMeSend() && !chatRecord.getFriendUsername().equals(MultiChatMessageListener.lastSender)) {
                if (message.getContent().contains("@" + AppPrefs.getEmpName() + " ")) {
                    chatRecord.setAiTe(true);

                } else if ((message.getContent().contains("@" + "所有人 ")||message.getContent().contains("@" + "All "))) {
                    String atAllMsg = message.getJsonMsg();
                    try {
                        JSONObject jsonObject = new JSONObject(atAllMsg);
                        if (jsonObject.has("atAllFlag") && "1".equals(jsonObject.getString("atAllFlag"))) {
                            chatRecord.setAiTe(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                    DebugLog.logErrorDefault("smack========msghome====22"+MultiChatMessageListener.lastSender+"--"+chatRecord.getChatTime()+"--"+message.getmSendTime());
                    chatRecord.updateUnReadMessageCount();
                } else {
                    chatRecord.resetUnReadMessageCount();
                }
                chatRecord.setmMessageType(message.getMessageType());
                chatRecord.setmIsMeSend(message.isMeSend());

                if (!message.isMeSend()) {
                    // Reads the stored jsonMsg, which was just replaced whenever the message
                    // carried one.
                    if (!TextUtils.isEmpty(chatRecord.getJsonMsg())) {
                        try {
                            JSONObject json = new JSONObject(chatRecord.getJsonMsg());
                            if (json.has("enname")) {
                                chatRecord.setFriendEnName(json.getString("enname"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                    try {
                        chatRecord.setFriendChName(moreMsgs.length > 2 ? moreMsgs[1] : "");
                    } catch (Exception ex) {

                    }
                }

                // For the user's own group messages, the friend names become the user's own names
                // from AppPrefs, overriding the steps above.
                if (message.isMulti() && message.isMeSend()) {
                    chatRecord.setFriendChName(AppPrefs.getEmpName());
                    chatRecord.setFriendEnName(AppPrefs.getEnName());
                }

                if (TextUtils.isEmpty(chatRecord.getFriendEnName()) || TextUtils.isEmpty(chatRecord.getFriendChName())) {
                    // The group-chat lookup uses friendEmpNo, which was just taken from moreMsg
                    // field 0.
                    VCard vcard = XmppManager.getInstance().getVCard(message.isMulti() ? chatRecord.getFriendEmpNo() : chatRecord.getFriendUsername());
                    if (vcard!=null)
                    {
                        chatRecord.setFriendEnName(SmackExt.getEnname(vcard));
                        chatRecord.setFriendChName(SmackExt.getUsername(vcard));
                    }

                }
                // The row is updated before it is posted, matching the order in saveMessage.
                ChatServices.getInstance().getChatDatabase().update(chatRecord);
                DebugLog.logErrorDefault("smack========msghome====33"+MultiChatMessageListener.lastSender+"--"+chatRecord.getChatTime()+"--"+message.getmSendTime());
                org.greenrobot.eventbus.EventBus.getDefault().post(chatRecord);
            }

        } else {
            // Calling saveMessage here does not block, because this thread already holds the same
            // class lock.
            saveMessage(message);
        }

    }

    /*
     * 更新离线消息到会话记录列表
     */
    public static synchronized ChatRecord updateRecordOffline(ChatMessage message, String offLineCount,
                                                              List<ChatRecord> recordList, List<ChatRecord> recordOffList) {
        // Offline counterpart of updateExistingRecord. An existing record is refreshed without
        // comparing timestamps, so the last call for a conversation wins. The record goes into
        // recordOffList, unsaved and unposted, while a missing record is built and placed in
        // recordList.
        ChatRecord chatRecord = ChatServices.getInstance().getChatDatabase().queryFirst(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);

        if (chatRecord != null) {
            chatRecord.setChatTime(message.getDatetime());
            chatRecord.setmSendTime(message.getmSendTime());
            chatRecord.setLastMessage(message.getMessageType(), message.getContent());
            chatRecord.setSendOk(message.isSendOk());
            String strMoreMsg = message.getMoreMsg();
            String[] moreMsgs = strMoreMsg.split(",");
            if (message.isMulti()) {
                chatRecord.setFriendNickname(moreMsgs.length > 2 ? moreMsgs[1] : "");
                chatRecord.setFriendEmpNo(moreMsgs.length > 2 ? moreMsgs[0] : "");
            } else {
                if (!message.isMeSend()) {

                    chatRecord.setFriendNickname(moreMsgs.length > 2 ? moreMsgs[1] : "");
                }
            }
            // Group chats derive names from the JSON, moreMsg and VCard; single chats copy them
            // from the message.
            if (message.isMulti()) {
                if (!TextUtils.isEmpty(message.getJsonMsg())) {
                    try {
                        JSONObject json = new JSONObject(message.getJsonMsg());
                        if (json.has("enname")) {
                            chatRecord.setFriendEnName(json.getString("enname"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    chatRecord.setFriendChName(moreMsgs.length > 2 ? moreMsgs[1] : "");
                } catch (Exception ex) {
                }
                if (TextUtils.isEmpty(chatRecord.getFriendEnName()) || TextUtils.isEmpty(chatRecord.getFriendChName())) {
                    VCard vcard = XmppManager.getInstance().getVCard(chatRecord.getFriendEmpNo());

                    if (vcard!=null)
                    {
                        chatRecord.setFriendEnName(SmackExt.getEnname(vcard));
                        chatRecord.setFriendChName(SmackExt.getUsername(vcard));
                    }
                }
            } else {
                chatRecord.setFriendChName(message.getFriendChName());
                chatRecord.setFriendEnName(message.getFriendEnName());
            }
            DebugLog.logErrorDefault("smack========msghome====11"+MultiChatMessageListener.lastSender+"--"+chatRecord.getChatTime()+"--"+message.getmSendTime());

            // When this condition is false the unread count is left as it was; unlike
            // updateExistingRecord, nothing resets it.
            if (!message.isMeSend() && !chatRecord.getFriendUsername().equals(MultiChatMessageListener.lastSender)) {
                if (message.getContent().contains("@" + AppPrefs.getEmpName() + " ")) {
                    chatRecord.setAiTe(true);

                } else if ((message.getContent().contains("@" + "所有人 ")||message.getContent().contains("@" + "All "))) {
                    String atAllMsg = message.getJsonMsg();
                    try {
                        JSONObject jsonObject = new JSONObject(atAllMsg);
                        if (jsonObject.has("atAllFlag") && "1".equals(jsonObject.getString("atAllFlag"))) {
                            chatRecord.setAiTe(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                DebugLog.logErrorDefault("smack========msghome====22"+MultiChatMessageListener.lastSender+"--"+chatRecord.getChatTime()+"--"+message.getmSendTime());
                // offLineCount must be a decimal integer string on this path; an empty value
                // throws NumberFormatException, whereas buildRecord skips an empty one.
                chatRecord.updateUnReadMessageCount2SingleOffLine(Integer.parseInt(offLineCount));

            }
            chatRecord.setmMessageType(message.getMessageType());
            chatRecord.setmIsMeSend(message.isMeSend());
            // Records that already exist in the database are collected here, apart from
            // recordList, for the caller to persist.
            recordOffList.add(chatRecord);
            DebugLog.logErrorDefault("smack========msghome====33"+MultiChatMessageListener.lastSender+"--"+chatRecord.getChatTime()+"--"+message.getmSendTime());

            return chatRecord;
        } else {

            return buildRecord(message, offLineCount, recordList);
        }

    }


}
