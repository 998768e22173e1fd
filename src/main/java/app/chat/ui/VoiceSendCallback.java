/*
 * Completes the send after a voice upload succeeds. v is the uploaded file reference, and the
 * fragment, duration, send time and message type come from the TeamVoiceUploadCallback. Both
 * outcomes save exactly one new row and post it, so the clip shows up once in the list through
 * onReceiveChatMessageEvent.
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
import org.jivesoftware.smack.packet.Message;

import rx.functions.Action1;

/**
 * Sends the voice message over the Chat with type "3" and the duration, then stores a row with
 * sendOk true and posts it. A failure is logged and stored as a failed row.
 */
public class VoiceSendCallback implements Action1<String> {
    /**
     * Source of the fragment, voiceTime, sendTime and messageType used by both branches of call.
     */
    public final TeamVoiceUploadCallback uploadCallback;

    public VoiceSendCallback(TeamVoiceUploadCallback callback) {
        uploadCallback = callback;
    }

    @Override
    public void call(String v) {
        try {
            Message xmppMessage;

            // The Chat and sender description come from the fragment through its static accessors,
            // the caption from R.string.chat_voice, and the quote slot is an empty bean.
            xmppMessage = SmackExt.sendMessageVoice(TeamChatFragment.getChat(uploadCallback.fragment), uploadCallback.fragment.getResources().getString(R.string.chat_voice), "3",
                    TeamChatFragment.getMoreMsgInfo(uploadCallback.fragment), null,
                    uploadCallback.voiceTime, v, uploadCallback.sendTime, new MoreValueBean().toString());
            ChatMessage message1 = new ChatMessage(uploadCallback.messageType, true);
            message1.setFriendNickname(uploadCallback.fragment.chatUser.getFriendNickname());
            message1.setFriendUsername(uploadCallback.fragment.chatUser.getFriendUsername());
            message1.setMeUsername(uploadCallback.fragment.chatUser.getMeUsername());
            message1.setMeNickname(uploadCallback.fragment.chatUser.getMeNickname());
            message1.setmSendTime(uploadCallback.sendTime);
            message1.setDatetime(DateUtils.formatIsoToLocal(uploadCallback.sendTime));
            message1.setMoreMsg(TeamChatFragment.getMoreMsgInfo(uploadCallback.fragment));
            message1.setContent(v);
            // The row id is the stanza id and msgContent is the stanza XML, which ties the stored
            // row to the packet sent. If sendMessageVoice returned null, this line would throw and
            // the catch would save a failed row instead.
            message1.setId(xmppMessage.getStanzaId());
            message1.setMsgContent(xmppMessage.toXML().toString());
            message1.setRead(true);
            message1.setSendOk(true);
            message1.setVoiceTime(uploadCallback.voiceTime);
            ChatServices.getInstance().getChatDatabase().save(message1);
            EventBus.getDefault().post(message1);
        } catch (Exception e) {
            DebugLog.logError(VoiceSendCallback.class, "send message failure");
            // No voice row exists yet, so a failed one is saved, without stanza id or XML.
            ChatMessage message1 = new ChatMessage(uploadCallback.messageType, true);
            message1.setFriendNickname(uploadCallback.fragment.chatUser.getFriendNickname());
            message1.setFriendUsername(uploadCallback.fragment.chatUser.getFriendUsername());
            message1.setMeUsername(uploadCallback.fragment.chatUser.getMeUsername());
            message1.setMeNickname(uploadCallback.fragment.chatUser.getMeNickname());
            message1.setmSendTime(uploadCallback.sendTime);
            message1.setDatetime(DateUtils.formatIsoToLocal(uploadCallback.sendTime));
            message1.setMoreMsg(TeamChatFragment.getMoreMsgInfo(uploadCallback.fragment));
            message1.setContent(v);
            message1.setRead(true);
            message1.setSendOk(false);
            // Status "3" is the failed state that the image and text paths also use.
            message1.setMsgStatus("3");
            message1.setVoiceTime(uploadCallback.voiceTime);
            ChatServices.getInstance().getChatDatabase().save(message1);
            EventBus.getDefault().post(message1);
        }
    }
}
