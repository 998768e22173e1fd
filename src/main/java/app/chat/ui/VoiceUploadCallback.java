/*
 * Handles the upload server's reply: it decrypts the response with AesCipher, parses it as JSON
 * and checks IsOK and Msg. On success it builds the voice URL from Msg and hands it to
 * VoiceMessageSender on the io scheduler; otherwise it shows a toast. The fields carry the
 * fragment and the values from uploadVoice.
 */
package app.chat.ui;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import app.crypto.AesCipher;
import app.net.callback.StringCallback;

public class VoiceUploadCallback implements StringCallback {

    public final VoiceChatFragment fragment;
    public final String recTime;
    public final String sendTime;
    public final int msgType;

    public VoiceUploadCallback(
            VoiceChatFragment fragment,
            final String recTime,
            final String sendTime,
            final int msgType) {
        this.fragment = fragment;
        this.recTime = recTime;
        this.sendTime = sendTime;
        this.msgType = msgType;
    }

    @Override
    public void onSuccess(String response) {
        try {
            String json = AesCipher.decryptLogged(response);
            Log.d("yyyyyy", "smack===SubmitVoice======json===="+json);
            JSONObject obj = com.alibaba.fastjson.JSON.parseObject(json);
            // When parsing yields null, nothing happens and no toast is shown.
            if(obj != null) {
                String status = obj.getString("IsOK");
                String mMsg = obj.getString("Msg");
                // Example: IsOK "1" with Msg "v1.amr" appends "v1.amr" to the fixed notice base
                // path; IsOK "0" shows Msg as the toast text.
                if("1".equals(status) && !TextUtils.isEmpty(mMsg)) {
                    String mVoiceUrl = "https://cdn.example/Notice/"+mMsg;
                    rx.Observable
                            .just(mVoiceUrl)
                            .observeOn(rx.schedulers.Schedulers.io())
                            .subscribe(new VoiceMessageSender(this));
                } else {
                    Toast.makeText(fragment.u2(), mMsg, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(fragment.u2(), "error", Toast.LENGTH_SHORT).show();
        }
    }
}
