/*
 * Sends an uploaded picture or voice message on the XMPP chat of the ChatFragment3 screen and
 * records the result in the chat database. The Bitmap it receives is never read; the URLs come
 * from the urls list given at construction. A picture updates the row already stored for
 * sourceMessage, setting its content, compressed copy and status "2". A voice message creates and
 * saves a new row. Each changed or saved row is posted on EventBus so the chat list refreshes. On
 * failure, a picture row is marked with status "3", and for other types a new row is saved with
 * sendOk false.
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

import org.greenrobot.eventbus.EventBus;

import org.jivesoftware.smack.chat.Chat;

import rx.functions.Action1;

/**
 * The send details (type, send time, voice time, extra values, source message and screen) are read
 * from the listener.
 */
public class ImageSendAction3 implements Action1<Bitmap> {

    public final MessageSendListener listener;
    /**
     * urls is an untyped list of Strings: index 0 is the uploaded file URL, and for pictures index
     * 1 is the compressed copy. A picture needs two entries and a voice message one.
     */
    public final java.util.List urls;

    public ImageSendAction3(MessageSendListener listener, java.util.List urls) {
        this.listener = listener;
        this.urls = urls;
    }

    @Override
    public void call(Bitmap bitmap) {

        // Any exception, whether from sending, lookup or saving, is handled by the failure path
        // below.
        try {

            // Sending and the database update are two separate type checks, so a picture is sent
            // first and its row is updated only after the send returns without throwing.
            if (listener.messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                Chat chat = ChatFragment3.getChatSession(listener.fragment);
                String msgBody = ChatFragment3.getHostContext(listener.fragment).getResources().getString(R.string.chat_picture);
                String messageType = "2";
                // The full picture URL is sent as the content.
                String content = (String) urls.get(0);
                // The compressed copy's URL is sent in the type argument.
                String type = (String) urls.get(1);

                // The screen's extra message info travels with the stanza.
                String moruMsgInfo = ChatFragment3.getMoreMsgInfo(listener.fragment);
                String voicePath = null;
                String voiceTime = null;

                String sendTime = listener.sendTime;
                String jsonMsg = listener.moreValue.toString();
                // Voice path and voice time are passed as null because a picture has neither.
                SmackExt.sendMessageImage(chat, msgBody, messageType, moruMsgInfo, content, type, voicePath, voiceTime, sendTime, jsonMsg);
            }

            /*更新界面*/
            if (listener.messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                // The row saved before the upload is found by its content. If it is missing, the
                // next line throws and the failure path runs instead.
                ChatMessage chatMessage = ChatQueries.findMessageByContent(listener.sourceMessage);
                chatMessage.setContent((String) urls.get(0));
                chatMessage.setPicCompress((String) urls.get(1));
                chatMessage.setSendOk(true);
                /*2 发送成功*/
                chatMessage.setMsgStatus("2");
                chatMessage.setJsonMsg(listener.moreValue.toString());

                // updateMessage rewrites the existing row, so no second picture row appears.
                ChatServices.getInstance().getChatDatabase().updateMessage(chatMessage);
                // Posting the updated row lets subscribers redraw the message with its new state.
                EventBus.getDefault().post(chatMessage);
            } else if (listener.messageType == MessageType.MESSAGE_TYPE_VOICE.value()) {
                // The voice branch sends and saves here; the failure path handles a null session
                // or a send error.
                Chat chat = ChatFragment3.getChatSession(listener.fragment);
                String msgBody = listener.fragment.getResources().getString(R.string.chat_voice);
                String messageType = "3";

                String moruMsgInfo = ChatFragment3.getMoreMsgInfo(listener.fragment);
                String bullType = null;

                // For a voice message the single list entry is the uploaded audio URL.
                String groupUrl = (String) urls.get(0);
                // An empty MoreValueBean is sent as the extra values for voice.
                SmackExt.sendMessageVoice(chat, msgBody, messageType, moruMsgInfo, bullType, listener.voiceTime, groupUrl, listener.sendTime, new MoreValueBean().toString());


            /*更新界面*/
                ChatMessage chatMessage = new ChatMessage(listener.messageType, true);
                // Both users' names and usernames are copied from the open conversation so the new
                // row belongs to it.
                chatMessage.setFriendNickname(listener.fragment.chatUser.getFriendNickname());
                chatMessage.setFriendUsername(listener.fragment.chatUser.getFriendUsername());
                chatMessage.setMeUsername(listener.fragment.chatUser.getMeUsername());
                chatMessage.setMeNickname(listener.fragment.chatUser.getMeNickname());

                chatMessage.setmSendTime(listener.sendTime);
                // The send time is kept in its ISO form, and a local display time is derived from
                // it.
                chatMessage.setDatetime(DateUtils.formatIsoToLocal(listener.sendTime));
                chatMessage.setMoreMsg(ChatFragment3.getMoreMsgInfo(listener.fragment));
                chatMessage.setContent(groupUrl);

                // The user's own outgoing message is stored as already read.
                chatMessage.setRead(true);
                chatMessage.setSendOk(true);
                chatMessage.setVoiceTime(listener.voiceTime);

                // saveMessage inserts a new row; unlike a picture, no voice row existed before the
                // send.
                ChatServices.getInstance().getChatDatabase().saveMessage(chatMessage);
                EventBus.getDefault().post(chatMessage);
            }
        } catch (Exception e) {
            // Only a fixed text is logged; the exception itself is not recorded.
            DebugLog.logError(ImageSendAction3.class, "send message failure");

            // A failed picture updates the row that already exists rather than creating a new one.
            if (listener.messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                ChatMessage chatMessage = ChatQueries.findMessageByContent(listener.sourceMessage);

                // If that row cannot be found, nothing is saved or posted.
                if (chatMessage != null) {
                    chatMessage.setSendOk(false);
                    /*3 发送失败*/
                    chatMessage.setMsgStatus("3");

                    ChatServices.getInstance().getChatDatabase().updateMessage(chatMessage);
                    EventBus.getDefault().post(chatMessage);
                }
            } else {
                // Any other type gets a new row built from the same fields as a successful voice
                // send.
                ChatMessage chatMessage = new ChatMessage(listener.messageType, true);
                chatMessage.setFriendNickname(listener.fragment.chatUser.getFriendNickname());
                chatMessage.setFriendUsername(listener.fragment.chatUser.getFriendUsername());
                chatMessage.setMeUsername(listener.fragment.chatUser.getMeUsername());
                chatMessage.setMeNickname(listener.fragment.chatUser.getMeNickname());

                chatMessage.setmSendTime(listener.sendTime);
                chatMessage.setDatetime(DateUtils.formatIsoToLocal(listener.sendTime));
                chatMessage.setMoreMsg(ChatFragment3.getMoreMsgInfo(listener.fragment));
                chatMessage.setContent((String) urls.get(0));

                chatMessage.setRead(true);
                // sendOk false marks this row as a failed send in the list.
                chatMessage.setSendOk(false);
                chatMessage.setVoiceTime(listener.voiceTime);

                ChatServices.getInstance().getChatDatabase().saveMessage(chatMessage);
                EventBus.getDefault().post(chatMessage);
            }
        }
    }
}
