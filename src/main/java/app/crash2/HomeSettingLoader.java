/*
 * Asks the server for home settings and turns the answer into a flag about creating group chats.
 * loadHomeSetting posts an encrypted request. On success, the handler decrypts the text, parses it
 * into a ChatSettingBean and compares the first list item's RoomNum with its MaxRoom, then stores
 * "0", "1" or "2" through AppPrefs.setIsCreate. The completion and error handlers do nothing, so
 * after a failure the stored flag keeps its earlier value.
 */
package app.crash2;

import com.alibaba.fastjson.JSON;

import android.text.TextUtils;

import com.zentaria.dallas_mo.message.bean.ChatSettingBean;
import com.zentaria.dallas_mo.message.bean.ChatSettingItemBean;

import app.common2.AppUtils;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.log.DebugLog;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;

import java.util.Map;
import java.util.WeakHashMap;

public class HomeSettingLoader {
    public static void loadHomeSetting() {
        Map params = new WeakHashMap();

        params.put("Func", "框架-Better-getHomeSetting");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("ClientType", "ANDROID");
        params.put("Version", "V" + AppUtils.getVersionName());
        params.put("VersionType", "1");

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("ffff-1663744237032-10195227226-0406");
        builder.setEncrypted(true);

        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String text) {
                try {
                    // A failure in decryption, in parsing, or in Integer.parseInt on a non-numeric
                    // count lands in the catch below and leaves the flag untouched.
                    String data = AesCipher.decryptResponse(text);
                    DebugLog.logErrorDefault("smack=getServerInfo====" + data);
                    ChatSettingBean bean = JSON.parseObject(data, ChatSettingBean.class);
                    if (bean != null && TextUtils.equals(bean.getIsOK(), "1")) {
                        // Only the first list entry is read, and only when both counts are
                        // non-empty strings.
                        if (bean.getList() != null && bean.getList().size() > 0 && !TextUtils.isEmpty(bean.getList().get(0).getRoomNum()) && !TextUtils.isEmpty(bean.getList().get(0).getMaxRoom())) {
                            // MaxRoom is compared as text here, so a value such as "00" skips this
                            // branch and goes on to the numeric comparison.
                            if (TextUtils.equals(bean.getList().get(0).getMaxRoom(), "0")) {
                                AppPrefs.setIsCreate("0");
                            } else {//后台获取不为0,创建群聊的房间数量小于可以创建的最大数量
                                // For example, RoomNum 3 with MaxRoom 5 stores "1", and 5 with 5
                                // stores "2". 6 with 5 matches neither branch and stores nothing.
                                if (Integer.parseInt(bean.getList().get(0).getRoomNum()) < Integer.parseInt(bean.getList().get(0).getMaxRoom())) {
                                    AppPrefs.setIsCreate("1");
                                } else if (Integer.parseInt(bean.getList().get(0).getRoomNum()) == Integer.parseInt(bean.getList().get(0).getMaxRoom())) {
                                    AppPrefs.setIsCreate("2");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {

            }
        });

        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String message) {

            }
        });

        builder.build().post();
    }
}
