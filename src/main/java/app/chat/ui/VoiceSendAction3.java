/*
 * Sends an uploaded voice URL as a voice stanza on the ChatFragment3 chat, then records it. On
 * success the saved row takes the sent stanza's id and XML and has sendOk set to true. On any
 * failure a row with a fresh stanza id and sendOk false is saved instead. Either row is posted on
 * EventBus so the screen shows it. newVoiceMessage fills in the fields both rows share, taken from
 * the listener and its fragment.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import app.chat.service.ChatServices;
import app.log.DebugLog;
import app.util.DateUtils;

import org.greenrobot.eventbus.EventBus;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;

import rx.functions.Action1;

public class VoiceSendAction3 implements Action1<String> {

    /**
     * The listener supplies the screen, message type, send time and voice duration.
     */
    public final VoiceUploadListener listener;

    public VoiceSendAction3(VoiceUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void call(String url) {

        try {
            // A null session is not checked here; it fails inside the send and ends in the failure
            // path.
            Chat chat = ChatFragment3.getChatSession(listener.fragment);
            String msgBody = listener.fragment.getResources().getString(R.string.chat_voice);
            String messageType = "3";

            String moruMsgInfo = ChatFragment3.getMoreMsgInfo(listener.fragment);
            String bullType = null;

            // The returned stanza is needed afterwards to store its id and XML with the row.
            Message message = SmackExt.sendMessageVoice(chat, msgBody, messageType, moruMsgInfo, bullType, listener.voiceTime, url, listener.sendTime, new MoreValueBean().toString());

            /*更新界面*/
            ChatMessage chatMessage = newVoiceMessage(url);
            chatMessage.setMoreMsg(ChatFragment3.getMoreMsgInfo(listener.fragment));
            // Using the stanza id as the row id ties the saved row to the message that was sent.
            chatMessage.setId(message.getStanzaId());
            // The full XML of the sent stanza is kept in the row.
            chatMessage.setMsgContent(message.toXML().toString());
            chatMessage.setSendOk(true);

            ChatServices.getInstance().getChatDatabase().saveMessage(chatMessage);
            EventBus.getDefault().post(chatMessage);
        } catch (Exception e) {
            // Any failure, including a null chat session, is logged and saved as a failed record.
            DebugLog.logError(VoiceSendAction3.class, "send message failure: " + e);
            // The failure row is stored with the same URL, so the message still appears, marked as
            // not sent.
            saveFailedMessage(url);
        }
    }

    /**
     * Errors here are only logged, so a failure while saving the failed row throws nothing to the
     * caller.
     */
    private void saveFailedMessage(String url) {
        try {
            ChatMessage chatMessage = newVoiceMessage(url);
            // A new, unsent Message supplies a fresh stanza id, so the failed row still gets its
            // own id.
            chatMessage.setId(new Message().getStanzaId());
            chatMessage.setSendOk(false);
            ChatServices.getInstance().getChatDatabase().saveMessage(chatMessage);
            EventBus.getDefault().post(chatMessage);
        } catch (Exception e) {
            // Only the error is logged, and no row is posted.
            DebugLog.logError(VoiceSendAction3.class, "save failed message failure: " + e);
        }
    }

    /** The voice row's fields that a sent and a failed send share. */
    private ChatMessage newVoiceMessage(String url) {
        // The second argument to ChatMessage is true, the same value used for every outgoing row
        // in this document.
        ChatMessage chatMessage = new ChatMessage(listener.messageType, true);
        chatMessage.setFriendNickname(listener.fragment.chatUser.getFriendNickname());
        chatMessage.setFriendUsername(listener.fragment.chatUser.getFriendUsername());
        chatMessage.setMeUsername(listener.fragment.chatUser.getMeUsername());
        chatMessage.setMeNickname(listener.fragment.chatUser.getMeNickname());
        chatMessage.setmSendTime(listener.sendTime);
        // The display time is the ISO send time converted to local time.
        chatMessage.setDatetime(DateUtils.formatIsoToLocal(listener.sendTime));
        chatMessage.setContent(url);
        // The user's own voice message is stored as read.
        chatMessage.setRead(true);
        chatMessage.setVoiceTime(listener.voiceTime);
        return chatMessage;
    }
}
