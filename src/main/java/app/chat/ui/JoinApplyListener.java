/*
 * Handles the server's reply to adding an applicant to a group. The reply is decrypted and parsed.
 * On isOK "1" it starts an RxJava chain: NoticeOnSubscribe messages the applicant on an IO thread,
 * and three seconds later NoticeSubscriber sends the approval and notifies the group on the main
 * thread.
 */
package app.chat.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.MucApplyItemBean;

import app.net.callback.StringCallback;
import app.crypto.AesCipher;
import app.log.DebugLog;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

class JoinApplyListener implements StringCallback {

    /**
     * Both fields are read by NoticeOnSubscribe and NoticeSubscriber, which call back into this
     * fragment with this applicant.
     */
    final MultiQrApplyFragment fragment;
    final MucApplyItemBean bean;

    JoinApplyListener(MultiQrApplyFragment fragment, MucApplyItemBean itemBean) {
        this.fragment = fragment;
        this.bean = itemBean;
    }

    @Override
    public void onSuccess(String response) {
        try {
            String decoderResult = AesCipher.decryptResponse(response);
            DebugLog.logDebugDefault("smack===multichat=====" + "listener1==="+ decoderResult);
            CommonResult result = JSON.parseObject(decoderResult, CommonResult.class);
            if (TextUtils.equals(result.getIsOK(), "1")) {
                // after a 3 second delay, approve the application and notify the group on the main thread
                Observable.create(new NoticeOnSubscribe(this))
                        .subscribeOn(Schedulers.io())
                        .delay(3L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NoticeSubscriber(this));
            } else {
                // When the add is rejected, the dialog from addEmployeeToRoom is closed and the
                // server's own message is shown; no notice is sent.
                fragment.progressDialog.dismiss();
                Toast.makeText(fragment.context, result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            fragment.progressDialog.dismiss();
            Toast.makeText(fragment.context, R.string.server_error, Toast.LENGTH_SHORT).show();
        }
    }
}
