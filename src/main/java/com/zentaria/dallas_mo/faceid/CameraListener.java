/*
 * Callback interface through which an implementer receives a captured Bitmap.
 */
package com.zentaria.dallas_mo.faceid;

import android.graphics.Bitmap;

/**
 * 自定义的接口
 */
public interface CameraListener {
    void onCaptured(Bitmap bitmap);
}
