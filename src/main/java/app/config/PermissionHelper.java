package app.config;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Routes runtime permission requests for an AppConfig. Each flow ends in a granted, denied or
 * rationale callback on that same AppConfig.
 */
public final class PermissionHelper {

    /**
     * These three arrays hold the same permission but stay separate. Each is paired with its own
     * request code and case below, so editing one changes only that flow.
     */
    public static final String[] storagePermissions = { "android.permission.WRITE_EXTERNAL_STORAGE" };
    public static final String[] secondaryStoragePermissions = { "android.permission.WRITE_EXTERNAL_STORAGE" };
    public static final String[] extraStoragePermissions = { "android.permission.WRITE_EXTERNAL_STORAGE" };
    public static final String[] foregroundServicePermissions = { "android.permission.FOREGROUND_SERVICE" };
    public static final String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION" };
    public static final String[] phoneStatePermissions = { "android.permission.READ_PHONE_STATE" };
    public static final String[] extraPhoneStatePermissions = { "android.permission.READ_PHONE_STATE" };
    public static final String[] audioPermissions = { "android.permission.RECORD_AUDIO" };
    public static final String[] extraForegroundServicePermissions = { "android.permission.FOREGROUND_SERVICE" };
    public static final String[] cameraPermissions = { "android.permission.CAMERA" };

