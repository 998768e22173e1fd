/*
 * Handles the server's reply to a group-chat image or voice upload. If the decrypted reply has
 * IsOK "1" and a non-empty Msg, the code builds two URLs from Msg and hands them to
 * SendResultCallback, which sends the chat message. A null parse result, a rejected reply or any
 * exception instead marks an image's placeholder row as failed. For one apiFunc value it also
 * calls GroupChatFragment2.onUploadFailed. The public final fields let SendResultCallback read the
 * upload's context.
 */
package app.chat.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.net.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadResponseCallback implements StringCallback {
    /**
     * Compared with the MessageType image and voice values to choose a branch, both here and in
     * SendResultCallback.
     */
    public final int messageType;
    public final GroupChatFragment2 fragment;
    public final ChatMessage message;
    public final String sendTime;
    public final MoreValueBean moreValue;
    public final String voicePath;

    /**
     * Used only to decide whether a failed image upload also calls
     * GroupChatFragment2.onUploadFailed.
     */
    public final String apiFunc;

    public UploadResponseCallback(GroupChatFragment2 fragment, ChatMessage message, int messageType, MoreValueBean moreValueBean, String sendTime, String voicePath, String apiFunc) {
        this.fragment = fragment;
        this.message = message;
        this.messageType = messageType;
        this.moreValue = moreValueBean;
        this.sendTime = sendTime;
        this.voicePath = voicePath;
        this.apiFunc = apiFunc;
    }

    @Override
    
    public void onSuccess(String response) {
        try {
            String json = AesCipher.decryptLogged(response);
            JSONObject jsonObj = JSON.parseObject(json);
            // A null parse result takes the outer else branch with the network toast.
            if (jsonObj != null) {
                String IsOK = jsonObj.getString("IsOK");
                String msg = jsonObj.getString("Msg");
                // Both conditions must hold, so IsOK "1" with an empty Msg counts as a failure.
                if ("1".equals(IsOK) && !TextUtils.isEmpty(msg)) {
                     // Msg holds two names split on '|': for "a|b", url1 ends in b and url2 in a,
                     // so imageUrls becomes [base+b, base+a]. A Msg without '|' throws on index 1
                     // and ends in the catch block.
                     String url1 = "https://static.example/Notice/" + msg.split("\\|")[1];
                     String url2 = "https://static.example/Notice/" + msg.split("\\|")[0];
                    final List imageUrls = new ArrayList();
                    imageUrls.add(url1);
                    imageUrls.add(url2);
                    // The Observable emits one null Bitmap on an IO thread and delivers it on the
                    // main thread, so SendResultCallback does its send and database work on the
                    // main thread.
                    Observable.create(new Observable.OnSubscribe<Bitmap>() {

                        @Override
                        public void call(Subscriber<? super Bitmap> subscriber) {
                            DebugLog.logErrorDefault("smack===UploadImgs=====1");
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SendResultCallback(this, imageUrls));
                } else {
                    // Only image uploads are recovered here; a failed voice upload changes nothing
                    // stored on this path.
                    if(messageType == MessageType.MESSAGE_TYPE_IMAGE.value()){
                        ChatMessage oldMessage = ChatQueries.findMessageByContent(message);
                        if (oldMessage != null) {
                            oldMessage.setSendOk(false);
                            oldMessage.setMsgStatus("3");
                            ChatServices.getInstance().getChatDatabase().saveMessage(oldMessage);
                            EventBus.getDefault().post(oldMessage);
                        }
                        // onUploadFailed runs only for this apiFunc value, after the row is marked
                        // failed.
                        if (TextUtils.equals(apiFunc, "聊天业务-SvcApi-Upload2")) {
                            GroupChatFragment2.onUploadFailed(fragment);
                        }
                    }
                }
            } else {
                // Shows a fixed toast, then applies the same image failure handling as a rejected
                // reply.
                Toast.makeText(fragment.getHostContext(), "网络异常", Toast.LENGTH_SHORT).show();
                if(messageType == MessageType.MESSAGE_TYPE_IMAGE.value()){
                    ChatMessage oldMessage = ChatQueries.findMessageByContent(message);
                    if (oldMessage != null) {
                        oldMessage.setSendOk(false);
                        oldMessage.setMsgStatus("3");
                        ChatServices.getInstance().getChatDatabase().saveMessage(oldMessage);
                        EventBus.getDefault().post(oldMessage);
                    }
                    if (TextUtils.equals(apiFunc, "聊天业务-SvcApi-Upload2")) {
                        GroupChatFragment2.onUploadFailed(fragment);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a Msg without '|', shows an "error" toast and
            // marks an image as failed.
            e.printStackTrace();
            Toast.makeText(fragment.getHostContext(), "error", Toast.LENGTH_SHORT).show();
            if(messageType == MessageType.MESSAGE_TYPE_IMAGE.value()){
                ChatMessage oldMessage = ChatQueries.findMessageByContent(message);
                if (oldMessage != null) {
                    oldMessage.setSendOk(false);
                    oldMessage.setMsgStatus("3");
                    ChatServices.getInstance().getChatDatabase().saveMessage(oldMessage);
                    EventBus.getDefault().post(oldMessage);
                }
                if (TextUtils.equals(apiFunc, "聊天业务-SvcApi-Upload2")) {
                    GroupChatFragment2.onUploadFailed(fragment);
                }
            }
        }
    }
}
