/*
 * Gates ten operations of a PermissionCheckFragment behind single Android runtime permissions.
 * Each *WithPermissionCheck entry point runs its operation at once when the permission is held;
 * otherwise it asks the fragment to request the permission under a code unique to that operation.
 * The fragment's permission-result callback must be passed to onRequestPermissionsResult with the
 * same code and grant array. That method reruns the operation on a grant, or picks a "never" or
 * "denied" callback on a refusal. Camera and the three storage operations can first offer a
 * rationale, handing the fragment a PermissionRequest whose proceed or cancel resumes the flow.
 */
package com.zentaria.dallas_core.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Only static members on a final class with a private constructor, so it is used without
 * instances; every method takes the fragment it acts on as target.
 */
final class PermissionCheckFragmentPermissionsDispatcher {
  /**
   * Request codes run from 5 to 14, one per operation; onRequestPermissionsResult tells results
   * apart only by this number, so operations sharing a permission still need separate codes, and a
   * repeated value would fail to compile as a duplicate case label.
   */
  private static final int REQUEST_CHECKSTORYPERMISSION = 5;

  private static final int REQUEST_CHECKSTROAGEPERMISSION = 6;

  private static final int REQUEST_CHECKSTROAGEPERMISSIONWITHCHECK = 7;

  private static final int REQUEST_GETFOREGROUNSERVICE = 8;

  private static final int REQUEST_GETLOCATION = 9;

  private static final int REQUEST_GETPHONESTATE = 10;

  private static final int REQUEST_GETPHONESTATEWITHCHECK = 11;

  private static final int REQUEST_GETRECORDAUDIO = 12;

  private static final int REQUEST_ONFOREGROUNSERVICECHECK = 13;

  private static final int REQUEST_STARTCAMERA = 14;

  /**
   * Each array holds one permission name; operations needing the same permission, such as the
   * three storage ones, keep their own arrays so each request and result check stays paired with
   * its own code.
   */
  private static final String[] PERMISSION_CHECKSTORYPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_CHECKSTROAGEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_CHECKSTROAGEPERMISSIONWITHCHECK = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_GETFOREGROUNSERVICE = new String[] {"android.permission.FOREGROUND_SERVICE"};

  private static final String[] PERMISSION_GETLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

  private static final String[] PERMISSION_GETPHONESTATE = new String[] {"android.permission.READ_PHONE_STATE"};

  private static final String[] PERMISSION_GETPHONESTATEWITHCHECK = new String[] {"android.permission.READ_PHONE_STATE"};

  private static final String[] PERMISSION_GETRECORDAUDIO = new String[] {"android.permission.RECORD_AUDIO"};

  private static final String[] PERMISSION_ONFOREGROUNSERVICECHECK = new String[] {"android.permission.FOREGROUND_SERVICE"};

  private static final String[] PERMISSION_STARTCAMERA = new String[] {"android.permission.CAMERA"};

  /**
   * Private and empty, so the class cannot be instantiated from outside.
   */
  private PermissionCheckFragmentPermissionsDispatcher() {
  }

