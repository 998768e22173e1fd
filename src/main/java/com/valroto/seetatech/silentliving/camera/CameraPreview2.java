/*
 * Shows a camera preview on a TextureView and forwards each preview frame to a stored
 * CameraCallback. When the surface texture becomes available, it picks the front camera if
 * SpoofState.enabled is set and the back camera otherwise, opens the first camera facing that way,
 * and sets a 90-degree display orientation. It then starts a 640x480 preview when that size is
 * supported. The callback is attached at setup and on each startPreview, and stopPreview detaches
 * it. The camera is released when the surface is destroyed or releaseCamera is called; open and
 * setup failures reach the callback as codes 1002 and 1001.
 */
package com.valroto.seetatech.silentliving.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;

import com.valroto.seetatech.silentliving.mvp.exceptions.CameraUnavailableException;

import face.kit.lib.core.camera.CameraCallback;

import app.face.util.CameraSizePicker;
import app.face.util.SpoofState;

import java.util.List;

@SuppressWarnings("deprecation")
public class CameraPreview2 extends TextureView implements TextureView.SurfaceTextureListener {


    /**
     * The open camera, or null before the surface is available and after releaseCamera; the
     * preview methods check it before use.
     */
    public Camera camera;
    /**
     * Size chosen by setupPreview; null until then.
     */
    public Camera.Size previewSize;
    public Camera.CameraInfo cameraInfo;
    public Context context;
    //预览宽高
    public int cusWidth, cusHeight;
    /**
     * Display orientation in degrees last passed to setCamera; 90 as called from
     * onSurfaceTextureAvailable.
     */
    public int orientation;
    public CameraCallback previewCallback;
    /**
     * Static, so the facing choice is shared by every instance; onSurfaceTextureAvailable
     * overwrites it from SpoofState.enabled each time it runs.
     */
    public static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;


    public CameraPreview2(Context context) {
        this(context, null);
        this.context = context;

    }

    public CameraPreview2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreview2(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CameraPreview2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // Registers itself, so the surface callbacks below drive opening and releasing the camera.
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            if (SpoofState.enabled) {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Scans camera indices in order and opens the first one whose facing matches. For
            // example, with a back camera at 0, a front camera at 1 and liveness on, index 0 fails
            // the match and index 1 opens. Reaching the last index with no match throws, which is
            // reported as 1002. With zero cameras the loop never runs and no error is reported.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);

                if (cameraInfo.facing == cameraFacing) {
                    camera = Camera.open(i);
                    // The display orientation is set to a fixed 90 degrees.
                    setCamera(camera, cameraInfo, 90);
                    setupPreview(surface);
                    break;
                }
                if (i == Camera.getNumberOfCameras() - 1) {
                    throw new CameraUnavailableException("CameraUnavailableException");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (previewCallback != null)
                previewCallback.onError(1002);
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells TextureView that it may release the SurfaceTexture, since the
        // camera has stopped drawing to it.
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public final void openCamera() throws CameraUnavailableException {
        // Throws when the device reports no cameras, and wraps any failure from Camera.open in
        // CameraUnavailableException.
        if (Camera.getNumberOfCameras() <= 0) {
            throw new CameraUnavailableException();
        }
        try {
            camera = Camera.open(cameraFacing);
        } catch (Exception e) {
            throw new CameraUnavailableException(e);
        }
    }

    public void stopPreview() {
        if (camera != null) {
            // With the callback detached, frames stop reaching the detector until startPreview
            // reattaches it.
            camera.stopPreview();
            camera.setPreviewCallback(null);
        }

    }

    public void startPreview() {
        try {
            // Does nothing until the camera is open; errors from starting the preview are
            // swallowed.
            if (camera != null) {
                camera.startPreview();
                //保留接收数组
                if (previewCallback != null)
                    camera.setPreviewCallback(previewCallback);
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Stores the camera and its info, which setupPreview requires to be non-null, and applies the
     * display rotation.
     */
    public final void setCamera(Camera camera, Camera.CameraInfo cameraInfo, int displayOrientation) {
        this.camera = camera;
        this.cameraInfo = cameraInfo;
        this.camera.setDisplayOrientation(displayOrientation);
        orientation = displayOrientation;
    }

    public final void setupPreview(SurfaceTexture surface) {
        // Does nothing unless setCamera has run. The texture is bound before sizes are queried and
        // the preview is started.
        if (camera != null && cameraInfo != null) {
            try {
                camera.setPreviewTexture(surface);
                // Defaults to the last supported size and switches to an exact 640x480 if that is
                // listed. For example, sizes 1280x720, 640x480, 320x240 give 640x480; without
                // 640x480, the result is 320x240.
                List<Camera.Size> textureSizes = camera.getParameters().getSupportedPreviewSizes();
                Camera.Size previewSize = textureSizes.get(textureSizes.size() - 1);
                Camera.Size[] textureSizesA = textureSizes.toArray(new Camera.Size[0]);
                for (Camera.Size previewSizeInList : textureSizesA) {
                    if (previewSizeInList.width == 640 && previewSizeInList.height == 480) {
                        previewSize = previewSizeInList;
                        break;
                    }
                }
                Log.i("CameraPreview", "Preview size is w:" + previewSize.width + " h:" + previewSize.height);

                //设置预览分辨率
                Camera.Parameters param;
                param = camera.getParameters();
                // Stores the chosen preview size that is set on the camera.
                this.previewSize = previewSize;
                // The size is set on the parameters before startPreview, so frames arrive at that
                // resolution.
                param.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(param);
                camera.startPreview();
                Log.i("CameraPreview", "Camera preview started.");

                // Frames reach the callback only if one was stored before the surface became
                // available; otherwise the next startPreview attaches it.
                if (previewCallback != null) camera.setPreviewCallback(previewCallback);
            } catch (Exception e) {
                Log.i("CameraPreview", "Error setting camera preview: " + e.getMessage());
                // Any failure during setup is reported to the callback as 1001.
                if (previewCallback != null)
                    previewCallback.onError(1001);
            }
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            // Nulling the field makes repeated calls harmless, since both
            // onSurfaceTextureDestroyed and the activity's onDestroy call this method.
            camera = null;
        }
    }

    public void setCameraCallbacks(CameraCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * 旋转角度
     */
    public int getCameraRotation() {
        return orientation;
    }

    public Camera.Size getCameraSize() {
        // Computes a size from the supported list and the screen's pixel dimensions without
        // applying it to the camera; returns null while no camera is open.
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            return CameraSizePicker.getOptimalSize(true, displayMetrics.widthPixels, displayMetrics.heightPixels, params.getSupportedPreviewSizes());
        }
        return null;
    }

    public int getCusHeight() {
        return cusHeight;
    }

    public int getCusWidth() {
        return cusWidth;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

}
