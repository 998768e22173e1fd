package com.zentaria.dallas_core.activites;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.SPUtils;
import com.zentaria.dallas_core.util.callback.CallbackType;

import app.permission.PermissionHelper;
import app.common2.LocaleWrapper;
import app.callback.Callback;
import app.callback.CallbackRegistry;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;

/**
 * Base activity that turns runtime-permission outcomes into results for registered callbacks.
 * onRequestPermissionsResult forwards each request code and its grant results to
 * PermissionHelper.handleResult together with this activity. Each on* method looks up the callback
 * stored in CallbackRegistry under its CallbackType and, if one exists, reports STATE_ALLOW or
 * STATE_REFUSE. Refusal handlers also show a short toast. Granting camera then asks for phone
 * state, and granting location then asks for storage. attachBaseContext applies the language saved
 * in the "setting" preferences.
 */
public abstract class PermissionCheckActivity extends AppCompatActivity {

    /**
     * Stores true under "REFUSE_STORAGE" and signals success with an empty string, while the
     * refusal paths below send STATE_REFUSE by name.
     */
    public void onStorageGranted() {
        AppPrefs.putPermissionState("REFUSE_STORAGE", true);
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.CHECK_STORAGE);
        if (callback != null) {
            callback.onResult("");
        }
    }

    /**
     * Only starts the check; the outcome returns later through onRequestPermissionsResult.
     */
    public void checkStroagePermissionWithCheck() {
        PermissionHelper.checkStorage(this);
    }

    public void onLocationGranted() {
        // A location grant chains a storage check before success is reported.
        PermissionHelper.checkStorage(this);
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.ACCESS_FINE_LOCATION);
        if (callback != null) {
            callback.onResult(CallbackType.STATE_ALLOW);
        }
    }

    public void onPhoneStateGranted() {
        // Same pattern as storage: true is stored under "REFUSE_PHONE_STATE" before the callback
        // runs.
        AppPrefs.putPermissionState("REFUSE_PHONE_STATE", true);
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.PHONE_STATE);
        if (callback != null) {
            callback.onResult(CallbackType.STATE_ALLOW);
        }
    }

    public void requestPhoneStatePermission() {
        PermissionHelper.checkPhoneState(this);
    }

    /**
     * Unlike storage and phone state, no preference is written for audio.
     */
    public void onRecordAudioGranted() {
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.RECORD_AUDIO);
        if (callback != null) {
            callback.onResult(CallbackType.STATE_ALLOW);
        }
    }

    /**
     * Refused and permanently denied both report STATE_REFUSE for each permission; only the toast
     * text differs.
     */
    public void onCameraRefused() {
        ToastUtils.showShort(this, "不允许拍照");
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.CHECK_CAMREA);
        if (callback != null) {
            callback.onResult(CallbackType.STATE_REFUSE);
        }
    }

    public void onCameraGranted() {
        // A camera grant chains a phone-state check before success is reported.
        PermissionHelper.checkPhoneState(this);
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.CHECK_CAMREA);
        if (callback != null) {
            callback.onResult(CallbackType.STATE_ALLOW);
        }
    }

    public void onCameraPermanentlyDenied() {
        ToastUtils.showShort(this, "永久拒绝权限");
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.CHECK_CAMREA);
        if (callback != null) {
            callback.onResult(CallbackType.STATE_REFUSE);
        }
    }

    public void onLocationRefused() {
        ToastUtils.showShort(this, "不允许获取位置信息");
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.ACCESS_FINE_LOCATION);
        if (callback != null) {
            callback.onResult(CallbackType.STATE_REFUSE);
        }
    }

    public void onLocationPermanentlyDenied() {
        ToastUtils.showShort(this, "获取位置信息已被永久拒绝");
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.ACCESS_FINE_LOCATION);
        if (callback != null) {
            callback.onResult(CallbackType.STATE_REFUSE);
        }
    }

    public void onPhoneStateDenied() {
        ToastUtils.showShort(this, "不允许获取设备信息");
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.PHONE_STATE);
        if (callback != null) {
            callback.onResult(CallbackType.STATE_REFUSE);
        }
    }

    public void onPhoneStatePermanentlyDenied() {
        ToastUtils.showShort(this, "获取设备信息权限已被永久拒绝");
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.PHONE_STATE);
        if (callback != null) {
            callback.onResult(CallbackType.STATE_REFUSE);
        }
    }

    public void onRecordAudioRefused() {
        ToastUtils.showShort(this, "不允许获取麦克风权限");
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.RECORD_AUDIO);
        if (callback != null) {
            callback.onResult(CallbackType.STATE_REFUSE);
        }
    }

    public void onRecordAudioPermanentlyDenied() {
        ToastUtils.showShort(this, "获取麦克风权限已被永久拒绝");
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.RECORD_AUDIO);
        if (callback != null) {
            callback.onResult(CallbackType.STATE_REFUSE);
        }
    }

    /** CHECK_STORAGE callbacks take a String (MainActivity's IGlobalCallback<String>): the refusal is sent by name. */
    public void onStorageDenied() {
        ToastUtils.showShort(this, "不允许获取文件存储权限");
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.CHECK_STORAGE);
        if (callback != null) {
            callback.onResult(CallbackType.STATE_REFUSE.name());
        }
    }

    public void onStoragePermanentlyDenied() {
        ToastUtils.showShort(this, "永久拒绝获取文件存储权限");
        Callback callback = CallbackRegistry.getInstance().lookup(CallbackType.CHECK_STORAGE);
        if (callback != null) {
            callback.onResult(CallbackType.STATE_REFUSE.name());
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // SPUtils.getInt returns -1 when "user_language" was never stored, and LocaleWrapper.wrap
        // then receives that -1.
        int language = SPUtils.getInstance("setting").getInt("user_language");
        // The base context is wrapped before super attaches it, so this activity's resources use
        // the chosen language.
        super.attachBaseContext(LocaleWrapper.wrap(newBase, language));
    }

    /**
     * Android calls this two-argument overload only for activities declared with persistableMode
     * persistAcrossReboots. The ordinary onCreate is a separate method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper receives the request code and grant results, but not the permission
        // names.
        PermissionHelper.handleResult(this, requestCode, grantResults);
    }
}
