/*
 * Decrypts and parses the voice upload reply and builds a download URL under the Notice path from
 * Msg. It passes the URL through RxJava to VoiceSendAction3, together with this listener, on an io
 * thread. Failures only show toasts, and no stored message is changed.
 */
package app.chat.ui;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

/**
 * Handles the upload response for a voice clip and hands the resulting URL to VoiceSendAction3.
 */
public class VoiceUploadListener implements app.net.callback.StringCallback {

    public final ChatFragment3 fragment;
    public final String voiceTime;
    public final String sendTime;
    public final int messageType;

    public VoiceUploadListener(ChatFragment3 fragment, String voiceTime, String sendTime, int messageType) {
        this.fragment = fragment;
        this.voiceTime = voiceTime;
        this.sendTime = sendTime;
        this.messageType = messageType;
    }

    @Override
    public void onSuccess(String json) {

        try {
            String decryptJson = app.crypto.AesCipher.decryptLogged(json);

            Log.d("yyyyyy", "smack===SubmitVoice======json====" + decryptJson);
            JSONObject obj = com.alibaba.fastjson.JSON.parseObject(decryptJson);

            // A null parse result returns silently, with no toast.
            if (obj == null) {
                return;
            }

            String isOk = obj.getString("IsOK");
            String msg = obj.getString("Msg");

            if ("1".equals(isOk) && !TextUtils.isEmpty(msg)) {
                // Msg is appended whole, unlike the image listener, which splits it on '|'. So Msg
                // "v.amr" ends the URL with "Notice/v.amr".
                String url = "https://cdn.portal.example/Notice/" + msg;

                // observeOn moves delivery onto an io thread, so VoiceSendAction3 runs off the
                // calling thread and its exceptions never reach the catch block below.
                rx.Observable.just(url)
                        .observeOn(rx.schedulers.Schedulers.io())
                        .subscribe(new VoiceSendAction3(this));
            } else {
                // On rejection, the server's own Msg text is shown as the toast.
                Toast.makeText(this.fragment.u2(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.fragment.u2(), "error", Toast.LENGTH_SHORT).show();
        }
    }

}
