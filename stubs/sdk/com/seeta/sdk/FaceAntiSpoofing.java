// Stand-in for the SeetaFace6 SDK (com.seeta.sdk, native, not served by any registry): the anti-spoofing (liveness) module.
// On this host a face is a QR code in the picture (see FaceRecognizer); predict() judges the picture itself: FUZZY when
// it is too blurred or flat to tell (no step between neighbouring pixels reaches SHARP_STEP of 255), else REAL. A
// still picture held up to the camera can't be told from a face here, so SPOOF is not reported.
package com.seeta.sdk;

public class FaceAntiSpoofing {
    public enum Status {
        REAL, SPOOF, FUZZY, DETECTING
    }

    /** The least step of grey between two neighbouring pixels that counts as a sharp edge. */
    static final int SHARP_STEP = 64;

    /** The liveness of the face in the image (grey, 1 channel, or BGR, 3 channels). */
    public Status predict(SeetaImageData image) {
        int sharpest = 0;
        for (int y = 0; y < image.height; y++) {
            for (int x = 1; x < image.width; x++) {
                sharpest = Math.max(sharpest, Math.abs(grey(image, y * image.width + x) - grey(image, y * image.width + x - 1)));
            }
        }
        return sharpest >= SHARP_STEP ? Status.REAL : Status.FUZZY;
    }

    private static int grey(SeetaImageData image, int i) {
        if (image.channels == 1) {
            return image.data[i] & 0xFF;
        }
        return ((image.data[i * 3 + 2] & 0xFF) * 299 + (image.data[i * 3 + 1] & 0xFF) * 587 + (image.data[i * 3] & 0xFF) * 114) / 1000;
    }
}
