/*
 * Finishes a chat image or voice send once the file has been uploaded, acting as the subscriber
 * that UploadCallback attaches to a one-item stream. It reads the uploaded file addresses from the
 * list it is given and the send context (fragment, pending message, type, send time, extra value)
 * from the UploadCallback it holds. On success it sends an XMPP stanza through the fragment's Chat
 * and saves the result. On any exception it stores a failed row. Either way it posts the saved
 * ChatMessage on the default EventBus.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.graphics.Bitmap;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.util.DateUtils;
import app.log.DebugLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

import rx.functions.Action1;

public class ImageSendAction implements Action1<Bitmap> {
    public final UploadCallback uploadCallback;
    /**
     * Raw list of String addresses. Index 0 is the full file and index 1 is the thumbnail; the
     * voice and failure paths read only index 0.
     */
    public final List urls;

    public ImageSendAction(UploadCallback uploadCallback, List urls) {
        this.uploadCallback = uploadCallback;
        this.urls = urls;
    }

    @Override
    public void call(Bitmap bitmap1) {
        try {
            if (uploadCallback.messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                Chat chat = uploadCallback.chatFragment.getChat();
                String content = uploadCallback.chatFragment.getContext4().getResources().getString(R.string.chat_picture);
                String moreMsg = uploadCallback.chatFragment.getMoreMsg2();
                // Read from a list built as [prefix + second part of Msg, prefix + first part], so
                // Msg "a|b" gives imgUrl ending in "b" and thumbnail ending in "a".
                String imgUrl = (String) urls.get(0);
                String thumbnail = (String) urls.get(1);
                Stanza packet = SmackExt.sendMessageImage(chat, content, "2", moreMsg, imgUrl, thumbnail, null, null, uploadCallback.sendTime, uploadCallback.moreValue.toString());
                // Looks up the row created when the image was queued, by the content of the
                // pending message. If it returns null, the stanza has still been sent but no row
                // is updated and no event is posted.
                ChatMessage msg = ChatQueries.findMessageByContent(uploadCallback.message);
                if (msg != null) {
                    msg.setContent(imgUrl);
                    msg.setPicCompress(thumbnail);
                    msg.setSendOk(true);
                    // The stanza id becomes the row id, so the stored row carries the same id as
                    // the sent packet; status "2" is paired with sendOk true.
                    msg.setId(packet.getStanzaId());
                    msg.setMsgStatus("2");
                    msg.setJsonMsg(uploadCallback.moreValue.toString());

                    ChatServices.getInstance().getChatDatabase().updateMessage(msg);
                    EventBus.getDefault().post(msg);
                }
            } else if (uploadCallback.messageType == MessageType.MESSAGE_TYPE_VOICE.value()) {
                Chat chat = uploadCallback.chatFragment.getChat();
                Stanza packet = SmackExt.sendMessageVoice(chat, uploadCallback.chatFragment.getResources().getString(R.string.chat_voice), "3", uploadCallback.chatFragment.getMoreMsg2(), null, uploadCallback.voiceTime, (String) urls.get(0), uploadCallback.sendTime, new MoreValueBean().toString());
                ChatMessage msg = new ChatMessage(uploadCallback.messageType, true);
                msg.setFriendNickname(uploadCallback.chatFragment.chatUser.getFriendNickname());
                msg.setFriendUsername(uploadCallback.chatFragment.chatUser.getFriendUsername());
                msg.setMeUsername(uploadCallback.chatFragment.chatUser.getMeUsername());
                msg.setMeNickname(uploadCallback.chatFragment.chatUser.getMeNickname());
                msg.setmSendTime(uploadCallback.sendTime);
                msg.setDatetime(DateUtils.formatIsoToLocal(uploadCallback.sendTime));
                msg.setMoreMsg(uploadCallback.chatFragment.getMoreMsg2());
                msg.setContent((String) urls.get(0));
                msg.setId(packet.getStanzaId());
                // Keeps the serialized stanza XML on the row alongside the parsed fields.
                msg.setMsgContent(packet.toXML().toString());
                msg.setRead(true);
                msg.setSendOk(true);
                msg.setVoiceTime(uploadCallback.voiceTime);

                ChatServices.getInstance().getChatDatabase().insertMessage(msg);
                EventBus.getDefault().post(msg);
            }
        } catch (Exception e) {
            DebugLog.logError(ImageSendAction.class, "send message failure");

            // For images the queued row is marked failed: sendOk false and status "3".
            if (uploadCallback.messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                ChatMessage msg = ChatQueries.findMessageByContent(uploadCallback.message);
                if (msg != null) {
                    msg.setSendOk(false);
                    msg.setMsgStatus("3");
                    ChatServices.getInstance().getChatDatabase().updateMessage(msg);
                    EventBus.getDefault().post(msg);
                }
            } else {
                ChatMessage msg = new ChatMessage(uploadCallback.messageType, true);
                msg.setFriendNickname(uploadCallback.chatFragment.chatUser.getFriendNickname());
                msg.setFriendUsername(uploadCallback.chatFragment.chatUser.getFriendUsername());
                msg.setMeUsername(uploadCallback.chatFragment.chatUser.getMeUsername());
                msg.setMeNickname(uploadCallback.chatFragment.chatUser.getMeNickname());
                msg.setmSendTime(uploadCallback.sendTime);
                msg.setDatetime(DateUtils.formatIsoToLocal(uploadCallback.sendTime));
                msg.setMoreMsg(uploadCallback.chatFragment.getMoreMsg2());
                msg.setContent((String) urls.get(0));
                msg.setRead(true);
                msg.setSendOk(false);
                msg.setVoiceTime(uploadCallback.voiceTime);

                ChatServices.getInstance().getChatDatabase().insertMessage(msg);
                EventBus.getDefault().post(msg);
            }
        }
    }
}
