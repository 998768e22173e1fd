/*
 * Holds anti-spoofing results and a detection counter as shared static state. reset clears only
 * the counter and leaves the status and bitmaps untouched.
 */
package app.face.util;

import android.graphics.Bitmap;

import com.seeta.sdk.FaceAntiSpoofing;

public class SpoofState {
    public static FaceAntiSpoofing.Status status;
    public static Bitmap faceBitmap;
    public static Bitmap cropBitmap;
    public static int detectCount = 0;

    public static boolean enabled = true;

    public static void reset() {
        detectCount = 0;
    }
}
