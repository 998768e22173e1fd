/*
 * Runs on the io scheduler after an upload succeeds. It sends the voice message to the group with
 * SmackExt, using the uploaded URL plus the duration and send time kept by the VoiceUploadCallback
 * it wraps. It then builds a local ChatMessage copy, saves it to the chat database and posts it on
 * EventBus, where VoiceChatFragment's main-thread subscriber shows it.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_mo.R;

import app.chat.service.ChatServices;
import app.log.DebugLog;
import app.util.DateUtils;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

import rx.functions.Action1;

public class VoiceMessageSender implements Action1<String> {

    public final VoiceUploadCallback uploader;

    public VoiceMessageSender(VoiceUploadCallback uploadCallback) {
        this.uploader = uploadCallback;
    }

    @Override
    public void call(String url) {
        try {
            MultiUserChat multiUserChat = uploader.fragment.multiUserChat;
            String message = uploader.fragment.getResources().getString(R.string.chat_voice);
            String mci = uploader.fragment.moreInfo;
            // Passes the fragment's sender info, the duration, the URL, the send time and the
            // moreValue text along with the localized voice label as the body.
            Message result = SmackExt.sendMessage(multiUserChat, message, "3", mci, null, uploader.recTime, url, uploader.sendTime,
                    uploader.fragment.moreValue.toString());
            // 将该消息保存到数据库，并发布消息事件
            ChatMessage chatMessage = new ChatMessage(uploader.msgType, true);
            chatMessage.setWalkieTalkie("1");
            chatMessage.setFriendNickname(uploader.fragment.chatUser.getFriendNickname());
            chatMessage.setFriendUsername(uploader.fragment.chatUser.getFriendUsername());
            chatMessage.setMeUsername(uploader.fragment.chatUser.getMeUsername());
            chatMessage.setMeNickname(uploader.fragment.chatUser.getMeNickname());
            chatMessage.setmSendTime(uploader.sendTime);
            chatMessage.setDatetime(DateUtils.formatIsoToLocal(uploader.sendTime));
            chatMessage.setMoreMsg(mci);
            chatMessage.setContent(url);
            // The returned stanza's id and XML become the local record's id and content, so the
            // saved copy matches what was sent.
            chatMessage.setId(result.getStanzaId());
            chatMessage.setMsgContent(result.toXML().toString());
            chatMessage.setRead(true);
            chatMessage.setSendOk(true);
            chatMessage.setVoiceTime(uploader.recTime);
            // Saving comes before posting, so subscribers that react to the event find the message
            // already stored.
            ChatServices.getInstance().getChatDatabase().saveChatMessage(chatMessage);
            EventBus.getDefault().post(chatMessage);
        } catch (Exception ex){
            DebugLog.logError(VoiceMessageSender.class, "send message failure");
        }
    }
}