  /**
   * No rationale step: if RECORD_AUDIO is already granted the operation runs synchronously;
   * otherwise a request with code 12 starts, and the operation runs later, if at all, from
   * onRequestPermissionsResult.
   */
  static void getRecordAudioWithPermissionCheck(PermissionCheckFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETRECORDAUDIO)) {
      target.getRecordAudio();
    } else {
      target.requestPermissions(PERMISSION_GETRECORDAUDIO, REQUEST_GETRECORDAUDIO);
    }
  }

  /**
   * Same shape as the audio check, using ACCESS_FINE_LOCATION and code 9; on refusal the result
   * handler calls onLocationNever or onLocationDenied.
   */
  static void getLocationWithPermissionCheck(PermissionCheckFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETLOCATION)) {
      target.getLocation();
    } else {
      target.requestPermissions(PERMISSION_GETLOCATION, REQUEST_GETLOCATION);
    }
  }

  /**
   * Three-way choice: granted runs startCamera; else, if Android says a rationale should be shown,
   * onCameraRationale receives a request object and no system dialog opens yet; else code 14 is
   * requested directly. Example: first call without CAMERA, rationale false, so code 14 is
   * requested; after the user refuses once, the next call finds rationale true and goes to
   * onCameraRationale.
   */
  static void startCameraWithPermissionCheck(PermissionCheckFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTCAMERA)) {
      target.startCamera();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_STARTCAMERA)) {
      target.onCameraRationale(new PermissionCheckFragmentStartCameraPermissionRequest(target));
    } else {
      target.requestPermissions(PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA);
    }
  }

  /**
   * Storage operations share onStorageRationale; the request object passed in fixes which code,
   * here 5, proceed will use, so the rationale UI need not know which storage operation started
   * it.
   */
  static void checkStoryPermissionWithPermissionCheck(PermissionCheckFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORYPERMISSION)) {
      target.checkStoryPermission();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_CHECKSTORYPERMISSION)) {
      target.onStorageRationale(new PermissionCheckFragmentCheckStoryPermissionPermissionRequest(target));
    } else {
      target.requestPermissions(PERMISSION_CHECKSTORYPERMISSION, REQUEST_CHECKSTORYPERMISSION);
    }
  }

  static void checkStroagePermissionWithPermissionCheck(PermissionCheckFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTROAGEPERMISSION)) {
      target.checkStroagePermission();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_CHECKSTROAGEPERMISSION)) {
      target.onStorageRationale(new PermissionCheckFragmentCheckStroagePermissionPermissionRequest(target));
    } else {
      target.requestPermissions(PERMISSION_CHECKSTROAGEPERMISSION, REQUEST_CHECKSTROAGEPERMISSION);
    }
  }

  /**
   * Like the other storage checks but bound to code 7 and checkStroagePermissionWithCheck, so a
   * grant reruns this operation rather than the plain storage one.
   */
  static void checkStroagePermissionWithCheckWithPermissionCheck(
      PermissionCheckFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTROAGEPERMISSIONWITHCHECK)) {
      target.checkStroagePermissionWithCheck();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_CHECKSTROAGEPERMISSIONWITHCHECK)) {
      target.onStorageRationale(new PermissionCheckFragmentCheckStroagePermissionWithCheckPermissionRequest(target));
    } else {
      target.requestPermissions(PERMISSION_CHECKSTROAGEPERMISSIONWITHCHECK, REQUEST_CHECKSTROAGEPERMISSIONWITHCHECK);
    }
  }

  /**
   * No rationale branch; READ_PHONE_STATE is requested directly under code 10, while the variant
   * below uses code 11 so a grant reruns the matching operation.
   */
  static void getPhoneStateWithPermissionCheck(PermissionCheckFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETPHONESTATE)) {
      target.getPhoneState();
    } else {
      target.requestPermissions(PERMISSION_GETPHONESTATE, REQUEST_GETPHONESTATE);
    }
  }

  static void getPhoneStateWithCheckWithPermissionCheck(PermissionCheckFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETPHONESTATEWITHCHECK)) {
      target.getPhoneStateWithCheck();
    } else {
      target.requestPermissions(PERMISSION_GETPHONESTATEWITHCHECK, REQUEST_GETPHONESTATEWITHCHECK);
    }
  }

  /**
   * FOREGROUND_SERVICE is requested under code 8 here and code 13 in
   * onForegrounServiceCheckWithPermissionCheck; both end in the same never and denied callbacks.
   */
  static void getForegrounServiceWithPermissionCheck(PermissionCheckFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETFOREGROUNSERVICE)) {
      target.getForegrounService();
    } else {
      target.requestPermissions(PERMISSION_GETFOREGROUNSERVICE, REQUEST_GETFOREGROUNSERVICE);
    }
  }

  static void onForegrounServiceCheckWithPermissionCheck(PermissionCheckFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONFOREGROUNSERVICECHECK)) {
      target.onForegrounServiceCheck();
    } else {
      target.requestPermissions(PERMISSION_ONFOREGROUNSERVICECHECK, REQUEST_ONFOREGROUNSERVICECHECK);
    }
  }

  /**
   * Expects the code and grant array the fragment received for a request made here; only
   * grantResults is inspected, and the permission names for the rationale check come from the
   * constants, not from the callback.
   */
  static void onRequestPermissionsResult(PermissionCheckFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKSTORYPERMISSION:
        // verifyPermissions is true only when the entries in grantResults are PERMISSION_GRANTED;
        // the gated operation then runs now, after the asynchronous grant.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkStoryPermission();
        } else {
          // Asked after a refusal, a false rationale answer means the system will no longer show
          // the dialog, so the "never" callback fires; true means a plain refusal that can be
          // asked again, giving the "denied" callback.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_CHECKSTORYPERMISSION)) {
            target.onStorageNever();
          } else {
            target.onStorageDenied();
          }
        }
        break;
      case REQUEST_CHECKSTROAGEPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkStroagePermission();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_CHECKSTROAGEPERMISSION)) {
            target.onStorageNever();
          } else {
            target.onStorageDenied();
          }
        }
        break;
      case REQUEST_CHECKSTROAGEPERMISSIONWITHCHECK:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkStroagePermissionWithCheck();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_CHECKSTROAGEPERMISSIONWITHCHECK)) {
            target.onStorageNever();
          } else {
            target.onStorageDenied();
          }
        }
        break;
      // Both foreground-service codes, 8 and 13, end in onForegrounServiceNever or
      // onForegrounServiceDenied; only the operation rerun on a grant differs.
      case REQUEST_GETFOREGROUNSERVICE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getForegrounService();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_GETFOREGROUNSERVICE)) {
            target.onForegrounServiceNever();
          } else {
            target.onForegrounServiceDenied();
          }
        }
        break;
      case REQUEST_GETLOCATION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getLocation();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_GETLOCATION)) {
            target.onLocationNever();
          } else {
            target.onLocationDenied();
          }
        }
        break;
      // Codes 10 and 11 likewise share onPhoneStateNever and onPhomeStateDenied.
      case REQUEST_GETPHONESTATE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getPhoneState();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_GETPHONESTATE)) {
            target.onPhoneStateNever();
          } else {
            target.onPhomeStateDenied();
          }
        }
        break;
      case REQUEST_GETPHONESTATEWITHCHECK:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getPhoneStateWithCheck();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_GETPHONESTATEWITHCHECK)) {
            target.onPhoneStateNever();
          } else {
            target.onPhomeStateDenied();
          }
        }
        break;
      case REQUEST_GETRECORDAUDIO:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getRecordAudio();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_GETRECORDAUDIO)) {
            target.onRecordAudioNever();
          } else {
            target.onRecordAudioDenied();
          }
        }
        break;
      case REQUEST_ONFOREGROUNSERVICECHECK:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.onForegrounServiceCheck();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_ONFOREGROUNSERVICECHECK)) {
            target.onForegrounServiceNever();
          } else {
            target.onForegrounServiceDenied();
          }
        }
        break;
      // The denied path here reaches the same onCameraDenied that cancel on the rationale request
      // calls, so the fragment sees one callback for both a refused dialog and a declined
      // rationale.
      case REQUEST_STARTCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startCamera();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_STARTCAMERA)) {
            target.onCameraNever();
          } else {
            target.onCameraDenied();
          }
        }
        break;
      // Any other code is dropped without calling the fragment.
      default:
        break;
    }
  }

  /**
   * Handed to onCameraRationale so the fragment can resume or abandon the camera request after its
   * explanation; proceed and cancel may run later, so the fragment is held only weakly.
   */
  private static final class PermissionCheckFragmentStartCameraPermissionRequest implements PermissionRequest {
    /**
     * A WeakReference lets the fragment be garbage-collected while something holding this object
     * is still alive; each method therefore checks for null before use.
     */
    private final WeakReference<PermissionCheckFragment> weakTarget;

    private PermissionCheckFragmentStartCameraPermissionRequest(PermissionCheckFragment target) {
      this.weakTarget = new WeakReference<PermissionCheckFragment>(target);
    }

    @Override
    public void proceed() {
      PermissionCheckFragment target = weakTarget.get();
      // If the fragment has already been collected there is nothing to request on, so the call is
      // silently dropped.
      if (target == null) return;
      // Reissues the request with code 14, so the outcome returns through the REQUEST_STARTCAMERA
      // case exactly as if the rationale step had been skipped.
      target.requestPermissions(PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA);
    }

    @Override
    public void cancel() {
      PermissionCheckFragment target = weakTarget.get();
      if (target == null) return;
      // Declining the rationale counts as a refusal and reaches onCameraDenied without any system
      // dialog; onCameraNever is not called from here.
      target.onCameraDenied();
    }
  }

  /**
   * Storage counterpart for checkStoryPermission: proceed requests with code 5 and cancel reports
   * onStorageDenied.
   */
  private static final class PermissionCheckFragmentCheckStoryPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<PermissionCheckFragment> weakTarget;

    private PermissionCheckFragmentCheckStoryPermissionPermissionRequest(PermissionCheckFragment target) {
      this.weakTarget = new WeakReference<PermissionCheckFragment>(target);
    }

    @Override
    public void proceed() {
      PermissionCheckFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_CHECKSTORYPERMISSION, REQUEST_CHECKSTORYPERMISSION);
    }

    @Override
    public void cancel() {
      PermissionCheckFragment target = weakTarget.get();
      if (target == null) return;
      target.onStorageDenied();
    }
  }

  /**
   * Same as the previous request type but bound to code 6, so a grant after proceed reruns
   * checkStroagePermission.
   */
  private static final class PermissionCheckFragmentCheckStroagePermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<PermissionCheckFragment> weakTarget;

    private PermissionCheckFragmentCheckStroagePermissionPermissionRequest(PermissionCheckFragment target) {
      this.weakTarget = new WeakReference<PermissionCheckFragment>(target);
    }

    @Override
    public void proceed() {
      PermissionCheckFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_CHECKSTROAGEPERMISSION, REQUEST_CHECKSTROAGEPERMISSION);
    }

    @Override
    public void cancel() {
      PermissionCheckFragment target = weakTarget.get();
      if (target == null) return;
      target.onStorageDenied();
    }
  }

  /**
   * Bound to code 7; after proceed and a grant, checkStroagePermissionWithCheck runs from the
   * result switch.
   */
  private static final class PermissionCheckFragmentCheckStroagePermissionWithCheckPermissionRequest implements PermissionRequest {
    private final WeakReference<PermissionCheckFragment> weakTarget;

    private PermissionCheckFragmentCheckStroagePermissionWithCheckPermissionRequest(
        PermissionCheckFragment target) {
      this.weakTarget = new WeakReference<PermissionCheckFragment>(target);
    }

    @Override
    public void proceed() {
      PermissionCheckFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_CHECKSTROAGEPERMISSIONWITHCHECK, REQUEST_CHECKSTROAGEPERMISSIONWITHCHECK);
    }

    @Override
    public void cancel() {
      PermissionCheckFragment target = weakTarget.get();
      if (target == null) return;
      // The three storage request types all cancel to the same onStorageDenied, so that callback
      // cannot tell which storage operation was declined.
      target.onStorageDenied();
    }
  }
}
