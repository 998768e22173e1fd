/*
 * Gates five actions of PermissionCheckActivity (camera, storage write, phone state, audio
 * recording, fine location) behind Android runtime permissions. Each WithPermissionCheck method
 * runs its action at once if the permission is already held, otherwise asks the system with its
 * own request code. The activity must pass its permission result here, where the code is matched
 * back to the action. A grant runs the action, and a refusal picks the "never" or "denied"
 * callback by the rationale check, except for storage, which has no refusal callback.
 */
package com.zentaria.dallas_core.activites;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PermissionCheckActivityPermissionsDispatcher {
  /**
   * Request codes 0 to 4 are each used once, so onRequestPermissionsResult can tell which action a
   * result belongs to; a duplicate would send one action's result to another.
   */
  private static final int REQUEST_STARTCAMERA = 4;

  private static final int REQUEST_CHECKSTROAGEPERMISSION = 0;

  private static final int REQUEST_GETPHONESTATE = 2;

  private static final int REQUEST_GETRECORDAUDIO = 3;

  private static final int REQUEST_GETLOCATION = 1;

  /**
   * Each action needs one permission, and the same array is used for the held check, the request
   * and the rationale check.
   */
  private static final String[] PERMISSION_STARTCAMERA = new String[] {"android.permission.CAMERA"};

  private static final String[] PERMISSION_CHECKSTROAGEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_GETPHONESTATE = new String[] {"android.permission.READ_PHONE_STATE"};

  private static final String[] PERMISSION_GETRECORDAUDIO = new String[] {"android.permission.RECORD_AUDIO"};

  private static final String[] PERMISSION_GETLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

  private PermissionCheckActivityPermissionsDispatcher() {
  }

  /**
   * When the permission is missing, nothing runs here; the camera action waits until a result with
   * code 4 arrives and is granted.
   */
  static void startCameraWithPermissionCheck(PermissionCheckActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCAMERA)) {
      target.startCamera();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA);
    }
  }

  static void checkStroagePermissionWithPermissionCheck(PermissionCheckActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKSTROAGEPERMISSION)) {
      target.checkStroagePermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CHECKSTROAGEPERMISSION, REQUEST_CHECKSTROAGEPERMISSION);
    }
  }

  static void getPhoneStateWithPermissionCheck(PermissionCheckActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETPHONESTATE)) {
      target.getPhoneState();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETPHONESTATE, REQUEST_GETPHONESTATE);
    }
  }

  static void getRecordAudioWithPermissionCheck(PermissionCheckActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETRECORDAUDIO)) {
      target.getRecordAudio();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETRECORDAUDIO, REQUEST_GETRECORDAUDIO);
    }
  }

  static void getLocationWithPermissionCheck(PermissionCheckActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATION)) {
      target.getLocation();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATION, REQUEST_GETLOCATION);
    }
  }

  /**
   * Codes not listed fall to default and are ignored, so results of the activity's other requests
   * can pass through safely.
   */
  static void onRequestPermissionsResult(PermissionCheckActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startCamera();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTCAMERA)) {
          target.onCameraNever();
        } else {
          target.onCameraDenied();
        }
        break;
      // Storage has only a grant branch, so a refusal with code 0 calls nothing on the activity.
      case REQUEST_CHECKSTROAGEPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkStroagePermission();
        }
        break;
      case REQUEST_GETPHONESTATE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getPhoneState();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETPHONESTATE)) {
          target.onPhoneStateNever();
        } else {
          target.onPhomeStateDenied();
        }
        break;
      case REQUEST_GETRECORDAUDIO:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getRecordAudio();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETRECORDAUDIO)) {
          target.onRecordAudioNever();
        } else {
          target.onRecordAudioDenied();
        }
        break;
      case REQUEST_GETLOCATION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getLocation();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETLOCATION)) {
          target.onLocationNever();
        } else {
          target.onLocationDenied();
        }
        break;
      default:
        break;
    }
  }
}
