/*
 * Runs once the group voice clip is uploaded, receiving the clip's URL on the IO thread that
 * GroupVoiceUploadCallback subscribes it on. It reads the fragment, clip length, send time and
 * record type from that callback. It sends the voice message to the group's MultiUserChat, then
 * inserts one local row and posts it on the default EventBus. If anything throws on the way, a row
 * marked as failed is inserted and posted instead, so each call yields one row unless the catch
 * block itself throws.
 */
package app.chat.ui;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_mo.R;

import app.chat.service.ChatServices;
import app.log.DebugLog;
import app.util.DateUtils;

import org.greenrobot.eventbus.EventBus;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

import rx.functions.Action1;

/**
 * Sends the voice message with the uploaded URL and inserts a new local row for it.
 */
public class GroupVoiceSendCallback implements Action1<String> {
    /**
     * Source of every value used besides the URL; its fields are final, so each send sees the
     * values from upload time.
     */
    private final GroupVoiceUploadCallback voiceCallback;

    public GroupVoiceSendCallback(GroupVoiceUploadCallback voiceCallback) {
        this.voiceCallback = voiceCallback;
    }

    @Override
    
    public void call(String voiceUrl) {
        try {
            // A null chat or a failing send throws here and goes to the catch block, so no sent
            // row is inserted.
            MultiUserChat chat_ = GroupChatFragment2.getMultiUserChat(voiceCallback.fragment);
            // voiceTime and voiceUrl fill the same argument positions as voicePath and
            // imageUrls[0] in SendResultCallback's voice branch.
            Message message = chat_.sendMessage(voiceCallback.fragment.getResources().getString(R.string.chat_voice),"3",GroupChatFragment2.getMoreMsg(voiceCallback.fragment),null,voiceCallback.voiceTime,voiceUrl,voiceCallback.sendTime, GroupChatFragment2.getPayloadBean(voiceCallback.fragment).toString());
            // The row's type comes from the upload callback, while the body type sent above is
            // always "3".
            ChatMessage newMessage= new ChatMessage( voiceCallback.messageType, true);
            newMessage.setFriendNickname(voiceCallback.fragment.chatUser.getFriendNickname());
            newMessage.setFriendUsername(voiceCallback.fragment.chatUser.getFriendUsername());
            newMessage.setMeUsername(voiceCallback.fragment.chatUser.getMeUsername());
            newMessage.setMeNickname(voiceCallback.fragment.chatUser.getMeNickname());
            newMessage.setmSendTime(voiceCallback.sendTime);
            // sendTime is kept raw in mSendTime, and DateUtils.formatIsoToLocal turns it into the
            // displayed datetime.
            newMessage.setDatetime(DateUtils.formatIsoToLocal(voiceCallback.sendTime));
            newMessage.setContent(voiceUrl);
            // The stanza id links the row to the sent message. Read is set true because the
            // message is outgoing.
            newMessage.setId(message.getStanzaId());
            newMessage.setMsgContent(message.toXML().toString());
            newMessage.setMoreMsg(GroupChatFragment2.getMoreMsg(voiceCallback.fragment));
            newMessage.setJsonMsg(GroupChatFragment2.getPayloadBean(voiceCallback.fragment).toString());
            newMessage.setRead(true);
            newMessage.setVoiceTime(voiceCallback.voiceTime);
            newMessage.setMulti(true);
            // The row is inserted first and then the same ChatMessage object is posted, so
            // listeners get the stored record itself.
            ChatServices.getInstance().getChatDatabase().insertMessage(newMessage);
            EventBus.getDefault().post(newMessage);
        } catch (Exception e) {
            // Only a fixed text is logged; the exception is not.
            DebugLog.logError(GroupVoiceSendCallback.class,"send message failure");
            // No voice row exists yet, so a failed one is inserted, without stanza id or XML.
            ChatMessage newMessage= new ChatMessage( voiceCallback.messageType, true);
            newMessage.setFriendNickname(voiceCallback.fragment.chatUser.getFriendNickname());
            newMessage.setFriendUsername(voiceCallback.fragment.chatUser.getFriendUsername());
            newMessage.setMeUsername(voiceCallback.fragment.chatUser.getMeUsername());
            newMessage.setMeNickname(voiceCallback.fragment.chatUser.getMeNickname());
            newMessage.setmSendTime(voiceCallback.sendTime);
            newMessage.setDatetime(DateUtils.formatIsoToLocal(voiceCallback.sendTime));
            newMessage.setContent(voiceUrl);
            newMessage.setMoreMsg(GroupChatFragment2.getMoreMsg(voiceCallback.fragment));
            newMessage.setRead(true);
            // sendOk false with status "3" marks the failure, the same pair ImageSendAction3 sets
            // on a failed image. The JSON payload is not stored on this row.
            newMessage.setSendOk(false);
            newMessage.setMsgStatus("3");
            newMessage.setVoiceTime(voiceCallback.voiceTime);
            newMessage.setMulti(true);
            ChatServices.getInstance().getChatDatabase().insertMessage(newMessage);
            EventBus.getDefault().post(newMessage);
        }

    }
}
