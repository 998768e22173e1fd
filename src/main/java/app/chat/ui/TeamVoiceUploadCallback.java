/*
 * Handles the encrypted reply to a voice upload from the team chat screen. The decrypted JSON is
 * checked for IsOK "1" and a non-empty Msg. Msg is then appended to the Notice path, and the
 * resulting URL is emitted on an io thread to VoiceSendCallback with this object attached.
 * Otherwise Msg, or "error" after an exception, is shown in a toast.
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

public class TeamVoiceUploadCallback implements StringCallback {

    public final String voiceTime;
    public final String sendTime;
    public final int messageType;
    public final TeamChatFragment fragment;

    /**
     * msgType is stored as messageType for the send step that follows.
     */
    public TeamVoiceUploadCallback(TeamChatFragment fragment, String voiceTime, String sendTime, int msgType) {
        this.fragment = fragment;
        this.voiceTime = voiceTime;
        this.sendTime = sendTime;
        messageType = msgType;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // Decryption or parse errors go to the catch block.
            String json = AesCipher.decryptLogged(response);
            Log.d("yyyyyy", "smack===SubmitVoice======json====" + json);
            JSONObject object = JSON.parseObject(json);
            // When the reply parses to null, nothing further happens.
            if (object != null) {
                String isOK = object.getString("IsOK");
                String msg = object.getString("Msg");
                // A non-empty Msg is required because it supplies the file name of the URL.
                if ("1".equals(isOK) && !TextUtils.isEmpty(msg)) {
                    // The send step runs on the io scheduler.
                    Observable.just("https://cdn.files.example/Notice/" + msg).observeOn(Schedulers.io())
                            .subscribe(new VoiceSendCallback(this));
                } else {
                    // Msg is shown as the server's reason and may be null.
                    Toast.makeText(fragment.getHostContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // The exception is printed and the user sees a generic "error" toast.
            e.printStackTrace();
            Toast.makeText(fragment.getHostContext(), "error", Toast.LENGTH_SHORT).show();
        }
    }
}
