package com.valroto.seetatech.silentliving.face;

import android.graphics.Bitmap;

import com.seeta.sdk.FaceAntiSpoofing;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * Results of the face module: the detector is ready, the liveness state of the face in view, and
 * the reference photo the face matched (with its similarity).
 */
public interface FaceListener {
    void onDetectorReady(FaceDetector detector);

    void onLivenessResult(FaceAntiSpoofing.Status status, Mat rgb, Rect face);

    void onRecognized(String photoDescription, float score, Bitmap bmp);
}
