// Stand-in for the face.kit camera/recognition wrapper of the SeetaFace SDK (native, not served by any registry).
// Receives the camera preview frames (NV21, as a Camera.PreviewCallback) and camera errors.
package face.kit.lib.core.camera;

import android.hardware.Camera;

public interface CameraCallback extends Camera.PreviewCallback {
    @Override
    void onPreviewFrame(byte[] data, Camera camera);

    void onError(int error);
}
