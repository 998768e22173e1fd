/*
 * Checks whether a newer build exists and, if one does, opens an UpdateDialog. checkVersion takes
 * one of two paths. When either BooleanConstants flag is true, it posts to the version service and
 * decrypts the reply into VersionInfo. Otherwise it asks the app store for the latest version
 * code, and if that code is higher, fetchUpdateDetail asks the version service only for the isOk
 * mode. Both paths share the dialog field, so a visible dialog is never stacked, and each outcome
 * they reach is recorded through AppPrefs.setAppNeedUpdate.
 */
package app.update;

import android.content.Context;
import android.text.TextUtils;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.checkupdate.VersionInfo;
import com.zentaria.dallas_mo.checkupdate.ZZJDCVersionBean;

import com.alibaba.fastjson.JSON;
import app.common.BooleanConstants;
import app.config.HorizontalAnimFragment;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.common2.AppUtils;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;

import java.util.WeakHashMap;

public class UpdateChecker {
    public Context context;
    /**
     * When true, the "already up to date" outcomes show the mine_is_new toast; only the first
     * constructor sets it, so instances built for a fragment stay silent.
     */
    public boolean showLatestToast = false;
    /**
     * Holds the last reply parsed from the version service; both checkVersion and
     * fetchUpdateDetail overwrite it.
     */
    public VersionInfo versionInfo;
    /**
     * Holds the dialog currently or last shown. A new one is created only when this is null or no
     * longer showing, so repeated checks don't open a second dialog.
     */
    public UpdateDialog dialog;
    /**
     * Passed on to each UpdateDialog; it stays null when the first constructor is used.
     */
    public HorizontalAnimFragment client;

    public UpdateChecker(Context context, boolean checkAll) {
        this.context = context;
        this.showLatestToast = checkAll;
    }

    public UpdateChecker(Context context, HorizontalAnimFragment client) {
        this.context = context;
        this.client = client;
    }

