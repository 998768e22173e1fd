/*
 * Sends one exception record to the server. report copies the caller's three values and several
 * user and device details into a parameter map, then posts them as an encrypted request. The
 * success, completion and error handlers are all empty, so the caller never learns the outcome and
 * nothing is retried.
 */
package app.crash2;

import app.common2.AppUtils;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;

import java.util.Map;
import java.util.WeakHashMap;

public class ExceptionReporter {
    /**
     * All three arguments go into the map unchecked, so empty or null values are stored as given.
     */
    public static void report(String ExceptionType, String ExceptionModule, String ExceptionDesc) {
        Map params = new WeakHashMap();

        params.put("Func", "Exception-addXxtExceptionInfo");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("EmpName", AppPrefs.getEmpName());
        // The version name gets a "V" prefix, so a version name of 2.1.0 is sent as V2.1.0.
        params.put("XxtVersion", "V" + AppUtils.getVersionName());
        params.put("DeviceType", "2");
        params.put("ExceptionType", ExceptionType);
        params.put("ExceptionModule", ExceptionModule);
        params.put("OsHardwareInfo", AppUtils.getDeviceModel());
        params.put("OsType", "Android");
        params.put("OsVersion", AppUtils.getOsVersion());
        params.put("ExceptionDesc", ExceptionDesc);

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("ffff-1602300216698-10195227226-0247");
        builder.setEncrypted(true);

        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String text) {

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
