/*
 * Interface for receiving the bitmap produced when a capture finishes.
 */
package com.zentaria.dallas_mo.face;

import android.graphics.Bitmap;

public interface CameraListener {

    // 照相结束拿到相应的图片数据
    void onCaptured(Bitmap bitmap);

}
