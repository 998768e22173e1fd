/*
 * Posts exception text to the server as an encrypted request. If sending fails or the reply is not
 * accepted, it adds the text to a semicolon-separated backlog kept in AppPrefs. reportException
 * builds the parameters, registers success, completion and error callbacks on a RequestBuilder,
 * then posts. cacheException stores the text on a new background thread.
 */
package app.common2;

import com.alibaba.fastjson.JSON;

import android.content.Context;
import android.text.TextUtils;

import java.util.WeakHashMap;

import app.core.AppContexts;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;

public class ExceptionReporter {
    public static void reportException(final String exceptionInfo, final boolean showResult) {
        // Nothing is sent or cached unless there is text and an employee number.
        if (TextUtils.isEmpty(exceptionInfo) || TextUtils.isEmpty(AppPrefs.getEmpNo())) {
            return;
        }

        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("Func", "框架-Exception-addXxtExceptionBatch");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("EmpName", AppPrefs.getEmpName());
        // Adds back the "V" prefix to the version name, so "1.2.3" is sent as "V1.2.3".
        params.put("XxtVersion", "V" + AppUtils.getVersionName());
        params.put("DeviceType", "2");
        params.put("OsHardwareInfo", AppUtils.getDeviceModel());
        params.put("OsType", "Android");
        params.put("OsVersion", AppUtils.getOsVersion());
        params.put("ExceptionInfos", exceptionInfo);
        RequestBuilder request = NetworkRequest.newBuilder();
        request.setParams(params);

        String theToken = "YOUR_API_TOKEN";

        request.setTag(theToken);
        // The request is marked encrypted, and onSuccess decrypts the reply with AesCipher before
        // reading it.
        request.setEncrypted(true);
        StringCallback responseHandler = new StringCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    String decryptedContent = AesCipher.decryptResponse(response);
                    String result = JSON.parseObject(decryptedContent).getString("IsOK");
                    // An IsOK of "1" or "0" counts as handled, and the stored backlog is cleared
                    // only when showResult is true. Any other IsOK, or a failure to decrypt or
                    // parse, puts the text back in the cache.
                    if ("1".equals(result) || "0".equals(result)) {
                        if (showResult) {
                            AppPrefs.setExceptionInfos("");
                        }
                    } else {
                        ExceptionReporter.cacheException(exceptionInfo);
                    }
                } catch (Exception e) {
                    ExceptionReporter.cacheException(exceptionInfo);
                }
            }

        };
        request.setResponseHandler(responseHandler);
        CompleteCallback resultHandler = new CompleteCallback() {
            @Override
            public void onComplete() {
                ExceptionReporter.cacheException(exceptionInfo);
            }
        };
        request.setResultHandler(resultHandler);
        ErrorCallback callback = new ErrorCallback() {
            @Override
            public void onError(int error, String exception) {
                // A network error caches the text so a later report can send it.
                ExceptionReporter.cacheException(exceptionInfo);
            }
        };
        request.setCallback(callback);
        request.build().post();
    }

    // 缓存未上报成功的异常信息，已缓存不足50条时追加
    public static void cacheException(final String exceptionInfo) {
        // Each call starts its own thread. Locking on RequestBuilder.class lets only one of these
        // threads read and rewrite the preference at a time within this process. With fewer than
        // 50 stored entries the text is appended after ";" ("a;b" plus "c" gives "a;b;c"); at 50
        // or more it is dropped. Text that contains ";" counts as several entries.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (RequestBuilder.class) {
                    Context context = AppContexts.getAppContext();
                    String lastExceptions = AppPrefs.getExceptionInfos(context);
                    if (!TextUtils.isEmpty(lastExceptions)) {
                        String[] lts = lastExceptions.split(";");
                        if (lts.length < 50) {
                            AppPrefs.setExceptionInfos(String.format("%s;%s", new Object[]{lastExceptions, exceptionInfo}));
                        }
                    } else {
                        AppPrefs.setExceptionInfos(exceptionInfo);
                    }
                }
            }
        }).start();
    }
}
