/*
 * Handles the server's reply after a chat image or voice file has been uploaded, then sends the
 * matching chat message through the XMPP Chat and records it in the local chat database.
 * ImageSubmitCallback decrypts and parses the upload reply. On success it builds two file URLs and
 * passes them to ImageSendCallback on the main thread; that callback sends an image or voice
 * stanza, then updates or saves a ChatMessage and posts it on EventBus. VoiceSubmitCallback
 * follows the same path for a single voice URL, and VoiceSendCallback runs on an io thread and
 * saves the record with the sent stanza's id and XML. The send callbacks copy both parties' names
 * from the fragment's chatUser, so chatUser must be set by the time an upload reply arrives.
 */
package app.chat.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.net.callback.StringCallback;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;

import rx.functions.Action1;

class ChatFragment {

    /**
     * Carries everything needed to finish a send once the upload reply arrives. The inner
     * ImageSendCallback reads these fields directly through its imageSubmit reference.
     */
    class ImageSubmitCallback implements StringCallback {

        private final ChatFragment chatFragment;
        /**
         * Placeholder record stored before the upload. ChatQueries.findMessageByContent uses it to
         * locate the database row whose status is then changed, for image messages only.
         */
        private final ChatMessage message;
        private final int messageType;
        private final String sendTime;
        /**
         * Serialized with toString into the outgoing image stanza, and stored as the row's jsonMsg
         * after a successful image send.
         */
        private final MoreValueBean moreValue;
        /**
         * Copied into voice stanzas and into every newly created record. The image placeholder
         * update leaves it untouched.
         */
        private final String voiceTime;


        public ImageSubmitCallback(ChatFragment chatFragment,
                                   ChatMessage message,
                                   int messageType,
                                   String sendTime,
                                   MoreValueBean moreValue,
                                   String voiceTime) {
            this.chatFragment=chatFragment;
            this.message = message;
            this.messageType = messageType;
            this.sendTime = sendTime;
            this.moreValue = moreValue;
            this.voiceTime = voiceTime;
        }

