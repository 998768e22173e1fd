/*
 * Asks the server whether a newer build exists and, if so, opens an UpdateDialogView offering it.
 * checkUpdate sends the device, OS, app version and employee number through RestClient, using one
 * of two request forms chosen by build flags. The success callback AES-decodes the body, parses it
 * as VersionInfo and passes it on only when IsOk is "1" or "3". compareVersion then checks the
 * installed versionCode against the first list item and reuses the dialog field, so this instance
 * never stacks a second open dialog. cancelDialog closes that dialog from outside.
 */
package com.zentaria.dallas_mo.checkupdate;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.BuildConfig;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;

public class CheckUpdate {

    /**
     * Kept between checks so that a check made while the dialog is open does not open another one.
     */
    private UpdateDialogView dialog;
    private Context context;
    private DallasFragment FRAGMENT;
    private VersionInfo  versionInfo;

    public CheckUpdate(Context context) {
        this.context = context;
    }

    /**
     * Only the first list entry counts: local code 12 against server code 15 opens the dialog,
     * while 15 against 15 does nothing. show() must come before showUpdate, because the dialog
     * binds its views in onCreate, which show() triggers.
     */
    private void compareVersion(VersionInfo versionInfo) {
        int localVerCode = AppUtil.getVersionCode(context);
        if (versionInfo.getList() == null || versionInfo.getList().isEmpty()) {
            return;
        }
        int serviceVerCode=versionInfo.getList().get(0).getVersionCode();

        if (localVerCode < serviceVerCode) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = new UpdateDialogView(context);
                dialog.show();
                dialog.showUpdate(versionInfo);
            }
        }
    }

    /**
     * Goes through closeDialog, so it has no effect while a download is in progress.
     */
    public void cancelDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.closeDialog();
        }
    }

    public void checkUpdate() {
        // When IS_JQ is set, no request is sent and no dialog can appear.
        if (BuildConfig.IS_JQ){

        }else {
            if (BuildConfig.IS_DEFAULT) {
                RestClient.builder()
                        .params("DeviceType", "Android")
                        .params("SystemType", AppUtil.getDeviceModel())
                        .params("SystemVersion", AppUtil.getOSVersion())
                        .params("Version", "V" + AppUtil.getVersionName())
                        .params("VersionType", "V" + AppUtil.getVersionName())
                        .params("EmpNo", DallasPreference.getEmpNo())
                        .params("Func", "AppVersion-GetVersionInfo3")
                        .params("VersionType", "1")
                        .apiid("ffff-1599185824542-10195227226-0252")
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                if (response != null) {
                                    LogUtils.e("smack===bad_base_64======AppVersion-GetVersionInfo3");
                                    // The body is AES-decoded with the default key before fastjson
                                    // maps it, so VersionInfo's properties must match the decoded
                                    // JSON names.
                                    versionInfo = JSON.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), VersionInfo.class);
                                    // IsOk "1" and "3" both lead to the comparison; "3" also makes
                                    // the dialog hide its cancel button.
                                    if (versionInfo!=null&&(versionInfo.getIsOk().equals("1")||versionInfo.getIsOk().equals("3"))){
                                        compareVersion(versionInfo);
                                    }
                                }
                            }
                        }).build().post();
            } else {
                // Same flow as above, but with a different Func and no VersionType or apiid.
                RestClient.builder()
                        .params("DeviceType", "Android")
                        .params("SystemType", AppUtil.getDeviceModel())
                        .params("SystemVersion", AppUtil.getOSVersion())
                        .params("Version", "V" + AppUtil.getVersionName())
                        .params("EmpNo", DallasPreference.getEmpNo())
                        .params("Func", "框架-AppVersion-GetInduVersionInfo")
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                if (response != null) {
                                    versionInfo = JSON.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), VersionInfo.class);
                                    if (versionInfo!=null&&(versionInfo.getIsOk().equals("1")||versionInfo.getIsOk().equals("3"))){
                                        compareVersion(versionInfo);
                                    }
                                }
                            }}).build().post();}
        }

    }

}