    /**
     * type is sent as UseType. Results come back only through the callbacks, so nothing is
     * returned and the outcome shows only as the dialog, the toast and AppPrefs.
     */
    public void checkVersion(String type) {
        // Either flag being true selects the version-service path; both being false selects the
        // app-store path below.
        if (BooleanConstants.TRUE_BOXED || BooleanConstants.FALSE_BOXED) {
            RequestBuilder builder = NetworkRequest.newBuilder().addParam("DeviceType", "Android")
                    .addParam("SystemType", AppUtils.getDeviceModel())
                    .addParam("SystemVersion", AppUtils.getOsVersion())
                    .addParam("Version","V"+AppUtils.getVersionName())
                    .addParam("VersionType","V"+ AppUtils.getVersionName())
                    .addParam("EmpNo", AppPrefs.getEmpNo())
                    .addParam("Func", "框架-AppVersion-GetVersionInfo2")
                    .addParam("VersionType", "1")
                    .addParam("UseType", type)
                    .setTag("YOUR_SERVICE_ID")
                    .setResponseHandler(new StringCallback() {
                        public void onSuccess(String response) {
                            if (response != null) {
                                DebugLog.logErrorDefault("smack===bad_base_64======" + "框架-AppVersion-GetVersionInfo2");

                                try {
                                    // The reply is AES-encrypted text. Decryption or parsing
                                    // failures, and a null isOk, throw into the catch below, so a
                                    // bad reply shows nothing and leaves AppPrefs untouched.
                                    versionInfo = JSON.parseObject(AesCipher.decryptResponse(response), VersionInfo.class);
                                    // Only isOk "1" or "3" goes on to the version-code comparison;
                                    // any other value ends the check silently.
                                    if (versionInfo != null && (versionInfo.getIsOk().equals("1") || versionInfo.getIsOk().equals("3"))) {
                                        showUpdateDialog(versionInfo);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
            builder.build().post();
        } else {
            // Ask the app store whether a newer version code is available
            WeakHashMap<String, Object> param = new WeakHashMap();
            param.put("packageName", "com.zentaria.ichat");
            // The local integer version code is sent with the request, and the server's versionNum
            // is compared against it again below.
            param.put("versionNum", AppUtils.getVersionCode(context));
            RequestBuilder builder = NetworkRequest.newBuilder()
                    .addEncrypt(false)
                    .setParams(param)
                    .setBaseUrl("https://api.update-service.example:21111/appstore/relative/checkAppVersion")
                    .setResponseHandler(new StringCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                if (response != null) {
                                    DebugLog.logErrorDefault("smack===bad_base_64======" + response);
                                    // This reply is parsed as plain JSON, matching
                                    // addEncrypt(false) above; code "0" is required before data is
                                    // read.
                                    ZZJDCVersionBean bean = JSON.parseObject(response, ZZJDCVersionBean.class);
                                    if (bean != null && TextUtils.equals(bean.getCode(), "0")) {
                                        if (bean.getData() != null && !TextUtils.isEmpty(bean.getData().getVersionNum())) {
                                            // This is an integer comparison. For example, local 34
                                            // with server "35" opens the detail request, while
                                            // "34" or lower takes the not-latest branch. A
                                            // non-numeric versionNum throws NumberFormatException,
                                            // which is caught below with no toast and no
                                            // preference change.
                                            if (AppUtils.getVersionCode(context) < Integer.parseInt(bean.getData().getVersionNum())) {
                                                fetchUpdateDetail(bean);//最新
                                            } else {
                                                AppPrefs.setAppNeedUpdate(false);
                                                //没有最新
                                                if (showLatestToast) {
                                                    ToastUtils.showShort(context, context.getResources().getString(R.string.mine_is_new));
                                                }
                                            }
                                        } else {
                                            // Missing data or an empty versionNum counts as
                                            // already up to date.
                                            AppPrefs.setAppNeedUpdate(false);
                                            //没有最新
                                            if (showLatestToast) {
                                                ToastUtils.showShort(context, context.getResources().getString(R.string.mine_is_new));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setCallback(new ErrorCallback() {
                        @Override
                        public void onError(int code, String msg) {

                        }
                    }).setResultHandler(new CompleteCallback() {
                        @Override
                        public void onComplete() {

                        }
                    });
            builder.build().postZzjdc();
        }
    }

    /**
     * Compares against the first list entry only; an empty list throws, and the caller's catch
     * absorbs it. Example: local code 40 with entry code 41 opens the dialog, while an entry code
     * of 40 or lower records that no update is needed.
     */
    public final void showUpdateDialog(VersionInfo result) {
        if (AppUtils.getVersionCode(this.context) < result.getList().get(0).getVersionCode()) {
            if (this.dialog == null || !this.dialog.isShowing()) {
                this.dialog = new UpdateDialog(this.context, this.client);
                // show() must come before bindVersionInfo, because UpdateDialog finds its views in
                // onCreate, which show() triggers; binding first would reach unset view fields.
                this.dialog.show();
                this.dialog.bindVersionInfo(result);
                // The flag is recorded only when a new dialog is created; if one is already
                // showing, the preference is left as it was.
                AppPrefs.setAppNeedUpdate(true);
            }
        } else {
            AppPrefs.setAppNeedUpdate(false);
            if (this.showLatestToast) {
                ToastUtils.showShort(this.context, this.context.getResources().getString(R.string.mine_is_new));
            }
        }

    }

    /**
     * Runs only after the app store reports a newer code. It asks the version service again, with
     * DeviceType "AndroidS" and an empty UseType, and uses that reply only for isOk; the dialog's
     * version text comes from bean's data.
     */
    public final void fetchUpdateDetail(final ZZJDCVersionBean bean) {
        RequestBuilder builder = NetworkRequest.newBuilder().addParam("DeviceType", "AndroidS")
                .addParam("SystemType", AppUtils.getDeviceModel())
                .addParam("SystemVersion", AppUtils.getOsVersion())
                .addParam("Version","V"+AppUtils.getVersionName())
                .addParam("VersionType","V"+ AppUtils.getVersionName())
                .addParam("EmpNo", AppPrefs.getEmpNo())
                .addParam("Func", "框架-AppVersion-GetVersionInfo2")
                .addParam("VersionType", "1")
                .addParam("UseType", "")
                .setTag("YOUR_SERVICE_ID")
                .setResponseHandler(new StringCallback() {
                    public void onSuccess(String response) {
                        if (response != null) {
                            DebugLog.logErrorDefault("smack===bad_base_64======" + "框架-AppVersion-GetVersionInfo2");

                            try {
                                versionInfo = JSON.parseObject(AesCipher.decryptResponse(response), VersionInfo.class);
                                if (versionInfo != null) {
                                    // isOk "3" binds the dialog in mode "3", whose cancel button
                                    // exits the app; every other value, including ones
                                    // checkVersion would ignore, binds mode "1".
                                    if (versionInfo.getIsOk().equals("3")) {
                                        //强制
                                        if (dialog == null || !dialog.isShowing()) {
                                            dialog = new UpdateDialog(context, client);
                                            dialog.show();
                                            dialog.bindVersionData(bean.getData(), "3");
                                            AppPrefs.setAppNeedUpdate(true);
                                        }
                                    } else {
                                        //普通升级
                                        if (dialog == null || !dialog.isShowing()) {
                                            dialog = new UpdateDialog(context, client);
                                            dialog.show();
                                            dialog.bindVersionData(bean.getData(), "1");
                                            AppPrefs.setAppNeedUpdate(true);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

        builder.build().post();
    }
}
