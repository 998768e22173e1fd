package com.zentaria.dallas_core.fragments;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.zentaria.dallas_core.util.callback.CallbackType;

import app.callback.Callback;
import app.callback.CallbackRegistry;
import app.camera.CaptureUriHolder;
import app.camera.PhotoDialogClickListener;
import app.toast.ToastUtils;
import me.yokeyword.fragmentation.SupportFragment;
import permissions.dispatcher.PermissionRequest;

/**
 * Runtime permissions of the screens (through PermissionCheckFragmentPermissionsDispatcher) and the
 * photo flow: startCameraWithCheck opens the camera (or the album when TakePhoneOrPickPhoto is
 * false) and hands the picture's Uri to the ON_CROP callback; a camera photo is cropped first.
 */
public abstract class PermissionCheckFragment extends SupportFragment {

    /** Request codes of PhotoDialogClickListener: 4 camera capture, 5 album pick. */
    public static final int TAKE_PHOTO = 4;
    public static final int PICK_PHOTO = 5;
    /** Request code of the crop step after a camera capture. */
    public static final int CROP_PHOTO = 6;

    /** true: startCamera takes a photo; false: it picks one from the album. */
    public static boolean TakePhoneOrPickPhoto = true;

    /** Set once a picture has been delivered to ON_CROP. */
    public boolean cropped = false;

    /**
     * true while the screen shows its own camera preview (scan screens): a granted camera
     * permission then opens no camera app.
     */
    public boolean innerPhoto = false;

    private static void fire(CallbackType type, Object value) {
        final Callback callback = CallbackRegistry.getInstance().lookup(type);
        if (callback != null) {
            callback.onResult(value);
        }
    }

    // ----- entry points called by the screens -----

    public void startCameraWithCheck() {
        PermissionCheckFragmentPermissionsDispatcher.startCameraWithPermissionCheck(this);
    }

    public void getRecordAudioCheck() {
        PermissionCheckFragmentPermissionsDispatcher.getRecordAudioWithPermissionCheck(this);
    }

    // ----- granted -----

    public void startCamera() {
        if (innerPhoto) {
            return;
        }
        cropped = false;
        final PhotoDialogClickListener camera = new PhotoDialogClickListener(this);
        if (TakePhoneOrPickPhoto) {
            camera.takePhoto();
        } else {
            camera.pickFromGallery();
        }
    }

    public void getRecordAudio() {
        fire(CallbackType.RECORD_AUDIO, CallbackType.STATE_ALLOW);
    }

    public void getLocation() {
        fire(CallbackType.ACCESS_FINE_LOCATION, CallbackType.STATE_ALLOW);
    }

    public void checkStoryPermission() {
        fire(CallbackType.CHECK_STORAGE, "");
    }

    public void checkStroagePermission() {
        fire(CallbackType.CHECK_STORAGE, "");
    }

    public void checkStroagePermissionWithCheck() {
        fire(CallbackType.CHECK_STORAGE, "");
    }

    public void getPhoneState() {
        fire(CallbackType.PHONE_STATE, CallbackType.STATE_ALLOW);
    }

    public void getPhoneStateWithCheck() {
        fire(CallbackType.PHONE_STATE, CallbackType.STATE_ALLOW);
    }

    public void getForegrounService() {
    }

    public void onForegrounServiceCheck() {
    }

    // ----- rationale: ask the user, then proceed or cancel the request -----

    private void showRationaleDialog(final PermissionRequest request, String message) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("允许", (dialog, which) -> request.proceed())
                .setNegativeButton("拒绝", (dialog, which) -> request.cancel())
                .setCancelable(false)
                .show();
    }

    public void onCameraRationale(PermissionRequest request) {
        showRationaleDialog(request, "拍照需要相机权限");
    }

    public void onStorageRationale(PermissionRequest request) {
        showRationaleDialog(request, "需要文件存储权限");
    }

    // ----- refused -----

    public void onCameraDenied() {
        ToastUtils.showShort(getContext(), "不允许拍照");
        fire(CallbackType.CHECK_CAMREA, CallbackType.STATE_REFUSE);
    }

    public void onCameraNever() {
        ToastUtils.showShort(getContext(), "永久拒绝权限");
        fire(CallbackType.CHECK_CAMREA, CallbackType.STATE_REFUSE);
    }

    public void onStorageDenied() {
        ToastUtils.showShort(getContext(), "不允许获取文件存储权限");
        fire(CallbackType.CHECK_STORAGE, CallbackType.STATE_REFUSE.name());
    }

    public void onStorageNever() {
        ToastUtils.showShort(getContext(), "永久拒绝获取文件存储权限");
        fire(CallbackType.CHECK_STORAGE, CallbackType.STATE_REFUSE.name());
    }

    public void onLocationDenied() {
        ToastUtils.showShort(getContext(), "不允许获取位置信息");
        fire(CallbackType.ACCESS_FINE_LOCATION, CallbackType.STATE_REFUSE);
    }

    public void onLocationNever() {
        ToastUtils.showShort(getContext(), "获取位置信息已被永久拒绝");
        fire(CallbackType.ACCESS_FINE_LOCATION, CallbackType.STATE_REFUSE);
    }

    public void onPhomeStateDenied() {
        ToastUtils.showShort(getContext(), "不允许获取设备信息");
        fire(CallbackType.PHONE_STATE, CallbackType.STATE_REFUSE);
    }

    public void onPhoneStateNever() {
        ToastUtils.showShort(getContext(), "获取设备信息权限已被永久拒绝");
        fire(CallbackType.PHONE_STATE, CallbackType.STATE_REFUSE);
    }

    public void onRecordAudioDenied() {
        ToastUtils.showShort(getContext(), "不允许获取麦克风权限");
        fire(CallbackType.RECORD_AUDIO, CallbackType.STATE_REFUSE);
    }

    public void onRecordAudioNever() {
        ToastUtils.showShort(getContext(), "获取麦克风权限已被永久拒绝");
        fire(CallbackType.RECORD_AUDIO, CallbackType.STATE_REFUSE);
    }

    public void onForegrounServiceDenied() {
        ToastUtils.showShort(getContext(), "不允许前台服务权限");
    }

    public void onForegrounServiceNever() {
        ToastUtils.showShort(getContext(), "前台服务权限已被永久拒绝");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCheckFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /** The camera writes to the Uri kept by CaptureUriHolder (then cropped); an album pick or the crop returns its Uri in data. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        Uri picture = null;
        if (requestCode == TAKE_PHOTO) {
            // the photo is cropped first (the image editor in clip mode); its result comes back as CROP_PHOTO
            startActivityForResult(com.zentaria.dallas_core.activites.imgcrop.IMGEditActivity.crop(getContext(),
                    CaptureUriHolder.getInstance().getUri()), CROP_PHOTO);
        } else if (requestCode == CROP_PHOTO && data != null) {
            picture = data.getData();
        } else if (requestCode == PICK_PHOTO && data != null) {
            picture = data.getData();
        }
        if (picture != null) {
            cropped = true;
            fire(CallbackType.ON_CROP, picture);
        }
    }
}
