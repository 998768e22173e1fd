package com.zentaria.dallas_mo.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Holds the face-check camera preview and shows it through a circle the size of the layout.
 */
public class CircleCameraLayout extends FrameLayout {
    private final Path circle = new Path();
    private CameraPreview cameraPreview;

    public CircleCameraLayout(Context context) {
        super(context);
    }

    public CircleCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleCameraLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCameraPreview(CameraPreview cameraPreview) {
        this.cameraPreview = cameraPreview;
    }

    /** Adds the preview (centred, filling the circle), which starts the camera picture. */
    public void startView() {
        if (cameraPreview != null && cameraPreview.getParent() == null) {
            addView(cameraPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    /** Removes the preview and releases its camera. */
    public void release() {
        if (cameraPreview != null) {
            cameraPreview.releaseCamera();
            removeView(cameraPreview);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(circle);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
