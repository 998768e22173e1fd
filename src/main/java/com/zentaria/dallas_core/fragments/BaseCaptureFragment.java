package com.zentaria.dallas_core.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.google.zxing.Result;

import app.core.common.scan.camera.SupportHelper;

/**
 * The base of the QR/barcode scan screens: the camera manager the preview and the decode thread
 * share, and what the decoder calls back (the handler to post to, the crop frame, the result).
 */
public abstract class BaseCaptureFragment extends DallasFragment {

    private SupportHelper cameraManager;

    /** The handler of the decode loop (CaptureActivityHandler), or null while stopped. */
    public abstract Handler getHandler();

    /** The scan frame, in preview coordinates, the decoder reads. */
    public abstract Rect getCropRect();

    /** A code was decoded. */
    public abstract void handleDecode(Result rawResult, Bundle bundle);

    public SupportHelper getCameraManager() {
        if (cameraManager == null) {
            cameraManager = new SupportHelper(getContext().getApplicationContext());
        }
        return cameraManager;
    }
}
