/*
 * Draws a QR scan overlay: a translucent cover around a rectangle, a white outline, gray frame
 * lines, and thick corner marks that turn green while the static bFocused is true. onMeasure works
 * out all the geometry from the spec sizes and middleHeight, and onDraw only reads it.
 * setMiddleHeight therefore takes effect at the next measure. getScanImageRect and
 * getScanLandImageRect scale the scan rectangle into portrait or landscape camera-frame
 * coordinates.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zentaria.dallas_core.R;

/**
 * 二维码扫描界面
 */
public class RectScanView extends View {
    /** The camera reports focus; the frame corners turn green while focused. */
    public static boolean bFocused = false;


    /**
     * 扫描区域和矩形边框
     */
    public Paint borderPaint;

    /**
     * 背景包围层
     */
    public Paint coverPaint;

    /**
     * 矩形边框四条横线
     */
    public Paint linePaint;

    /**
     * 矩形边框四个角加粗
     */
    public Paint cornerPaint;

    // 扫描区域边距
    public int margin;
    // 视图宽度
    public int width;
    // 扫描区域中间部分推荐高度
    public int middleHeight;
    // 扫描区域距顶部距离
    public int top;
    // 视图高度
    public int height;
    // 扫描区域
    public Rect scanRect;

    /**
     * The four cover bands around scanRect. They stay empty until the first onMeasure.
     */
    public Rect topRect = new Rect();
    public Rect bottomRect = new Rect();
    public Rect rightRect = new Rect();
    public Rect leftRect = new Rect();

    public RectScanView(Context context) {
        this(context, null);
    }

