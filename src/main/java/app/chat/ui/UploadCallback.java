/*
 * Handles the server reply to a chat file upload. The reply is AES-decrypted, parsed as JSON and
 * checked for IsOK "1" plus a non-empty Msg. On success it turns the '|'-separated Msg into two
 * CDN addresses and hands them to ImageSendAction through a one-item Rx stream, which delivers on
 * the main thread. Every failure (bad flag, null JSON, exception) marks the queued image row
 * failed, posts it on EventBus and may show a rating prompt; for non-image types the failure paths
 * change no rows.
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
import app.net.callback.StringCallback;
import app.crypto.AesCipher;
import app.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadCallback implements StringCallback {
    public final ChatFragment2 chatFragment;
    public final ChatMessage message;
    public final int messageType;
    public final String sendTime;
    public final MoreValueBean moreValue;
    public final String voiceTime;
    public final String apiName;

    /**
     * The fourth argument is stored as sendTime. ImageSendAction passes it as the stanza send time
     * and formats it into the row's datetime.
     */
    public UploadCallback(ChatFragment2 chatFragment, ChatMessage message, int messageType, String moreMsg2, MoreValueBean moreValue, String voiceTime, String apiName) {
        this.chatFragment = chatFragment;
        this.message = message;
        this.messageType = messageType;
        this.sendTime = moreMsg2;
        this.moreValue = moreValue;
        this.voiceTime = voiceTime;
        this.apiName = apiName;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // Decryption and parsing both sit inside the try, so a reply that fails either step
            // goes to the catch at the end.
            String json = AesCipher.decryptLogged(response);

            JSONObject jsonObject = JSON.parseObject(json);
            if (jsonObject != null) {
                String isOK = jsonObject.getString("IsOK");
                String msg = jsonObject.getString("Msg");
                if (TextUtils.equals("1", isOK) && !TextUtils.isEmpty(msg)) {

                    final List<String> urls = new ArrayList<>();
                    // Worked example: Msg "a|b" splits to ["a","b"], giving urls [prefix+"b",
                    // prefix+"a"]. A Msg without '|' has no index 1, so this line throws and the
                    // outer catch marks the send failed.
                    urls.add("https://cdn.chat.example/Notice/" + msg.split("\\|")[1]);
                    urls.add("https://cdn.chat.example/Notice/" + msg.split("\\|")[0]);
                    // Emits one null Bitmap and completes, only to trigger the subscriber once.
                    Observable<Bitmap> observable1 = Observable.create(subscriber -> {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    });

                    // The emission is scheduled on an io thread but observed on the main thread,
                    // so ImageSendAction.call, including the stanza send and database write, runs
                    // on the main thread after this method may already have returned.
                    observable1.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ImageSendAction(UploadCallback.this, urls));

                } else {
                    // Reached when IsOK is not "1" or Msg is empty. No toast is shown here, unlike
                    // the two later failure paths.
                    if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                        ChatMessage chatMessage = ChatQueries.findMessageByContent(message);
                        if (chatMessage != null) {
                            chatMessage.setSendOk(false);
                            chatMessage.setMsgStatus("3");
                            ChatServices.getInstance().getChatDatabase().updateMessage(chatMessage);
                            EventBus.getDefault().post(chatMessage);
                        }
                        // The rating prompt is shown only when apiName equals this exact string.
                        if (TextUtils.equals(apiName, "聊天业务-SvcApi-Upload2")) {
                            chatFragment.callShowRatingPrompt();
                        }
                    }
                }
            } else {
                // Reached when parsing yields null. A short toast is shown before the same
                // image-failure handling.
                Toast.makeText(chatFragment.getToastContext(), "网络异常", Toast.LENGTH_SHORT).show();
                if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                    ChatMessage msg = ChatQueries.findMessageByContent(message);
                    if (msg != null) {
                        msg.setSendOk(false);
                        msg.setMsgStatus("3");
                        ChatServices.getInstance().getChatDatabase().updateMessage(msg);
                        EventBus.getDefault().post(msg);
                    }
                    if (TextUtils.equals(apiName, "聊天业务-SvcApi-Upload2")) {
                        chatFragment.callShowRatingPrompt();
                    }
                }
            }
        } catch (Exception e) {
            // Handles decrypt, parse and split errors: it logs the message, shows a short "error"
            // toast, then repeats the image-failure handling.
            DebugLog.logErrorDefault(e.getMessage());
            Toast.makeText(chatFragment.getToastContext(), "error", Toast.LENGTH_SHORT).show();
            if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                ChatMessage msg = ChatQueries.findMessageByContent(message);
                if (msg != null) {
                    msg.setSendOk(false);
                    msg.setMsgStatus("3");
                    ChatServices.getInstance().getChatDatabase().updateMessage(msg);
                    EventBus.getDefault().post(msg);
                }
                if (TextUtils.equals(apiName, "聊天业务-SvcApi-Upload2")) {
                    chatFragment.callShowRatingPrompt();
                }
            }
        }
    }
}
