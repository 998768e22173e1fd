package app.chat.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;

import app.crypto.AesCipher;
import app.log.DebugLog;
import app.net.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles the upload reply of a picture forwarded from ForwardChatFragment. When IsOK is "1" and
 * Msg is non-empty, the two stored names become the picture URLs and PictureSendCallback sends
 * them to the target chats on the main thread. Any other outcome closes the progress dialog and
 * shows the message.
 */
public class NoticeListener implements StringCallback {
    public final ForwardChatFragment fragment;
    public final int messageType;
    public final String base64;
    public final String filePath;
    public final String text;
    public final ChatRecord record;

    public NoticeListener(ForwardChatFragment fragment, int messageType, String base64, String filePath,
                          String text, ChatRecord record) {
        this.fragment = fragment;
        this.messageType = messageType;
        this.base64 = base64;
        this.filePath = filePath;
        this.text = text;
        this.record = record;
    }

    @Override
    public void onSuccess(String response) {
        try {
            String json = AesCipher.decryptLogged(response);
            JSONObject object = JSON.parseObject(json);
            String msg = object == null ? null : object.getString("Msg");
            if (object != null && "1".equals(object.getString("IsOK")) && !TextUtils.isEmpty(msg)) {
                // Msg holds two stored names separated by '|': the second is the picture, the
                // first its compressed copy.
                final List<String> list = new ArrayList<>();
                list.add("https://cdn.files.example/Notice/" + msg.split("\\|")[1]);
                list.add("https://cdn.files.example/Notice/" + msg.split("\\|")[0]);
                Observable.create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(rx.Subscriber<? super Bitmap> subscriber) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new PictureSendCallback(this, list));
            } else {
                dismissProgress();
                Toast.makeText(ForwardChatFragment.getHostContext(fragment), object == null ? "网络异常" : "" + msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());
            dismissProgress();
            Toast.makeText(ForwardChatFragment.getHostContext(fragment), "error", Toast.LENGTH_SHORT).show();
        }
    }

    private void dismissProgress() {
        if (ForwardChatFragment.getProgressDialog(fragment) != null && ForwardChatFragment.getProgressDialog(fragment).isShowing()) {
            ForwardChatFragment.getProgressDialog(fragment).dismiss();
        }
    }
}
