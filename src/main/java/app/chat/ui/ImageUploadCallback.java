/*
 * Handles the server's reply to the image upload posted by TeamChatFragment.uploadImages. The
 * encrypted reply is decrypted and parsed as JSON. When IsOK is "1" and Msg is non-empty, Msg is
 * split on "|" into two file references, which go to ImageSendCallback on the main thread to send
 * the stanza and update the stored row. Any other reply, or an exception, shows a toast and, for
 * images, marks the stored row failed with status "3" and posts it on EventBus.
 */
package app.chat.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.crypto.AesCipher;
import app.net.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageUploadCallback implements StringCallback {

    /**
     * The row stored before the upload; it is the key passed to ChatQueries.findMessageByContent
     * each time the row is read again.
     */
    public final ChatMessage message;
    public final int messageType;
    public final String sendTime;
    /**
     * Carries the image width and height read in sendPictureFromUri; ImageSendCallback sends it as
     * JSON text with the stanza.
     */
    public final MoreValueBean bean;
    public final TeamChatFragment fragment;
    /**
     * Voice duration text; in the image path it is the null passed down from the crop callback.
     */
    public final String voiceTime;


    public ImageUploadCallback(TeamChatFragment fragment, ChatMessage message, int msgType, String sendTime, MoreValueBean bean,String time) {
        this.fragment = fragment;
        this.message = message;
        messageType = msgType;
        this.sendTime = sendTime;
        this.bean = bean;
        this.voiceTime = time;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // Decryption or parse failures throw into the catch block below, which marks the image
            // row failed.
            String json = AesCipher.decryptLogged(response);
            Log.d("yyyyyy", "smack===UploadImgs======json====" + json);
            JSONObject object = JSON.parseObject(json);
            if (object != null) {
                String isOK = object.getString("IsOK");
                String msg = object.getString("Msg");
                // Both conditions are needed: IsOK must be exactly "1" and Msg must carry the file
                // references.
                if ("1".equals(isOK) && !TextUtils.isEmpty(msg)) {
                    final List<String> list = new ArrayList<>();
                    // Msg holds two parts separated by "|". The second part becomes element 0 and
                    // the first becomes element 1, each prefixed with the same base path. A Msg
                    // without "|" throws ArrayIndexOutOfBoundsException here and is handled as a
                    // failure.
                    list.add("https://cdn.files.example/Notice/" + msg.split("\\|")[1]);
                    list.add("https://cdn.files.example/Notice/" + msg.split("\\|")[0]);

                    // The observable emits one null value and then completes. subscribeOn and
                    // observeOn make ImageSendCallback.call run on the Android main thread.
                    Observable.create(new Observable.OnSubscribe<Bitmap>() {
                        @Override
                        public void call(Subscriber<? super Bitmap> subscriber) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new ImageSendCallback(this, list));
                } else {
                    // Rejected by the server: Msg is shown as is, and the empty-string prefix
                    // turns a null Msg into the text "null".
                    Toast.makeText(TeamChatFragment.getActivity(fragment), "" + msg, Toast.LENGTH_SHORT).show();
                    if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                        ChatMessage message1 = ChatQueries.findMessageByContent(message);
                        message1.setSendOk(false);
                        message1.setMsgStatus("3");
                        ChatServices.getInstance().getChatDatabase().updateMessage(message1);
                        EventBus.getDefault().post(message1);
                    }
                }
            } else {
                // A reply that parses to null JSON gets a fixed network-error toast.
                Toast.makeText(TeamChatFragment.getActivity(fragment), "网络异常", Toast.LENGTH_SHORT).show();
                if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                    ChatMessage message1 = ChatQueries.findMessageByContent(message);
                    message1.setSendOk(false);
                    message1.setMsgStatus("3");
                    ChatServices.getInstance().getChatDatabase().updateMessage(message1);
                    EventBus.getDefault().post(message1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(TeamChatFragment.getActivity(fragment), "error", Toast.LENGTH_SHORT).show();
            // Only image rows are marked failed here; voice uploads are answered by
            // TeamVoiceUploadCallback instead.
            if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                ChatMessage message1 = ChatQueries.findMessageByContent(message);
                message1.setSendOk(false);
                message1.setMsgStatus("3");
                ChatServices.getInstance().getChatDatabase().updateMessage(message1);
                EventBus.getDefault().post(message1);
            }
        }
    }
}
