/*
 * Finishes a group-chat send once an upload has returned its URLs: it sends the message to the
 * multi-user chat and records the outcome in the local chat database. Each changed or new
 * ChatMessage is posted on the default EventBus. An image send updates the placeholder row found
 * by ChatQueries.findMessageByContent, while a voice send inserts a new row. The
 * UploadResponseCallback passed in supplies the fragment, message type, send time and extra
 * values; the Bitmap argument is not read. Any exception marks the message as failed with status
 * "3".
 */
package app.chat.ui;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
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

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.MultiUserChat;

import rx.functions.Action1;

public class SendResultCallback implements Action1<Bitmap> {
    /**
     * Carries the upload's context; call reads its fragment, message, type, send time and extra
     * fields.
     */
    private final UploadResponseCallback uploadCallback;
    /**
     * For images, index 0 becomes the content URL and index 1 the compressed picture URL; voice
     * uses only index 0.
     */
    private final List imageUrls;

    public SendResultCallback(UploadResponseCallback uploadCallback, List imageUrls) {
        this.uploadCallback = uploadCallback;
        this.imageUrls = imageUrls;
    }

    @Override
    
    public void call(Bitmap bitmap) {
        DebugLog.logErrorDefault("smack===UploadImgs=====3");
        DebugLog.logErrorDefault("smack===UploadImgs=====5");
        try {
            if(uploadCallback.messageType == MessageType.MESSAGE_TYPE_IMAGE.value()){
                // moreValue goes through JSON to read image width and height, which are copied
                // onto the fragment's payload bean. Its toString, sent with the message and stored
                // as jsonMsg, then carries the dimensions.
                MoreValueBean moreValueBean = JSON.parseObject(uploadCallback.moreValue.toString(), MoreValueBean.class);

                GroupChatFragment2.getPayloadBean(uploadCallback.fragment).setImageWidth(moreValueBean.getImageWidth());
                GroupChatFragment2.getPayloadBean(uploadCallback.fragment).setImageHeight(moreValueBean.getImageHeight());
                MultiUserChat chat_ = GroupChatFragment2.getMultiUserChat(uploadCallback.fragment);

                // Sent with the localized chat_picture text and "2" as the second argument, where
                // voice passes "3"; the returned stanza gives the id stored on the row.
                Stanza stanza = chat_.sendMessage(GroupChatFragment2.getFragmentContext(uploadCallback.fragment).getResources().getString(R.string.chat_picture), "2", GroupChatFragment2.getMoreMsg(uploadCallback.fragment), (String) imageUrls.get(0), (String) imageUrls.get(1), null, null, uploadCallback.sendTime, GroupChatFragment2.getPayloadBean(uploadCallback.fragment).toString());

                // The placeholder row is found by the original message's content; if none is
                // found, the sent message is not recorded locally.
                ChatMessage oldMessage = ChatQueries.findMessageByContent(uploadCallback.message);
                if (oldMessage != null) {
                    oldMessage.setContent((String) imageUrls.get(0));
                    oldMessage.setPicCompress((String) imageUrls.get(1));
                    oldMessage.setSendOk(true);
                    oldMessage.setId(stanza.getStanzaId());
                    // Status "2" with sendOk true marks success; the failure path below sets "3"
                    // and false.
                    oldMessage.setMsgStatus("2");
                    oldMessage.setJsonMsg(GroupChatFragment2.getPayloadBean(uploadCallback.fragment).toString());
                    ChatServices.getInstance().getChatDatabase().saveMessage(oldMessage);
                    EventBus.getDefault().post(oldMessage);
                }
            } else if(uploadCallback.messageType == MessageType.MESSAGE_TYPE_VOICE.value()){
                MultiUserChat chat_ = GroupChatFragment2.getMultiUserChat(uploadCallback.fragment);
                // Uses another sendMessage overload: no image URLs, but voicePath and the uploaded
                // URL instead.
                Message message = chat_.sendMessage(uploadCallback.fragment.getResources().getString(R.string.chat_voice),"3",GroupChatFragment2.getMoreMsg(uploadCallback.fragment),null,uploadCallback.voicePath,(String) imageUrls.get(0),uploadCallback.sendTime, GroupChatFragment2.getPayloadBean(uploadCallback.fragment).toString());

                // Unlike images, voice has no placeholder row, so a new one is built from the
                // fragment's chatUser and marked read and multi-user.
                ChatMessage newMessage= new ChatMessage( uploadCallback.messageType, true);
                newMessage.setFriendNickname(uploadCallback.fragment.chatUser.getFriendNickname());
                newMessage.setFriendUsername(uploadCallback.fragment.chatUser.getFriendUsername());
                newMessage.setMeUsername(uploadCallback.fragment.chatUser.getMeUsername());
                newMessage.setMeNickname(uploadCallback.fragment.chatUser.getMeNickname());
                newMessage.setmSendTime(uploadCallback.sendTime);
                // The ISO send time is kept raw in mSendTime and converted to local format for
                // datetime.
                newMessage.setDatetime(DateUtils.formatIsoToLocal(uploadCallback.sendTime));
                newMessage.setContent((String) imageUrls.get(0));
                newMessage.setMoreMsg(GroupChatFragment2.getMoreMsg(uploadCallback.fragment));
                newMessage.setJsonMsg(GroupChatFragment2.getPayloadBean(uploadCallback.fragment).toString());

                newMessage.setId(message.getStanzaId());
                // Stores the sent message's id and XML form, so the row matches what went out.
                newMessage.setMsgContent(message.toXML().toString());
                newMessage.setRead(true);
                newMessage.setVoiceTime(uploadCallback.voicePath);
                newMessage.setMulti(true);
                // insertMessage adds a new row here, whereas the image branch saves an existing
                // one with saveMessage.
                ChatServices.getInstance().getChatDatabase().insertMessage(newMessage);
                EventBus.getDefault().post(newMessage);
            }
        } catch (Exception e) {
            // Any exception from parsing, sending or saving in the branches above lands here; the
            // row is marked failed the same way as a rejected upload.
            DebugLog.logError(SendResultCallback.class,"send message failure");
            if(uploadCallback.messageType == MessageType.MESSAGE_TYPE_IMAGE.value()){
                // The image placeholder is looked up again and set to sendOk false with status
                // "3".
                ChatMessage oldMessage = ChatQueries.findMessageByContent(uploadCallback.message);
                if (oldMessage != null) {
                    oldMessage.setSendOk(false);
                    oldMessage.setMsgStatus("3");
                    ChatServices.getInstance().getChatDatabase().saveMessage(oldMessage);
                    EventBus.getDefault().post(oldMessage);
                }
            } else if(uploadCallback.messageType == MessageType.MESSAGE_TYPE_VOICE.value()){
                // No voice row exists yet, so a failed one is inserted, without stanza id or XML.
                ChatMessage newMessage= new ChatMessage( uploadCallback.messageType, true);
                newMessage.setFriendNickname(uploadCallback.fragment.chatUser.getFriendNickname());
                newMessage.setFriendUsername(uploadCallback.fragment.chatUser.getFriendUsername());
                newMessage.setMeUsername(uploadCallback.fragment.chatUser.getMeUsername());
                newMessage.setMeNickname(uploadCallback.fragment.chatUser.getMeNickname());
                newMessage.setmSendTime(uploadCallback.sendTime);
                newMessage.setDatetime(DateUtils.formatIsoToLocal(uploadCallback.sendTime));
                newMessage.setContent((String) imageUrls.get(0));
                newMessage.setMoreMsg(GroupChatFragment2.getMoreMsg(uploadCallback.fragment));
                newMessage.setRead(true);
                newMessage.setSendOk(false);
                newMessage.setMsgStatus("3");
                newMessage.setVoiceTime(uploadCallback.voicePath);
                newMessage.setMulti(true);
                ChatServices.getInstance().getChatDatabase().insertMessage(newMessage);
                EventBus.getDefault().post(newMessage);
            }
        }

    }
}
