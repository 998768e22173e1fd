// Stand-in for the face.kit camera/recognition wrapper of the SeetaFace SDK (native, not served by any registry).
// Results of detection, recognition and liveness.
package face.kit.lib.core.recognition;

import android.graphics.Bitmap;

import com.seeta.sdk.FaceAntiSpoofing;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

public interface FaceListener {
    void setFaceDetector(FaceDetector faceDetector);

    void onRecognized(String personName, float similarity, Bitmap face);

    void onSpoofResult(FaceAntiSpoofing.Status status, Mat mat, Rect rect);
}