    public RectScanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Created here so that getMiddleBottom and onDraw have a non-null rectangle before the
        // first measure.
        scanRect = new Rect();
        initPaints(context);
    }

    public final void initPaints(Context context) {
        int borderColor = context.getResources().getColor(R.color.cover_color);
        // 背景包围层
        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverPaint.setColor(borderColor);
        // setARGB replaces the resource colour set just above, so the cover is drawn at alpha 128
        // with RGB 30,30,30.
        coverPaint.setARGB(128, 30, 30, 30);
        // 扫描区域和矩形边框
        borderPaint = new Paint();
        //强制抗据齿
        borderPaint.setAntiAlias(true);
        //防抖动
        borderPaint.setDither(true);
        borderPaint.setColor(Color.WHITE);
        //设置画笔宽度
        borderPaint.setStrokeWidth(0.8f);
        //空心
        borderPaint.setStyle(Paint.Style.STROKE);

        // 扫描框线
        linePaint = new Paint();
        //强制抗据齿
        linePaint.setAntiAlias(true);
        //防抖动
        linePaint.setDither(true);
        linePaint.setColor(Color.LTGRAY);
        //设置画笔宽度
        linePaint.setStrokeWidth(1.0f);
        //实心
        linePaint.setStyle(Paint.Style.FILL);

        // 扫描框四角
        cornerPaint = new Paint();
        //强制抗据齿
        cornerPaint.setAntiAlias(true);
        //防抖动
        cornerPaint.setDither(true);
        //蓝色画笔
        cornerPaint.setColor(Color.BLUE);
        //设置画笔宽度
        cornerPaint.setStrokeWidth(6);
        //实心
        cornerPaint.setStyle(Paint.Style.FILL);

    }

    /**
     * Bottom edge of the scan area in view coordinates, or 0 before the first measure.
     */
    public int getMiddleBottom() {
        return scanRect.bottom;
    }

    public int getMiddleHeight() {
        return middleHeight;
    }

    /**
     * For a width of 800: margin = 100, which gives 800 - 200 = 600.
     */
    public int getRecWidth() {
        return width - margin * 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制区域外的背景层
        canvas.drawRect(leftRect, coverPaint);
        canvas.drawRect(topRect, coverPaint);
        canvas.drawRect(rightRect, coverPaint);
        canvas.drawRect(bottomRect, coverPaint);

        // The 0.8 px white stroke lies along the same edges that the four linePaint lines below
        // trace again.
        canvas.drawRect(scanRect, borderPaint);

        // 绘制二维码扫描区外框
        canvas.drawLine(margin, top, margin, top + middleHeight, linePaint);
        canvas.drawLine(margin, top + middleHeight, width - margin, top + middleHeight, linePaint);
        canvas.drawLine(margin, top, width - margin, top, linePaint);
        canvas.drawLine(width - margin, top, width - margin, top + middleHeight, linePaint);


        // 绘制框内四个角
        cornerPaint.setColor(bFocused ? Color.GREEN : Color.BLUE);
        // 左上角
        canvas.drawLine(margin, top - 2, margin + (width - 2 * margin) / 15 , top - 2, cornerPaint);
        // Each arm is (width - 2 * margin) / 15 long, using integer division, so for a width of
        // 800 it is 600 / 15 = 40 px. The 2 px offsets put the 6 px corner strokes just outside
        // the frame edges.
        canvas.drawLine(margin - 2, top  - 2, margin -2 , top - 2 + (width - 2  * margin) / 15, cornerPaint);
        // 左下角
        canvas.drawLine(margin, top + middleHeight + 2, margin + (width - 2 * margin) / 15, top + middleHeight + 2, cornerPaint);
        canvas.drawLine(margin - 2, top + middleHeight + 2 - (width - 2 * margin) / 15, margin - 2, top + middleHeight + 2, cornerPaint);
        // 右上角
        canvas.drawLine(width - margin - (width - 2 * margin) / 15, top - 2, width - margin, top - 2, cornerPaint);
        canvas.drawLine(width - margin + 2, top - 2, width - margin + 2, top - 2 + (width - 2 * margin) / 15, cornerPaint);
        // 右下角
        canvas.drawLine(width - margin - (width - 2 * margin) / 15, top + middleHeight + 2, width - margin, top + middleHeight + 2, cornerPaint);
        canvas.drawLine(width - margin + 2, top + middleHeight + 2 - (width - 2 * margin) / 15, width - margin + 2, top + middleHeight + 2, cornerPaint);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // These are the spec sizes, not the measured size, so under an UNSPECIFIED spec they can
        // be 0 or arbitrary.
        height = MeasureSpec.getSize(heightMeasureSpec);

        // The frame is placed one third of the spare height from the top. For example, with width
        // 800, height 1200 and middleHeight 600: top = 200, margin = 100, and scanRect =
        // (100,200,700,800).
        top = (height - middleHeight) / 3;
        margin   = width / 8;
        scanRect.set(margin, top, width - margin, top + middleHeight);
        // 绘制四周遮罩
        topRect.set(0,0, width, top);
        // The top and bottom bands span the full width, and the side bands cover only the frame's
        // height. Together the four bands cover everything outside scanRect without overlapping.
        leftRect.set(0, top, margin, top + middleHeight);
        rightRect.set(width - margin, top, width, top + middleHeight);
        bottomRect.set(0, top + middleHeight, width, height);
    }

    /**
     * The scan frame in the coordinates of a portrait image of imageWidth x imageHeight that
     * covers this view (e.g. the rotated camera preview).
     */
    public Rect getScanImageRect(int imageWidth, int imageHeight) {
        // Before the first measure both sizes are 0, and this return avoids dividing by them.
        if (width == 0 || height == 0) {
            return new Rect();
        }
        // For example, with a view of 800x1200 and an image of 1080x1920: sx = 1.35 and sy = 1.6,
        // so (100,200,700,800) maps to (135,320,945,1280).
        float sx = imageWidth / (float) width;
        float sy = imageHeight / (float) height;
        return new Rect((int) (scanRect.left * sx), (int) (scanRect.top * sy),
                (int) (scanRect.right * sx), (int) (scanRect.bottom * sy));
    }

    /**
     * The scan frame in a landscape camera frame of landWidth x landHeight, which shows this
     * portrait view turned by 90 degrees (its x runs along the view's height).
     */
    public Rect getScanLandImageRect(int landWidth, int landHeight) {
        if (width == 0 || height == 0) {
            return new Rect();
        }
        // The view's y runs along the frame's x, and the view's x runs along the frame's y
        // reversed. Because of the reversal, scanRect.right gives the top edge, which keeps top
        // below bottom. For example, with a view of 800x1200 and a frame of 1920x1080: sx = 1.35
        // and sy = 1.6, and the result is (320,135,1280,945).
        float sx = landHeight / (float) width;
        float sy = landWidth / (float) height;
        return new Rect((int) (scanRect.top * sy), (int) (landHeight - scanRect.right * sx),
                (int) (scanRect.bottom * sy), (int) (landHeight - scanRect.left * sx));
    }

    public void setMiddleHeight(int middleHeight) {
        this.middleHeight = middleHeight;
    }
}
