/*
 * Handles the encrypted server reply to a voice upload from the one-to-one chat screen. The reply
 * is decrypted and parsed as JSON. When IsOK is "1" and Msg is not empty, Msg becomes the file
 * name in a Notice URL on the file host. That URL is handed, on an io thread, to VoiceSendAction
 * together with this callback. Any other reply shows Msg as a toast.
 */
package app.chat.ui;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.net.callback.StringCallback;
import app.crypto.AesCipher;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 发语音
 */
public class ChatVoiceUploadCallback implements StringCallback {
    /**
     * Handles the encrypted response of a voice upload in the 1:1 chat (ChatFragment2). On success it passes the file URL to
     * VoiceSendAction.
     */
    public final ChatFragment2 chatFragment;
    public final String voiceTime;
    public final String sendTime;
    public final int messageType;

    /**
     * The moreMsg2 argument is kept as sendTime, the send time that goes with the voice message.
     */
    public ChatVoiceUploadCallback(ChatFragment2 chatFragment, String voiceTime, String moreMsg2, int messageType) {
        this.chatFragment = chatFragment;
        this.voiceTime = voiceTime;
        this.sendTime = moreMsg2;
        this.messageType = messageType;
    }

    @Override
    public void onSuccess(String s) {
        try {

            // Decryption or parsing can throw; the catch block below handles both.
            String json = AesCipher.decryptLogged(s);
            Log.d("yyyyyy", "smack===SubmitVoice======json====" + json);
            JSONObject jsonObject = JSON.parseObject(json);
            // A reply that parses to null is dropped without any toast or send.
            if (jsonObject != null) {
                String isOK = jsonObject.getString("IsOK");
                String msg = jsonObject.getString("Msg");
                if (TextUtils.equals("1", isOK) && !TextUtils.isEmpty(msg)) {
                    // Msg is the stored file name; it is appended to the Notice path to make the
                    // playable URL.
                    Observable<String> observable1 = Observable.just("https://cdn.chat.example/Notice/" + msg);
                    // observeOn(Schedulers.io()) moves the send, and any network work it does, off
                    // the calling thread.
                    observable1.observeOn(Schedulers.io())
                            .subscribe(new VoiceSendAction(ChatVoiceUploadCallback.this));
                } else {
                    // Msg carries the server's reason here and may be null when IsOK is not "1".
                    Toast.makeText(chatFragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Any exception ends in a generic "error" toast.
            e.printStackTrace();
            Toast.makeText(chatFragment.getActivity(), "error", Toast.LENGTH_SHORT).show();
        }
    }
}
