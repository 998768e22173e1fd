/*
 * Serves an HTML file input in a WebView. From the accept type and the capture hint it builds
 * gallery, camera, camcorder, sound recorder or generic content intents, launches them with
 * request code 4, and returns the chosen Uri to the page. startFileChooser stores the Uri[]
 * callback and opens the chooser; the host must then pass the result code and intent to
 * onActivityResult, which answers uploadCallback when it is set and otherwise uploadCallbacks.
 * createImageCaptureIntent records cameraImagePath, which is read when the camera returns no
 * intent.
 */
package app.web.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.prefs.AppPrefs;

import java.io.File;

/**
 * This helper class provides a facility to "choose" a file (upload
 * a file from the device's storage) via <input type="file">
 */
public class FileChooser {

    /**
     * Must be an Activity when no fragment is given, because ActivityProvider casts it.
     */
    public Context context;

    /**
     * Single-Uri callback. Whenever it is non-null it is answered in place of uploadCallbacks, and
     * startFileChooser returns at once.
     */
    public ValueCallback<Uri> uploadCallback;

    /**
     * Set by startFileChooser; it receives null or an array holding one Uri.
     */
    public ValueCallback<Uri[]> uploadCallbacks;

    /**
     * Set when launchIntent fell back to the generic chooser; a cancelled result while it is set
     * delivers null and clears it.
     */
    public boolean pendingCapture;

    /**
     * Path of the JPEG the camera is asked to write; openFileChooser resets it and only
     * createImageCaptureIntent sets it.
     */
    public String cameraImagePath;

    public ActivityProvider activityProvider;

    /**
     * When present, intents start from the fragment, so the fragment receives the result.
     */
    public Fragment fragment;

    public class ActivityProvider {
        public Activity getActivity() {
            return (Activity) context;
        }
    }

    public FileChooser(Context context) {
        this.context = context;
        activityProvider = new ActivityProvider();
    }

    public FileChooser(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        activityProvider = new ActivityProvider();
    }

