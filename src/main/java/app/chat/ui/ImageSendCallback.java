/*
 * Runs on the main thread once an upload has succeeded, with urls holding the uploaded file
 * references, and finishes sending the media message over XMPP. For an image it sends the stanza
 * through SmackExt, then updates the image row that TeamChatFragment stored before the upload: it
 * fills in the content and compressed path and marks the row sent with status "2". For a voice
 * clip it sends the stanza, saves a new sent row and returns. Any other type returns without
 * sending. An exception marks the image row failed with status "3", or saves a failed row for
 * other types, and each row change is posted on EventBus so the chat list redraws.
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
import app.log.DebugLog;
import app.util.DateUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class ImageSendCallback implements Action1<Bitmap> {
    /**
     * Source of the fragment, message type, send time, voice duration, quote bean and pre-stored
     * image row; every step below reads its state from here.
     */
    public final ImageUploadCallback uploadCallback;
    /**
     * Raw list built by ImageUploadCallback from the server's Msg. Index 0 becomes the message
     * content and index 1 the compressed-image path, so an image send needs both entries. For a
     * Msg of "a|b" the list is [base+b, base+a].
     */
    public final List urls;

    public ImageSendCallback(ImageUploadCallback callback, List urlList) {
        uploadCallback = callback;
        urls = urlList;
    }

    /**
     * The Bitmap emitted by ImageUploadCallback is null and is never read; the work depends only
     * on uploadCallback and urls.
     */
    @Override
    public void call(Bitmap bitmap) {

        try {

            // Image: the caption comes from R.string.chat_picture with type code "2", the url at
            // index 0 and then index 1, the send time and the quote bean as JSON text. Control
            // then falls through to the row update below instead of returning.
            if (uploadCallback.messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                SmackExt.sendMessageImage(TeamChatFragment.getChat(uploadCallback.fragment), uploadCallback.fragment.getResources().getString(R.string.chat_picture), "2", TeamChatFragment.getMoreMsgInfo(uploadCallback.fragment),
                        (String) urls.get(0), (String) urls.get(1), null, null, uploadCallback.sendTime, uploadCallback.bean.toString());
            } else {
                if (uploadCallback.messageType == MessageType.MESSAGE_TYPE_VOICE.value()) {
                    // Voice: type code "3" with the duration and the single url at index 0. An
                    // empty MoreValueBean is sent, so no quote data goes with a voice stanza.
                    SmackExt.sendMessageVoice(TeamChatFragment.getChat(uploadCallback.fragment), uploadCallback.fragment.getResources().getString(R.string.chat_voice), "3",
                            TeamChatFragment.getMoreMsgInfo(uploadCallback.fragment), null,
                            uploadCallback.voiceTime, (String) urls.get(0), uploadCallback.sendTime, new MoreValueBean().toString());

                    // No voice row exists before the upload, so one is built here from the
                    // fragment's chat user and marked read and sent.
                    ChatMessage message1 = new ChatMessage(uploadCallback.messageType, true);
                    message1.setFriendNickname(uploadCallback.fragment.chatUser.getFriendNickname());
                    message1.setFriendUsername(uploadCallback.fragment.chatUser.getFriendUsername());
                    message1.setMeUsername(uploadCallback.fragment.chatUser.getMeUsername());
                    message1.setMeNickname(uploadCallback.fragment.chatUser.getMeNickname());
                    message1.setmSendTime(uploadCallback.sendTime);
                    message1.setDatetime(DateUtils.formatIsoToLocal(uploadCallback.sendTime));
                    message1.setMoreMsg(TeamChatFragment.getMoreMsgInfo(uploadCallback.fragment));
                    message1.setContent((String) urls.get(0));
                    message1.setRead(true);
                    message1.setSendOk(true);
                    message1.setVoiceTime(uploadCallback.voiceTime);
                    ChatServices.getInstance().getChatDatabase().save(message1);
                    EventBus.getDefault().post(message1);
                }
                // Every non-image type returns here, so only an image reaches the update step
                // below.
                return;
            }


            if (uploadCallback.messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                // Looks up the placeholder row that sendMediaMessage stored and sendPictureFromUri
                // rewrote. If no row is found, nothing is updated or posted.
                final ChatMessage message1 = ChatQueries.findMessageByContent(uploadCallback.message);
                if (message1 == null) return;
                message1.setContent((String) urls.get(0));
                message1.setPicCompress((String) urls.get(1));
                message1.setSendOk(true);
                // Status "2" is one of the image states that onReceiveChatMessageEvent adds to the
                // list directly.
                message1.setMsgStatus("2");
                ChatServices.getInstance().getChatDatabase().updateMessage(message1);
                EventBus.getDefault().post(message1);
            } else {
                ChatMessage message1 = new ChatMessage(uploadCallback.messageType, true);
                message1.setFriendNickname(uploadCallback.fragment.chatUser.getFriendNickname());
                message1.setFriendUsername(uploadCallback.fragment.chatUser.getFriendUsername());
                message1.setMeUsername(uploadCallback.fragment.chatUser.getMeUsername());
                message1.setMeNickname(uploadCallback.fragment.chatUser.getMeNickname());
                message1.setmSendTime(uploadCallback.sendTime);
                message1.setDatetime(DateUtils.formatIsoToLocal(uploadCallback.sendTime));
                message1.setMoreMsg(TeamChatFragment.getMoreMsgInfo(uploadCallback.fragment));
                message1.setContent((String) urls.get(0));
                message1.setRead(true);
                message1.setSendOk(true);
                message1.setVoiceTime(uploadCallback.voiceTime);
                ChatServices.getInstance().getChatDatabase().save(message1);
                EventBus.getDefault().post(message1);
            }
        } catch (Exception e) {
            // Failures in the stanza send, the cast or lookup of urls, or the row writes all land
            // here.
            DebugLog.logError(ImageSendCallback.class, "send message failure");
            // Image: the existing row is switched to failed status "3" rather than duplicated, and
            // it is posted so the list shows the failure.
            if (uploadCallback.messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                ChatMessage message1 = ChatQueries.findMessageByContent(uploadCallback.message);
                if (message1 == null) return;
                message1.setSendOk(false);
                message1.setMsgStatus("3");
                ChatServices.getInstance().getChatDatabase().updateMessage(message1);
                EventBus.getDefault().post(message1);
            } else {
                // Other types have no stored row yet, so a new one is saved with sendOk false,
                // using the url at index 0 as its content.
                ChatMessage msg = new ChatMessage(uploadCallback.messageType, true);
                msg.setFriendNickname(uploadCallback.fragment.chatUser.getFriendNickname());
                msg.setFriendUsername(uploadCallback.fragment.chatUser.getFriendUsername());
                msg.setMeUsername(uploadCallback.fragment.chatUser.getMeUsername());
                msg.setMeNickname(uploadCallback.fragment.chatUser.getMeNickname());
                msg.setmSendTime(uploadCallback.sendTime);
                msg.setDatetime(DateUtils.formatIsoToLocal(uploadCallback.sendTime));
                msg.setMoreMsg(TeamChatFragment.getMoreMsgInfo(uploadCallback.fragment));
                msg.setContent((String) urls.get(0));
                msg.setRead(true);
                msg.setSendOk(false);
                msg.setVoiceTime(uploadCallback.voiceTime);
                ChatServices.getInstance().getChatDatabase().save(msg);
                EventBus.getDefault().post(msg);
            }
        }
    }
}
