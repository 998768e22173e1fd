package com.zentaria.dallas_core.activites.imgcrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zentaria.dallas_core.activites.imgcrop.core.IMGMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The canvas of the image editor: shows the image fitted to the view. In DOODLE mode the finger
 * draws strokes in the pen colour, in MOSAIC mode it paints the pixelated image; texts are laid
 * over the image; undo removes the last stroke or text. In CLIP mode a frame is shown whose nearest
 * corner follows the finger; doClip crops the image to it, rotate turns the image a quarter turn,
 * resetClip and cancelClip return to the image as it was when CLIP mode began.
 * Strokes, texts and the frame are kept in image coordinates; saveBitmap renders them at the image's size.
 */
public class IMGView extends View {
    private static final int MOSAIC_BLOCK = 16;

    private Bitmap image;
    private Bitmap mosaic;
    private Bitmap beforeClip;
    private IMGMode mode = IMGMode.NONE;
    private int penColor = Color.RED;
    private final Matrix imageMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint();
    /** Strokes (Path) and texts (Text) in the order they were added, for undo. */
    private final List<Object> items = new ArrayList<>();
    private final List<Paint> itemPaints = new ArrayList<>();
    private Path current;
    private final RectF clip = new RectF();

    private static final class Text {
        final String text;
        final float x;
        final float y;

        Text(String text, float x, float y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }
    }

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
        image = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mosaic = null;
        items.clear();
        itemPaints.clear();
        clip.set(0, 0, image.getWidth(), image.getHeight());
        updateMatrix();
        invalidate();
    }

    public IMGMode getMode() {
        return mode;
    }

    /** Entering CLIP flattens the strokes and texts into the image and frames the whole image. */
    public void setMode(IMGMode mode) {
        IMGMode next = mode == null ? IMGMode.NONE : mode;
        if (next == IMGMode.CLIP && this.mode != IMGMode.CLIP && image != null) {
            setImageBitmap(saveBitmap());
            beforeClip = image.copy(Bitmap.Config.ARGB_8888, true);
        }
        this.mode = next;
        invalidate();
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public boolean undo() {
        if (items.isEmpty()) {
            return false;
        }
        items.remove(items.size() - 1);
        itemPaints.remove(itemPaints.size() - 1);
        invalidate();
        return true;
    }

    /** Lays the text over the middle of the image. */
    public void addText(String text, int color) {
        if (image == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.max(12, Math.min(image.getWidth(), image.getHeight()) / 8f));
        items.add(new Text(text, image.getWidth() / 2f, image.getHeight() / 2f));
        itemPaints.add(paint);
        invalidate();
    }

    /** The clip frame, in image pixels. */
    public RectF getClipRect() {
        return new RectF(clip);
    }

    /** Crops the image to the frame and leaves CLIP mode. */
    public void doClip() {
        if (image == null || mode != IMGMode.CLIP) {
            return;
        }
        int left = Math.round(clip.left), top = Math.round(clip.top);
        int width = Math.max(1, Math.round(clip.right) - left), height = Math.max(1, Math.round(clip.bottom) - top);
        setImageBitmap(Bitmap.createBitmap(image, left, top, width, height));
        mode = IMGMode.NONE;
    }

    /** Turns the image a quarter turn clockwise; the frame covers the whole turned image. */
    public void rotate() {
        if (image == null) {
            return;
        }
        Matrix turn = new Matrix();
        turn.postRotate(90);
        Bitmap base = mode == IMGMode.CLIP ? image : saveBitmap();
        setImageBitmap(Bitmap.createBitmap(base, 0, 0, base.getWidth(), base.getHeight(), turn, true));
    }

    /** Back to the image as it was when CLIP mode began, framed whole. */
    public void resetClip() {
        if (beforeClip != null) {
            setImageBitmap(beforeClip.copy(Bitmap.Config.ARGB_8888, true));
        }
    }

    /** Drops the clip changes and leaves CLIP mode. */
    public void cancelClip() {
        resetClip();
        mode = IMGMode.NONE;
    }

    /** The image with its strokes and texts, at the image's own size. */
    public Bitmap saveBitmap() {
        Bitmap out = image.copy(Bitmap.Config.ARGB_8888, true);
        drawItems(new Canvas(out));
        return out;
    }

    private void drawItems(Canvas canvas) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof Path) {
                canvas.drawPath((Path) item, itemPaints.get(i));
            } else {
                Text text = (Text) item;
                canvas.drawText(text.text, text.x, text.y, itemPaints.get(i));
            }
        }
    }

    /** The image scaled down to blocks and back up, as the mosaic brush's paint. */
    private Bitmap mosaic() {
        if (mosaic == null) {
            Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / MOSAIC_BLOCK),
                    Math.max(1, image.getHeight() / MOSAIC_BLOCK), false);
            mosaic = Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), false);
        }
        return mosaic;
    }

    private void updateMatrix() {
        imageMatrix.reset();
        if (image != null && getWidth() > 0 && getHeight() > 0) {
            imageMatrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        imageMatrix.invert(inverse);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        canvas.save();
        canvas.concat(imageMatrix);
        canvas.drawBitmap(image, 0, 0, bitmapPaint);
        drawItems(canvas);
        if (mode == IMGMode.CLIP) {
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
            framePaint.setStrokeWidth(2 / Math.max(0.01f, imageMatrix.mapRadius(1)));
            canvas.drawRect(clip, framePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null || mode == IMGMode.NONE) {
            return super.onTouchEvent(event);
        }
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        float x = Math.max(0, Math.min(image.getWidth(), point[0]));
        float y = Math.max(0, Math.min(image.getHeight(), point[1]));
        if (mode == IMGMode.CLIP) {
            // the nearest corner follows the finger; the frame keeps at least one pixel
            boolean left = Math.abs(x - clip.left) < Math.abs(x - clip.right);
            boolean top = Math.abs(y - clip.top) < Math.abs(y - clip.bottom);
            if (left) {
                clip.left = Math.min(x, clip.right - 1);
            } else {
                clip.right = Math.max(x, clip.left + 1);
            }
            if (top) {
                clip.top = Math.min(y, clip.bottom - 1);
            } else {
                clip.bottom = Math.max(y, clip.top + 1);
            }
            invalidate();
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(x, y);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                float scale = Math.max(0.01f, imageMatrix.mapRadius(1));
                if (mode == IMGMode.MOSAIC) {
                    paint.setShader(new BitmapShader(mosaic(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    paint.setStrokeWidth(48 / scale);
                } else {
                    paint.setColor(penColor);
                    paint.setStrokeWidth(12 / scale);
                }
                items.add(current);
                itemPaints.add(paint);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(x, y);
                    invalidate();
                }
                return true;
            default:
                if (current != null) {
                    current.lineTo(x, y);
                }
                current = null;
                invalidate();
                return true;
        }
    }
}
