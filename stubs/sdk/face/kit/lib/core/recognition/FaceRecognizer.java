// Stand-in for the face.kit camera/recognition wrapper of the SeetaFace SDK (native, not served by any registry).
// Owns the detector and hands it to the listener on start(); recognizing gates frame handling.
package face.kit.lib.core.recognition;

public class FaceRecognizer {
    public static volatile boolean recognizing = false;

    private final FaceListener listener;
    private FaceDetector detector;

    public FaceRecognizer(FaceListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (detector == null) {
            detector = new FaceDetector(listener);
            listener.setFaceDetector(detector);
        }
    }

    public void resume() {
        recognizing = true;
    }

    public void destroy() {
        recognizing = false;
        if (detector != null) {
            detector.destroy();
            detector = null;
        }
    }
}
