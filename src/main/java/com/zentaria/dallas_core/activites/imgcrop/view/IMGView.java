package com.zentaria.dallas_core.activites.imgcrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zentaria.dallas_core.activites.imgcrop.core.IMGMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The canvas of the image editor: shows the image fitted to the view and, in DOODLE mode, draws
 * the finger's strokes in the pen colour (MOSAIC mode draws wide grey strokes); undo removes the
 * last stroke.
 */
public class IMGView extends View {
    private Bitmap image;
    private IMGMode mode = IMGMode.NONE;
    private int penColor = Color.RED;
    private final Matrix imageMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> pathPaints = new ArrayList<>();
    private Path current;

    public IMGView(Context context) {
        super(context);
    }

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        paths.clear();
        pathPaints.clear();
        updateMatrix();
        invalidate();
    }

    public IMGMode getMode() {
        return mode;
    }

    public void setMode(IMGMode mode) {
        this.mode = mode == null ? IMGMode.NONE : mode;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public boolean undo() {
        if (paths.isEmpty()) {
            return false;
        }
        paths.remove(paths.size() - 1);
        pathPaints.remove(pathPaints.size() - 1);
        invalidate();
        return true;
    }

    private void updateMatrix() {
        imageMatrix.reset();
        if (image != null && getWidth() > 0 && getHeight() > 0) {
            imageMatrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            canvas.drawBitmap(image, imageMatrix, bitmapPaint);
        }
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), pathPaints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode != IMGMode.DOODLE && mode != IMGMode.MOSAIC) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(event.getX(), event.getY());
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(mode == IMGMode.MOSAIC ? Color.GRAY : penColor);
                paint.setStrokeWidth(mode == IMGMode.MOSAIC ? 48 : 12);
                paths.add(current);
                pathPaints.add(paint);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(event.getX(), event.getY());
                    invalidate();
                }
                return true;
            default:
                current = null;
                return true;
        }
    }
}
