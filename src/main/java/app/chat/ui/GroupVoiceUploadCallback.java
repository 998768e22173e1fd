/*
 * Handles the encrypted reply to a voice upload from the group chat screen. The reply is decrypted
 * and parsed, and when IsOK is "1" with a non-empty Msg, Msg is appended to the Notice path to
 * form the voice URL. That URL is emitted on an io thread to GroupVoiceSendCallback together with
 * this object. Any other reply shows Msg in a toast; an exception shows "error".
 */
package app.chat.ui;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.crypto.AesCipher;
import app.net.callback.StringCallback;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Parses the encrypted voice-upload response. On success, Msg becomes the voice URL passed to
 * GroupVoiceSendCallback.
 */
public class GroupVoiceUploadCallback implements StringCallback {
    public final int messageType;
    public final GroupChatFragment2 fragment;
     public final String voiceTime;
    public final String sendTime;

    /**
     * The duration and send time are kept on the callback so they travel with the URL to the send
     * step.
     */
    public GroupVoiceUploadCallback(GroupChatFragment2 fragment, String voiceTime, String sendTime,int messageType) {
        this.fragment = fragment;
        this.voiceTime = voiceTime;
        this.sendTime = sendTime;
        this.messageType = messageType;
    }

    @Override
    
    public void onSuccess(String response) {
        try {
            // Any failure while decrypting or parsing falls through to the catch block.
            String json = AesCipher.decryptLogged(response);

            Log.d("yyyyyy", "smack===SubmitVoice======json====" + json);

            JSONObject jsonObj = JSON.parseObject(json);
            // A null parse result ends the call quietly.
            if (jsonObj != null) {
                String IsOK = jsonObj.getString("IsOK");
                String msg = jsonObj.getString("Msg");

                // Both conditions are needed: an IsOK of "1" with an empty Msg would give a URL
                // with no file name.
                if ("1".equals(IsOK) && !TextUtils.isEmpty(msg)) {
                    String url=  "https://static.example/Notice/" + msg;

                    // The send runs on an io scheduler, not on the thread that delivered the
                    // reply.
                    Observable.just(url)
                            .observeOn(Schedulers.io())
                            .subscribe(new GroupVoiceSendCallback(this));
                } else {
                    // When IsOK is not "1", Msg is shown as the server's message; it may be null.
                    Toast.makeText(fragment.getHostContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Every exception ends in the same generic "error" toast.
            e.printStackTrace();
            Toast.makeText(fragment.getHostContext(), "error", Toast.LENGTH_SHORT).show();
        }
    }
}
