// Stand-in for the face.kit camera/recognition wrapper of the SeetaFace SDK (native, not served by any registry).
// Takes preview frames while FaceRecognizer.recognizing is set. Detection needs the native Seeta
// engine, which is not on this host, so frames are counted and no face is ever reported; callers
// then run into their own timeout.
package face.kit.lib.core.recognition;

public class FaceDetector {
    private final FaceListener listener;
    private long frames;
    private boolean destroyed;

    public FaceDetector(FaceListener listener) {
        this.listener = listener;
    }

    public void detect(byte[] nv21, int width, int height, int rotation) {
        if (destroyed || !FaceRecognizer.recognizing || nv21 == null) {
            return;
        }
        frames++;
    }

    public long getFrameCount() {
        return frames;
    }

    public void destroy() {
        destroyed = true;
    }
}
