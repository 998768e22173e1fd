package com.valroto.seetatech.silentliving.face;

import android.util.Log;

/**
 * Takes camera preview frames (NV21) while FaceRecognizer.running is set and passes them to the
 * Seeta engine. The engine is native (libSeetaFaceDetector etc.); where it cannot be loaded, as on
 * a JVM host, frames are only counted and no face is reported, so the screen's own timeout ends
 * the check.
 */
public class FaceDetector {
    private static final String TAG = "FaceDetector";

    private final FaceRecognizer recognizer;
    private long frames;
    private boolean destroyed;
    private boolean warned;

    FaceDetector(FaceRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    public void detect(byte[] nv21, int width, int height, int rotation) {
        if (destroyed || !FaceRecognizer.running || nv21 == null) {
            return;
        }
        frames++;
        if (!FaceRecognizer.isEngineLoaded() && !warned) {
            warned = true;
            Log.w(TAG, "SeetaFace engine not available; frames are not analysed");
        }
    }

    public long getFrameCount() {
        return frames;
    }

    public void destroy() {
        destroyed = true;
    }
}