    /**
     * Returns without launching while uploadCallback is set.
     */
    public void startFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType, String capture) {
        if (uploadCallback != null) {
            return;
        }
        uploadCallbacks = filePathCallback;
        openFileChooser(acceptType, capture);
    }

    /**
     * Expects the result of the request-code-4 launch. Each path below answers one callback, with
     * null standing for nothing chosen.
     */
    public void onActivityResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_CANCELED && pendingCapture) {
            pendingCapture = false;
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
            } else {
                uploadCallbacks.onReceiveValue(null);
            }
            return;
        }
        Uri result = null;
        // A data Uri is taken only from a RESULT_OK intent.
        if (intent != null && resultCode == Activity.RESULT_OK) {
            result = intent.getData();
        }
        // The camera writes to EXTRA_OUTPUT and returns no intent. The file at cameraImagePath is
        // used only if it exists; otherwise null is delivered.
        if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
            // If the camera picture was taken, then the intent will be null
            File cameraFile = new File(cameraImagePath);
            if (cameraFile.exists()) {
                result = Uri.fromFile(cameraFile);
                // Inform MediaScanner about the new image
                activityProvider.getActivity().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
            }
        } else if (result == null && intent == null && resultCode != Activity.RESULT_OK) {
            // Not OK and no intent means nothing was chosen.
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
            } else {
                uploadCallbacks.onReceiveValue(null);
            }
            return;
        }

        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(result);
        } else {
            // A single result is wrapped as a one-element array, and null stays null.
            uploadCallbacks.onReceiveValue(result == null ? null : new Uri[]{result});
        }
        pendingCapture = false;
    }

    /**
     * Open the chooser dialog and prompt user for file.
     */
    public final void openFileChooser(String acceptType, String capture) {
        String[] acceptTypes = acceptType.split(";");
        String mimeType = acceptTypes[0];

        String captureType = "filesystem";
        // A non-empty capture argument overrides the default "filesystem".
        if (capture.length() > 0) {
            captureType = capture;
        }
        if (capture.equals("filesystem")) {
            for (String acceptedType : acceptTypes) {
                String[] split = acceptedType.split("=");
                if (split.length == 2) {
                    if ("capture".equals(split[0])) {
                        captureType = split[1];
                    }
                }
            }
        }
        // Cleared so that only an image capture intent built during this call leaves a path for
        // onActivityResult.
        cameraImagePath = null;
        if (mimeType.equals("image/*")) {
            if (captureType.equals("gallery")) { // 图库
                launchIntent(createGalleryIntent());
            } else if (captureType.equals("camera")) { // 相机
                launchIntent(createImageCaptureIntent());
            } else if (acceptType.equals("image/*")) { // 图库+相机
                // When AppPrefs.isFake() is true, the chooser also lists the camera next to the
                // gallery.
                if (AppPrefs.isFake()) {
                    Intent intentQ = createChooserIntent(createImageCaptureIntent(),
                            createGalleryIntent());
                    intentQ.putExtra(Intent.EXTRA_INTENT, createContentIntent("image/*"));
                    launchIntent(intentQ);
                } else {
                    Intent intentQ = createChooserIntent(createGalleryIntent());
                    intentQ.putExtra(Intent.EXTRA_INTENT, createContentIntent("image/*"));
                    launchIntent(intentQ);
                }
            } else {
                // Other image accept lists offer the camera, with any image content as the main
                // target.
                Intent intentQ = createChooserIntent(createImageCaptureIntent());
                intentQ.putExtra(Intent.EXTRA_INTENT, createContentIntent("image/*"));
                launchIntent(intentQ);
            }
        } else if (mimeType.equals("video/*")) {
            if (captureType.equals("camcorder")) {
                launchIntent(createVideoCaptureIntent());
            } else {
                Intent intentQ = createChooserIntent(createVideoCaptureIntent());
                intentQ.putExtra(Intent.EXTRA_INTENT, createContentIntent("video/*"));
                launchIntent(intentQ);
            }
        } else if (mimeType.equals("audio/*")) {
            if (captureType.equals("microphone")) {
                launchIntent(createAudioCaptureIntent());
            } else {
                Intent intentQ = createChooserIntent(createAudioCaptureIntent());
                intentQ.putExtra(Intent.EXTRA_INTENT, createContentIntent("audio/*"));
                launchIntent(intentQ);
            }
        } else {
            // Any other type gets the generic chooser.
            launchIntent(createFileChooserIntent());
        }
    }

    public final Intent createContentIntent(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType);
        return intent;
    }

    /**
     * Creates the chooser intent.
     */
    public final Intent createChooserIntent(Intent... intents) {
        // EXTRA_INITIAL_INTENTS lists extra options. Callers add EXTRA_INTENT afterwards as the
        // main target.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
        return chooser;
    }

    /**
     * Creates a file browser intent.
     */
    public final Intent createFileChooserIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        // Building the image capture option here also sets cameraImagePath.
        Intent chooser = createChooserIntent(createGalleryIntent(),
                createImageCaptureIntent(), createVideoCaptureIntent(),
                createAudioCaptureIntent());

        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        return chooser;
    }

    public final Intent createGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    public final Intent createAudioCaptureIntent() {
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        return intent;
    }

    public final Intent createVideoCaptureIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        return takeVideoIntent;
    }

    /**
     * Each call creates a new path under DCIM/browser-photos named by the current milliseconds,
     * creates the folder if it is missing, and gives the camera a FileProvider Uri for it. The
     * path is stored as a side effect.
     */
    public final Intent createImageCaptureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() +
            File.separator + "browser-photos");
        if (!cameraDataDir.exists()) {
            cameraDataDir.mkdirs();
        }
        cameraImagePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.example.iportal.camera.fileprovider", new File(cameraImagePath)));
        return takePictureIntent;
    }

    /**
     * Starts from the fragment if there is one, otherwise from the context as an Activity. If no
     * app handles the intent, it retries with the generic chooser and sets pendingCapture; if that
     * also fails it shows an upload-failed toast.
     */
    public final void launchIntent(Intent intent) {
        if (fragment != null) {
            try {
                fragment.startActivityForResult(intent, 4);
            } catch (ActivityNotFoundException ex) {
                try {
                    pendingCapture = true;
                    Intent intentQ = createFileChooserIntent();
                    fragment.startActivityForResult(intentQ, 4);
                } catch (ActivityNotFoundException ex2) {
                    Toast.makeText(activityProvider.getActivity(), "上传失败",
                        Toast.LENGTH_LONG).show();
                }
            }
        } else {
            try {
                activityProvider.getActivity().startActivityForResult(intent,
                    4);
            } catch (ActivityNotFoundException ex) {
                try {
                    pendingCapture = true;
                    Intent intentQ = createFileChooserIntent();
                    activityProvider.getActivity().startActivityForResult(intentQ,
                        4);
                } catch (ActivityNotFoundException ex2) {
                    Toast.makeText(activityProvider.getActivity(), "上传失败",
                        Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
