/*
 * AppCompatImageView that clips its content to a rounded rectangle whose four corner radii come
 * from XML attributes, falling back to a shared radius. onLayout caches the size, and onDraw uses
 * it to build a fresh path, clipping before the image is drawn. Clipping is skipped when the view
 * is too small for the radii.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.zentaria.dallas_core.R;

public class RoundCornerImageView extends AppCompatImageView {

    public int radius;

    public int leftTopRadius;

    public int rightTopRadius;

    public int rightBottomRadius;

    public int leftBottomRadius;

    public float viewWidth;

    public float viewHeight;

    /**
     * The value an attribute yields when it is absent. It also marks a corner as "not set" in
     * initAttributes.
     */
    public int defaultRadius = 0;

    public RoundCornerImageView(Context context) {
        // Each constructor in the chain calls initAttributes, so it runs three times from here and
        // twice from the two-argument constructor. Any side effect added to it will repeat,
        // although the field values come out the same.
        this(context,null);
        initAttributes(context,null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttributes(context,attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
    }

    public final void initAttributes(Context context,AttributeSet attributeSet) {
        // API 18 以下使用软件图层绘制
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,R.styleable.RoundCornerImageView);
        // getDimensionPixelOffset converts dimensions such as dp to whole pixels, truncating the
        // fraction.
        radius = typedArray.getDimensionPixelOffset(R.styleable.RoundCornerImageView_radius,defaultRadius);
        leftTopRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundCornerImageView_left_top_radius,defaultRadius);
        rightTopRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundCornerImageView_right_top_radius,defaultRadius);
        rightBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundCornerImageView_right_bottom_radius,defaultRadius);
        leftBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundCornerImageView_left_bottom_radius,defaultRadius);

        // A corner that reads as 0, whether it is absent or explicitly 0, takes the shared radius.
        // This means a single corner cannot stay square while radius is non-zero.
        if (defaultRadius == leftTopRadius) {
            leftTopRadius = radius;
        }

        if (defaultRadius == rightTopRadius) {
            rightTopRadius = radius;
        }

        if (defaultRadius == rightBottomRadius) {
            rightBottomRadius = radius;
        }

        if (defaultRadius == leftBottomRadius) {
            leftBottomRadius = radius;
        }

        // The TypedArray is returned to the pool and must not be read after this.
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // For the radii lt 20, rt 10, rb 30, lb 5: maxRadiusWidth = 20 + 30 = 50 and
        // maxRadiusHeight = 20 + 30 = 50. The clip then needs a width of at least 50 and a height
        // greater than 50.
        int maxRadiusWidth = Math.max(leftTopRadius , leftBottomRadius) + Math.max(rightTopRadius ,rightBottomRadius);
        int maxRadiusHeight = Math.max(leftTopRadius , rightTopRadius) + Math.max(leftBottomRadius ,rightBottomRadius);
        if (viewWidth >= maxRadiusWidth && viewHeight > maxRadiusHeight) {
            Path path = new Path();
            // The path goes clockwise from the end of the top-left corner. Each quadTo uses the
            // corner point as its control point, so the corners are quadratic curves rather than
            // circular arcs.
            path.moveTo(leftTopRadius,0);
            path.lineTo(viewWidth - rightTopRadius ,0);
            path.quadTo(viewWidth ,0,viewWidth ,rightTopRadius);
            path.lineTo(viewWidth ,viewHeight - rightBottomRadius);
            path.quadTo(viewWidth ,viewHeight,viewWidth - rightBottomRadius,viewHeight);
            path.lineTo(leftBottomRadius,viewHeight);
            path.quadTo(0,viewHeight,0 ,viewHeight - leftBottomRadius);
            path.lineTo(0,leftTopRadius);
            path.quadTo(0,0,leftTopRadius ,0);

            // The clip is set before super.onDraw, so only the image drawing is cut to the path.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached for onDraw. Both values are 0 before the first layout, and the strict height
        // check then skips the clip.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
