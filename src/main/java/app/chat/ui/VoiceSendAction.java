/*
 * Sends a voice message for an already uploaded file and records it. It receives the file address
 * as the single item of an Rx stream, and it reads the fragment, voice length, send time and
 * message type from the ChatVoiceUploadCallback it holds. It sends the stanza through the
 * fragment's Chat, inserts a new ChatMessage row with the stanza id and XML, and posts that row on
 * EventBus.
 */
package app.chat.ui;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import app.chat.service.ChatServices;
import app.util.DateUtils;
import app.log.DebugLog;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;

import rx.functions.Action1;

/**
 * 发语音
 */
public class VoiceSendAction implements Action1<String> {
    /**
     * Sends the voice stanza for an uploaded file and inserts a new chat row. It runs on an io
     * thread because ChatVoiceUploadCallback observes on Schedulers.io().
     */
    public final ChatVoiceUploadCallback voiceUploadCallback;

    public VoiceSendAction(ChatVoiceUploadCallback voiceUploadCallback) {
        this.voiceUploadCallback = voiceUploadCallback;
    }

    @Override
    public void call(String url) {
        try {
            Chat chat = voiceUploadCallback.chatFragment.getChat();
            Message packet = chat.sendMessageVoice(voiceUploadCallback.chatFragment.getResources().getString(R.string.chat_voice), "3", voiceUploadCallback.chatFragment.getMoreMsg2(), null, voiceUploadCallback.voiceTime, url, voiceUploadCallback.sendTime, new MoreValueBean().toString());
            ChatMessage msg = new ChatMessage(voiceUploadCallback.messageType, true);
            msg.setFriendNickname(voiceUploadCallback.chatFragment.chatUser.getFriendNickname());
            msg.setFriendUsername(voiceUploadCallback.chatFragment.chatUser.getFriendUsername());
            msg.setMeUsername(voiceUploadCallback.chatFragment.chatUser.getMeUsername());
            msg.setMeNickname(voiceUploadCallback.chatFragment.chatUser.getMeNickname());
            msg.setmSendTime(voiceUploadCallback.sendTime);
            msg.setDatetime(DateUtils.formatIsoToLocal(voiceUploadCallback.sendTime));
            msg.setMoreMsg(voiceUploadCallback.chatFragment.getMoreMsg2());
            msg.setContent(url);
            // The row takes the sent packet's id and its XML text, so it must be built after the
            // send succeeds.
            msg.setId(packet.getStanzaId());
            msg.setMsgContent(packet.toXML().toString());
            msg.setRead(true);
            msg.setSendOk(true);
            msg.setVoiceTime(voiceUploadCallback.voiceTime);

            ChatServices.getInstance().getChatDatabase().insertMessage(msg);
            EventBus.getDefault().post(msg);
        } catch (Exception e) {
            DebugLog.logError(VoiceSendAction.class, "send message failure\n" + Log.getStackTraceString(e));
        }
    }
}
