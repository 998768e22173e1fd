/*
 * Opens a camera when constructed, preferring the first front-facing one and falling back to
 * camera 0. It starts the preview once the surface exists, with this view registered as the frame
 * callback. It checks at most one frame per 300 ms: the NV21 bytes become an upright bitmap, which
 * android.media.FaceDetector searches for one face. The first hit sets faceFound and hands the
 * frame to the listener. camera, cameraId and faceFound are shared between the surface callbacks
 * and the frame path. surfaceDestroyed releases the camera, and surfaceCreated reopens it if
 * needed.
 */
package com.zentaria.dallas_mo.face;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;

/**
 * Front-camera preview for the face checks. Every preview frame is turned into an upright bitmap
 * and searched for a face (android.media.FaceDetector); the first frame with a face goes to
 * OnPreviewFrameListener.onPreviewFrame and ends the search, frames without one are kept in
 * noFaceBitmap.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CameraPreview";

    public interface OnPreviewFrameListener {
        void onPreviewFrame(Bitmap bitmap);

        void startCamera();
    }

    private final Activity activity;
    private final OnPreviewFrameListener listener;
    private Camera camera;
    /**
     * -1 means no camera was chosen; displayOrientation and toBitmap read the camera info for this
     * id, so it must be set before either runs.
     */
    private int cameraId = -1;
    /**
     * Once true, onPreviewFrame ignores every frame, and nothing in this class sets it back to
     * false.
     */
    private boolean faceFound;
    /**
     * Starts at 0, so the first frame that arrives is always analysed.
     */
    private long lastAnalysed;
    /** The last analysed frame in which no face was found. */
    public Bitmap noFaceBitmap;

    public CameraPreview(Activity activity, OnPreviewFrameListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        getHolder().addCallback(this);
        // The camera is opened here, before the surface exists; if opening fails, camera stays
        // null and surfaceCreated tries again.
        openCamera();
    }

    private void openCamera() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            // Falls back to camera 0 when no front camera exists; with no cameras at all, cameraId
            // stays -1 and camera stays null.
            if (cameraId < 0 && Camera.getNumberOfCameras() > 0) {
                cameraId = 0;
            }
            if (cameraId >= 0) {
                camera = Camera.open(cameraId);
            }
        } catch (RuntimeException e) {
            // Camera.open throws RuntimeException when the camera is busy or access is denied;
            // camera is left null so callers and surfaceCreated can see the failure.
            Log.e(TAG, "cannot open camera", e);
            camera = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // After surfaceDestroyed has released the camera, a recreated surface reopens it here.
        if (camera == null) {
            openCamera();
        }
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(displayOrientation());
            // Frames only start reaching onPreviewFrame after this registration and startPreview.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "cannot start preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Combines the sensor mounting angle with the screen rotation; for a front camera the sum is
     * negated to offset the mirror. For example, front sensor 270 with rotation 0 gives (360 -
     * 270) % 360 = 90, and back sensor 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0.
     */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        long now = System.currentTimeMillis();
        // Throttles the analysis: at 30 fps, about one frame in ten passes the 300 ms gap.
        if (faceFound || data == null || now - lastAnalysed < 300) {
            return;
        }
        // The time is stamped before conversion, so a frame that fails to convert still counts
        // toward the 300 ms gap.
        lastAnalysed = now;
        Bitmap frame = toBitmap(data, cam);
        if (frame == null) {
            return;
        }
        // FaceDetector only accepts RGB_565 bitmaps, so a copy is searched while the original
        // frame is kept for the listener.
        Bitmap rgb565 = frame.copy(Bitmap.Config.RGB_565, false);
        // FaceDetector needs an even width.
        if (rgb565.getWidth() % 2 != 0) {
            // Drops the rightmost column, e.g. width 481 becomes 480; the height is unchanged.
            rgb565 = Bitmap.createBitmap(rgb565, 0, 0, rgb565.getWidth() - 1, rgb565.getHeight());
        }
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        int found = new FaceDetector(rgb565.getWidth(), rgb565.getHeight(), 1).findFaces(rgb565, faces);
        if (found > 0) {
            faceFound = true;
            // The listener gets the full, uncropped frame rather than the RGB_565 copy.
            listener.onPreviewFrame(frame);
        } else {
            // Overwritten on every analysed frame without a face, so it holds only the most recent
            // one.
            noFaceBitmap = frame;
        }
    }

    /**
     * Turns NV21 preview bytes into JPEG at quality 90 and decodes that, then rotates by the
     * sensor orientation, flipping front-camera frames left-to-right. A 640x480 preview on a
     * sensor mounted at 270 comes out 480x640.
     */
    private Bitmap toBitmap(byte[] nv21, Camera cam) {
        try {
            // getParameters throws RuntimeException if the camera was released; the catch below
            // turns that into null, which onPreviewFrame skips.
            Camera.Size size = cam.getParameters().getPreviewSize();
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, size.width, size.height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out);
            byte[] jpeg = out.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (bitmap == null) {
                return null;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            Matrix matrix = new Matrix();
            matrix.postRotate(info.orientation);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                matrix.postScale(-1, 1);
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            try {
                // The callback is cleared before stopping, so no frame arrives for a released
                // camera. Exceptions from these two calls are ignored so that release still runs.
                // Later calls do nothing because camera is then null.
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }
}