    /**
     * Checks if the app has permission to use the camera.
     *
     * @param fragment the Fragment requesting permissions.
     */
    public static void requestCameraPermissions(AppConfig fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, cameraPermissions)) {
            // Callback onCameraGranted
            fragment.onCameraGranted();
        } else {
            // When shouldShowRequestPermissionRationale is true, the request is handed to a CameraRequest. Calling its
            // proceed() later issues the request with code 14, so the result still ends up in
            // onRequestPermissionsResult.
            if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, cameraPermissions))
                fragment.showCameraRationale(new CameraRequest(fragment));
            else
                fragment.requestPermissions(cameraPermissions, 14);
        }
    }

    public static String[] getCameraPermissions(){
        return cameraPermissions;
    }

    /**
     * Checks if the app has permission to write to device storage.
     *
     * @param fragment the Fragment requesting permissions.
     */
    public static void requestStoragePermissions(AppConfig fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            // Callback onStorageGranted
            fragment.onStorageGranted();
        } else {
            // Same deferral as the camera flow, except that showRationale is used; StorageRequest
            // re-issues the request with code 5.
            if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions))
                fragment.showRationale(new StorageRequest(fragment));
            else
                fragment.requestPermissions(storagePermissions, 5);
        }
    }

    public static String[] getStoragePermissions(){
        return storagePermissions;
    }

    /**
     * Checks if the app has permission to write to secondary storage.
     *
     * @param fragment the Fragment requesting permissions.
     */
    public static void requestSecondaryStoragePermissions(AppConfig fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, secondaryStoragePermissions)) {
            // Callback onSecondaryStorageGranted
            fragment.onSecondaryStorageGranted();
        } else {
            // SecondaryStorageRequest re-issues the request with code 6, the same code as the
            // direct path below.
            if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, secondaryStoragePermissions))
                fragment.showRationale(new SecondaryStorageRequest(fragment));
            else
                fragment.requestPermissions(secondaryStoragePermissions, 6);
        }
    }

    public static String[] getSecondaryStoragePermissions(){
        return secondaryStoragePermissions;
    }

    /**
     * Checks if the app has permission to run a foreground service.
     *
     * @param fragment the Fragment requesting permissions.
     */
    public static void requestForegroundServicePermissions(AppConfig fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, foregroundServicePermissions)) {
            // Callback onForegroundServiceGranted
            fragment.onForegroundServiceGranted();
        } else {
            // This flow has no rationale step and always requests directly. A denial is handled by
            // case 8 of onRequestPermissionsResult.
            fragment.requestPermissions(foregroundServicePermissions, 8);
        }
    }


    /**
     * Checks if the app has permission for fine location.
     *
     * @param fragment the Fragment requesting permissions.
     */
    public static void requestLocationPermissions(AppConfig fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, locationPermissions)) {
            // Callback onLocationGranted
            fragment.onLocationGranted();
        } else {
            // No rationale step here either; case 9 chooses between onLocationDenied and
            // onLocationRationale after the result arrives.
            fragment.requestPermissions(locationPermissions, 9);
        }
    }


    /**
     * Checks if the app has permission to read the phone state.
     *
     * @param fragment the Fragment requesting permissions.
     */
    public static void requestPhoneStatePermissions(AppConfig fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, phoneStatePermissions)) {
            // Callback onPhoneStateGranted
            fragment.onPhoneStateGranted();
        } else {
            // Requested directly; case 10 handles the outcome.
            fragment.requestPermissions(phoneStatePermissions, 10);
        }
    }

    /**
     * Checks if the app has permission to record audio.
     *
     * @param fragment the Fragment requesting permissions.
     */
    public static void requestAudioPermissions(AppConfig fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, audioPermissions)) {
            // Callback onAudioGranted
            fragment.onAudioGranted();
        } else {
            // Requested directly; case 12 handles the outcome.
            fragment.requestPermissions(audioPermissions, 12);
        }
    }

    /**
     * Called with the result of a permission request
     *
     * @param fragment parent fragment
     * @param requestCode recognizes which callback to execute
     * @param grantResults results of requesting permission
     */
    public static void onRequestPermissionsResult(AppConfig fragment,
                                                  int requestCode, int[] grantResults) {
        // Each case must use the same request code that its request method and Request class pass
        // to requestPermissions: 5 storage, 6 secondary storage, 8 foreground service, 9 location,
        // 10 phone state, 12 audio, 14 camera. A result with any code not listed here matches no
        // case and triggers no callback.
        switch (requestCode) {

            case 5:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onStorageGranted();
                } else {
                    // A denial splits on shouldShowRequestPermissionRationale: false gives onStorageDenied, true gives
                    // onRationaleCancelled. Cases 6 and 7 also end in onStorageDenied, so storage
                    // denials share one callback while each has its own granted callback.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
                        fragment.onStorageDenied();
                    } else
                        fragment.onRationaleCancelled();
                }
                break;

            case 6:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onSecondaryStorageGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, secondaryStoragePermissions)) {
                        fragment.onStorageDenied();
                    } else
                        fragment.onRationaleCancelled();
                }
                break;

            case 7:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onExtraStorageGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, extraStoragePermissions)) {
                        fragment.onStorageDenied();
                    } else
                        fragment.onRationaleCancelled();
                }
                break;

            case 8:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onForegroundServiceGranted();
                } else {
                    // Unlike the storage cases, a denial here ends in onForegroundServiceRationale
                    // instead of onRationaleCancelled.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, foregroundServicePermissions)) {
                        fragment.onForegroundServiceDenied();
                    } else {
                        fragment.onForegroundServiceRationale();
                    }
                }
                break;

            case 9:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onLocationGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, locationPermissions)) {
                        fragment.onLocationDenied();
                    } else {
                        fragment.onLocationRationale();
                    }
                }
                break;

            case 10:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onPhoneStateGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, phoneStatePermissions)) {
                        fragment.onPhoneStateDenied();
                    } else {
                        fragment.onPhoneStateRationale();
                    }
                }
                break;

            case 11:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onExtraPhoneStateGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, extraPhoneStatePermissions)) {
                        fragment.onPhoneStateDenied();
                    } else {
                        fragment.onPhoneStateRationale();
                    }
                }
                break;

            case 12:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onAudioGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, audioPermissions)) {
                        fragment.onAudioDenied();
                    } else {
                        fragment.onAudioRationale();
                    }
                }
                break;

            case 13:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onExtraForegroundServiceGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, extraForegroundServicePermissions)) {
                        fragment.onForegroundServiceDenied();
                    } else {
                        fragment.onForegroundServiceRationale();
                    }
                }
                break;

            case 14:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onCameraGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, cameraPermissions)) {
                        fragment.onCameraDenied();
                    } else {
                        fragment.onCameraRationale();
                    }
                }
                break;
        }
    }

    /**
     * Permission request callback when specific permissions need to be granted by user
     */
    public static final class StorageRequest implements PermissionRequest {

        /**
         * Held weakly so a pending rationale does not keep the fragment alive. If the fragment has
         * been collected, both proceed() and cancel() return without doing anything.
         */
        public final WeakReference<AppConfig> fragmentRef;

        public StorageRequest(AppConfig target) {
            this.fragmentRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AppConfig fragment = fragmentRef.get();
            if (fragment == null) return;
            // Code 5 routes the result to the storage case of onRequestPermissionsResult. Changing
            // it here alone would send the result to a different branch.
            fragment.requestPermissions(getStoragePermissions(), 5);
        }

        @Override
        public void cancel() {
            AppConfig fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.onRationaleCancelled();
        }

    }

    /**
     * Permission request callback when specific permissions need to be granted by user
     */
    public static final class SecondaryStorageRequest implements PermissionRequest {

        public final WeakReference<AppConfig> fragmentRef;

        public SecondaryStorageRequest(AppConfig target) {
            this.fragmentRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AppConfig fragment = fragmentRef.get();
            if (fragment == null) return;
            // Code 6 must match requestSecondaryStoragePermissions and case 6 of
            // onRequestPermissionsResult.
            fragment.requestPermissions(getSecondaryStoragePermissions(), 6);
        }

        @Override
        public void cancel() {
            AppConfig fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.onRationaleCancelled();
        }

    }


    /**
     * Permission request callback when specific permissions need to be granted by user
     */
    public static final class CameraRequest implements PermissionRequest {

        public final WeakReference<AppConfig> fragmentRef;

        public CameraRequest(AppConfig target) {
            this.fragmentRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AppConfig fragment = fragmentRef.get();
            if (fragment == null) return;
            // Code 14 must match requestCameraPermissions and case 14 of
            // onRequestPermissionsResult.
            fragment.requestPermissions(getCameraPermissions(), 14);
        }

        @Override
        public void cancel() {
            AppConfig fragment = fragmentRef.get();
            if (fragment == null) return;
            // On cancel this calls onCameraRationale, not onRationaleCancelled as the storage
            // requests do.
            fragment.onCameraRationale();
        }

    }
}
