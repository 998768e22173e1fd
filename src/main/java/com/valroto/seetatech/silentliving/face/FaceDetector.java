package com.valroto.seetatech.silentliving.face;

import android.graphics.Bitmap;

import com.seeta.sdk.SeetaImageData;

/**
 * Takes camera preview frames (NV21) while FaceRecognizer.running is set and reads the face in
 * each with the SDK's recognizer (its grey plane); the first frame with a face goes to the
 * recognizer for liveness and comparison. Frames without a face are only counted, so the screen's
 * own timeout ends the check.
 */
public class FaceDetector {

    private final FaceRecognizer recognizer;
    private long frames;
    private boolean destroyed;

    FaceDetector(FaceRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    public void detect(byte[] nv21, int width, int height, int rotation) {
        if (destroyed || !FaceRecognizer.running || nv21 == null) {
            return;
        }
        frames++;
        SeetaImageData grey = new SeetaImageData(width, height, 1);
        System.arraycopy(nv21, 0, grey.data, 0, width * height);
        String face = recognizer.engine.extract(grey);
        if (face != null) {
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int y = grey.data[i] & 0xFF;
                pixels[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
            }
            recognizer.recognize(face, Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
        }
    }

    public long getFrameCount() {
        return frames;
    }

    public void destroy() {
        destroyed = true;
    }
}
