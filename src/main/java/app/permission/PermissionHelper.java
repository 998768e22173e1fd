/*
 * Requests single Android runtime permissions for a PermissionCheckActivity and routes the outcome
 * back to its callbacks. Each permission has a fixed request code and a one-element permission
 * array. A check method calls the granted callback immediately when the permission is already
 * held, and otherwise starts a request with that code. handleResult takes the request code from
 * the result and picks the granted, permanently denied or denied callback.
 */
package app.permission;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.zentaria.dallas_core.activites.PermissionCheckActivity;

import permissions.dispatcher.PermissionUtils;

public final class PermissionHelper {

    /**
     * handleResult matches on these codes, so each must stay distinct and pair with the array for
     * the same permission.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 0;
    public static final int REQUEST_LOCATION_PERMISSION = 1;
    public static final int REQUEST_PHONE_STATE_PERMISSION = 2;
    public static final int REQUEST_RECORD_AUDIO_PERMISSION = 3;
    public static final int REQUEST_CAMERA_PERMISSION = 4;
    public static final String[] STORAGE_PERMISSIONS = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    public static final String[] PHONE_STATE_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};
    public static final String[] AUDIO_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};
    public static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};


    public static void checkStorage(PermissionCheckActivity activity) {
        // When the permission is already held, the system dialog is skipped and onStorageGranted
        // runs directly, so that callback fires on both paths.
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.onStorageGranted();
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_STORAGE_PERMISSION);
        }
    }


    /**
     * Same pattern as checkStorage, using the phone-state array and request code.
     */
    public static void checkPhoneState(PermissionCheckActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PHONE_STATE_PERMISSIONS)) {
            activity.onPhoneStateGranted();
        } else {
            ActivityCompat.requestPermissions(activity, PHONE_STATE_PERMISSIONS, REQUEST_PHONE_STATE_PERMISSION);
        }
    }


    /**
     * verifyPermissions succeeds only when every entry in grantResults is granted.
     */
    public static void handleResult(PermissionCheckActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                // A refusal with no rationale to show is treated as permanent, because Android
                // returns false once the user asks not to be prompted again; otherwise it counts
                // as a plain denial.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onStorageGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS))
                    activity.onStoragePermanentlyDenied();
                else {
                    activity.onStorageDenied();
                }
                break;

            case REQUEST_LOCATION_PERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onLocationGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, LOCATION_PERMISSIONS))
                    activity.onLocationPermanentlyDenied();
                else {
                    activity.onLocationRefused();
                }
                break;

            case REQUEST_PHONE_STATE_PERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onPhoneStateGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PHONE_STATE_PERMISSIONS))
                    activity.onPhoneStatePermanentlyDenied();
                else {
                    activity.onPhoneStateDenied();
                }
                break;
            case REQUEST_RECORD_AUDIO_PERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onRecordAudioGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, AUDIO_PERMISSIONS))
                    activity.onRecordAudioPermanentlyDenied();
                else {
                    activity.onRecordAudioRefused();
                }
                break;
            case REQUEST_CAMERA_PERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onCameraGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS))
                    activity.onCameraPermanentlyDenied();
                else {
                    activity.onCameraRefused();
                }
                break;
            // Any other request code is ignored, so those results never reach the activity's
            // callbacks.
            default:
                break;
        }
    }

}