        @Override
        public void onSuccess(String result) {
            try {
                // The reply body is encrypted. A decryption or parse exception jumps to the catch
                // block below, which marks an image placeholder as failed.
                String json = AesCipher.decryptLogged(result);
                JSONObject jo = com.alibaba.fastjson.JSON.parseObject(json);
                if (jo != null) {
                    // Success requires IsOK to be exactly the string "1" and Msg to be non-empty.
                    // A null IsOK, any other value, or an empty Msg takes the failure branch.
                    String isOK = jo.getString("IsOK");
                    String msg = jo.getString("Msg");
                    if ("1".equals(isOK) && !TextUtils.isEmpty(msg)) {
                        // "Msg" holds "compressed|original"; the original goes first
                        final List<String> urls = new ArrayList<String>();
                        // A Msg without a "|" gives a one-element split, so index 1 throws and the
                        // catch block treats it as a failed upload. With Msg "a.jpg|b.jpg" the
                        // list becomes [prefix+"b.jpg", prefix+"a.jpg"], so get(0) is the original
                        // and get(1) the compressed file.
                        urls.add("https://cdn.example/Notice/" + msg.split("\\|")[1]);
                        urls.add("https://cdn.example/Notice/" + msg.split("\\|")[0]);
                        // Emits a single null Bitmap from an io thread and delivers it on the main
                        // thread. ImageSendCallback therefore runs on the UI thread and uses only
                        // the URLs, never the bitmap.
                        rx.Observable.<Bitmap>create(subscriber -> {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        })
                                .subscribeOn(rx.schedulers.Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new ImageSendCallback( this,
                                        urls));
                    } else {
                        //图片上传失败
                        if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                            ChatMessage chatMessage = ChatQueries.findMessageByContent(message);
                            if (chatMessage != null) {
                                chatMessage.setSendOk(false);
                                chatMessage.setMsgStatus("3");
                                ChatServices.getInstance().getChatDatabase().updateMessage(chatMessage);
                                EventBus.getDefault().post(chatMessage);
                            }
                        }
                    }
                } else {
                    // jo is null when the decrypted text parses to no object. The user gets a
                    // network-error toast, and an image placeholder is marked failed exactly as in
                    // the branch above.
                    Toast.makeText(ChatFragment.getActivity(chatFragment), "网络异常", Toast.LENGTH_SHORT).show();
                    if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                        ChatMessage chatMessage = ChatQueries.findMessageByContent(message);
                        if (chatMessage != null ) {
                            chatMessage.setSendOk(false);
                            chatMessage.setMsgStatus("3");
                            ChatServices.getInstance().getChatDatabase().updateMessage(chatMessage);
                            EventBus.getDefault().post(chatMessage);
                        }
                    }
                }
            } catch (Exception e) {
                // Reached by any exception from decryption, JSON parsing or the URL split. The
                // same failure marking is repeated so the message never stays in a sending state.
                DebugLog.logErrorDefault(e.getMessage());
                Toast.makeText(ChatFragment.getActivity(chatFragment), "error", Toast.LENGTH_SHORT).show();
                if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                    ChatMessage chatMessage = ChatQueries.findMessageByContent(message);
                    if (chatMessage != null ) {
                        chatMessage.setSendOk(false);
                        chatMessage.setMsgStatus("3");
                        ChatServices.getInstance().getChatDatabase().updateMessage(chatMessage);

                        EventBus.getDefault().post(chatMessage);
                    }
                }
            }
        }


        /**
         * Second step of the image path: sends the uploaded file over XMPP and records the
         * outcome. It expects urls to hold the original URL at index 0 and the compressed one at
         * index 1.
         */
        public class ImageSendCallback implements Action1<Bitmap> {


            private final ImageSubmitCallback imageSubmit;


            private final List<String> urls;

            public ImageSendCallback(ImageSubmitCallback imageSubmit, List<String> urls) {
                this.imageSubmit = imageSubmit;
                this.urls = urls;
            }

            @Override
            public void call(Bitmap bitmap) {
                try {
                    if (imageSubmit.messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                        Chat chat = getChat(imageSubmit.chatFragment);
                        // The displayed text comes from the chat_picture string and the type
                        // string is "2". The stanza carries the original then the compressed URL,
                        // plus sendTime and the serialized moreValue.
                        chat.sendMessageImage(getContext3(imageSubmit.chatFragment).getResources().getString(R.string.chat_picture),
                                "2",
                                getMessageTag(imageSubmit.chatFragment),
                                urls.get(0),
                                urls.get(1),
                                null,
                                null,
                                imageSubmit.sendTime, imageSubmit.moreValue.toString());
                        if (imageSubmit.messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                            // Reuses the placeholder row instead of inserting a new one. The
                            // content becomes the original URL, picCompress the compressed URL,
                            // sendOk true and status "2", so the chat list shows the same bubble
                            // as sent.
                            ChatMessage chatMessage = ChatQueries.findMessageByContent(imageSubmit.message);
                            chatMessage.setContent(urls.get(0));
                            chatMessage.setPicCompress(urls.get(1));
                            chatMessage.setSendOk(true);
                            chatMessage.setMsgStatus("2");
                            chatMessage.setJsonMsg(imageSubmit.moreValue.toString());
                            ChatServices.getInstance().getChatDatabase().updateMessage(chatMessage);
                            EventBus.getDefault().post(chatMessage);
                        } else {
                            ChatMessage chatMessage = new ChatMessage(imageSubmit.messageType, true);
                            chatMessage.setFriendNickname(imageSubmit.chatFragment.chatUser.getFriendNickname());
                            chatMessage.setFriendUsername(imageSubmit.chatFragment.chatUser.getFriendUsername());
                            chatMessage.setMeUsername(imageSubmit.chatFragment.chatUser.getMeUsername());
                            chatMessage.setMeNickname(imageSubmit.chatFragment.chatUser.getMeNickname());
                            chatMessage.setmSendTime(imageSubmit.sendTime);
                            chatMessage.setDatetime(DateUtils.formatIsoToLocal(imageSubmit.sendTime));
                            chatMessage.setMoreMsg(getMessageTag(imageSubmit.chatFragment));
                            chatMessage.setContent(urls.get(0));
                            chatMessage.setRead(true);
                            chatMessage.setSendOk(true);
                            chatMessage.setVoiceTime(imageSubmit.voiceTime);
                            ChatServices.getInstance().getChatDatabase().save(chatMessage);
                            EventBus.getDefault().post(chatMessage);
                        }
                    } else if (imageSubmit.messageType == MessageType.MESSAGE_TYPE_VOICE.value()) {
                        getChat(imageSubmit.chatFragment).sendMessageVoice(imageSubmit.chatFragment.getResources().getString(R.string.chat_voice),
                                "3",
                                getMessageTag(imageSubmit.chatFragment),
                                null,
                                imageSubmit.voiceTime,
                                urls.get(0),
                                imageSubmit.sendTime,
                                new MoreValueBean().toString());
                        // The new record takes both parties' names from the fragment's chatUser
                        // and its tag from getMessageTag. Its display datetime is derived from the
                        // ISO sendTime by DateUtils.formatIsoToLocal.
                        ChatMessage chatMessage = new ChatMessage(imageSubmit.messageType, true);
                        chatMessage.setFriendNickname(imageSubmit.chatFragment.chatUser.getFriendNickname());
                        chatMessage.setFriendUsername(imageSubmit.chatFragment.chatUser.getFriendUsername());
                        chatMessage.setMeUsername(imageSubmit.chatFragment.chatUser.getMeUsername());
                        chatMessage.setMeNickname(imageSubmit.chatFragment.chatUser.getMeNickname());
                        chatMessage.setmSendTime(imageSubmit.sendTime);
                        chatMessage.setDatetime(DateUtils.formatIsoToLocal(imageSubmit.sendTime));
                        chatMessage.setMoreMsg(getMessageTag(imageSubmit.chatFragment));
                        chatMessage.setContent(urls.get(0));
                        chatMessage.setRead(true);
                        chatMessage.setSendOk(true);
                        chatMessage.setVoiceTime(imageSubmit.voiceTime);
                        ChatServices.getInstance().getChatDatabase().save(chatMessage);
                        EventBus.getDefault().post(chatMessage);
                    }

                } catch (Exception e) {
                    // A failed image send marks the placeholder with status "3". Any other type
                    // gets a new row with sendOk false, so the failed message still appears in the
                    // conversation.
                    DebugLog.logError(ImageSendCallback.class, "send message failure");
                    if (imageSubmit.messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                        ChatMessage chatMessage = ChatQueries.findMessageByContent(imageSubmit.message);
                        if (chatMessage != null ) {
                            chatMessage.setSendOk(false);
                            chatMessage.setMsgStatus("3");
                            ChatServices.getInstance().getChatDatabase().updateMessage(chatMessage);
                            EventBus.getDefault().post(chatMessage);
                        }
                    } else {
                        ChatMessage chatMessage = new ChatMessage(imageSubmit.messageType, true);
                        chatMessage.setFriendNickname(imageSubmit.chatFragment.chatUser.getFriendNickname());
                        chatMessage.setFriendUsername(imageSubmit.chatFragment.chatUser.getFriendUsername());
                        chatMessage.setMeUsername(imageSubmit.chatFragment.chatUser.getMeUsername());
                        chatMessage.setMeNickname(imageSubmit.chatFragment.chatUser.getMeNickname());
                        chatMessage.setmSendTime(imageSubmit.sendTime);
                        chatMessage.setDatetime(DateUtils.formatIsoToLocal(imageSubmit.sendTime));
                        chatMessage.setMoreMsg(getMessageTag(imageSubmit.chatFragment));
                        chatMessage.setContent(urls.get(0));
                        chatMessage.setRead(true);
                        chatMessage.setSendOk(false);
                        chatMessage.setVoiceTime(imageSubmit.voiceTime);
                        ChatServices.getInstance().getChatDatabase().save(chatMessage);
                        EventBus.getDefault().post(chatMessage);
                    }
                }
            }
        }
    }

    /**
     * Handles the reply to a voice upload. Here Msg is a single file name rather than a pair, and
     * a failed reply only shows a toast, with no database change.
     */
    class VoiceSubmitCallback implements StringCallback {
        private final ChatFragment chatFragment;

        public VoiceSubmitCallback(ChatFragment chatFragment,String voiceTime, String sendTime, int messageType) {
            this.chatFragment=chatFragment;
            this.voiceTime = voiceTime;
            this.sendTime = sendTime;
            this.messageType = messageType;
        }
        private final  String voiceTime;
        private final  String sendTime;
        private final int messageType;

        @Override
        public void onSuccess(String result) {
            try {
                String json = AesCipher.decryptLogged(result);
                Log.d("yyyyyy", "smack===SubmitVoice======json====" + json);
                JSONObject jo = com.alibaba.fastjson.JSON.parseObject(json);
                if (jo != null) {
                    String isOK = jo.getString("IsOK");
                    String msg = jo.getString("Msg");
                    if ("1".equals(isOK) && !TextUtils.isEmpty(msg)) {
                        // observeOn io means VoiceSendCallback, including the XMPP send and the
                        // database save, runs off the main thread.
                        rx.Observable.just("https://cdn.example/Notice/" +msg)
                                .observeOn(rx.schedulers.Schedulers.io())
                                .subscribe(new VoiceSendCallback(this));
                    } else {
                        // Shows the server's own Msg text as the toast when IsOK is not "1" or Msg
                        // is empty.
                        Toast.makeText(chatFragment.u2(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(chatFragment.u2(), "error", Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * Sends the uploaded voice file over XMPP, then stores and posts a record that mirrors the
         * sent stanza.
         */
        public class VoiceSendCallback implements Action1<String> {


            private final VoiceSubmitCallback submitCallback;

            public VoiceSendCallback(VoiceSubmitCallback submitCallback) {
                this.submitCallback = submitCallback;
            }

            @Override
            public void call(String content) {
                try {
                    Chat chat = getChat(submitCallback.chatFragment);
                    // The returned Message is kept so that its stanza id and XML can be copied
                    // into the saved record.
                    Message message = chat.sendMessageVoice(submitCallback.chatFragment.getResources().getString(R.string.chat_voice),
                            "3",
                            getMessageTag(submitCallback.chatFragment),
                            null,
                            submitCallback.voiceTime,
                            content,
                            submitCallback.sendTime,
                            new MoreValueBean().toString());
                    ChatMessage chatMessage = new ChatMessage(submitCallback.messageType, true);
                    chatMessage.setFriendNickname(submitCallback.chatFragment.chatUser.getFriendNickname());
                    chatMessage.setFriendUsername(submitCallback.chatFragment.chatUser.getFriendUsername());
                    chatMessage.setMeUsername(submitCallback.chatFragment.chatUser.getMeUsername());
                    chatMessage.setMeNickname(submitCallback.chatFragment.chatUser.getMeNickname());
                    chatMessage.setmSendTime(submitCallback.sendTime);
                    chatMessage.setDatetime(DateUtils.formatIsoToLocal(submitCallback.sendTime));
                    chatMessage.setMoreMsg(getMessageTag(submitCallback.chatFragment));
                    chatMessage.setContent(content);
                    // The row's id is the stanza id, which ties the stored message to the packet
                    // actually sent. msgContent keeps the stanza's full XML.
                    chatMessage.setId(message.getStanzaId());
                    chatMessage.setMsgContent(message.toXML().toString());
                    chatMessage.setRead(true);
                    chatMessage.setSendOk(true);
                    chatMessage.setVoiceTime(submitCallback.voiceTime);
                    ChatServices.getInstance().getChatDatabase().save(chatMessage);
                    EventBus.getDefault().post(chatMessage);
                } catch ( Exception e) {
                    // A failure here is only logged: no record is saved and nothing is posted, so
                    // the message does not appear in the list.
                    DebugLog.logError(VoiceSendCallback.class, "send message failure");
                }
            }
        }
    }
}
