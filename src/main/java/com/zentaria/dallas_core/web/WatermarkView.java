/*
 * Draws an oval watermark: an outlined oval, two horizontal lines across it near the center, a top
 * label above them, a content line between them and a bottom label below. The labels come from
 * styled attributes with fixed fallbacks, and the content defaults to today's date in yyyy.MM.dd
 * form. The constructor scales the text sizes once by the ratio of a reference screen value to
 * 721. onDraw recomputes the geometry from the view size, or from a custom size, on every pass.
 */
package com.zentaria.dallas_core.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zentaria.dallas_core.R;

import app.common2.AppUtils;
import app.util.DateUtils;

import java.util.Date;

/**
 * 公用类 水印
 */
@SuppressLint("DrawAllocation")
public class WatermarkView extends View {

  public RectF circleRect;

  public Paint textPaint, strokePaint;

  public float centerX;
  public float centerY;

  /**
   * Shared default; the three text sizes start from it before scaling.
   */
  public static float DEFAULT_TEXT_SIZE = 25f;

  public static int STYLE_CONTENT = 1;

  public static int STYLE_PREFIXED_CONTENT = 2;

  public String topText;
  public String bottomText;
  public String content;

  public float topTextSize = DEFAULT_TEXT_SIZE;
  public float contentTextSize = DEFAULT_TEXT_SIZE;
  public float bottomTextSize = DEFAULT_TEXT_SIZE;
  public float canvasWidth, canvasHeight;

  public float strokeWidth = 1;

  /**
   * A value of zero means onDraw uses the view's own width or height.
   */
  public int customWidth, customHeight;

  /**
   * Becomes the first value of the screen size list, or 720 when there is no list.
   */
  public float referenceWidth = 720; 

  public float scale;
 
  /**
   * STYLE_CONTENT draws the content alone and STYLE_PREFIXED_CONTENT adds a fixed prefix; any
   * other value draws no content line.
   */
  public int style = STYLE_CONTENT;

  public WatermarkView(Context context, AttributeSet attrs) {
    super(context, attrs);
    customWidth = customHeight = 0;
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaterMark);
    topText = TextUtils.isEmpty(typedArray.getString(R.styleable.WaterMark_top_text)) ? "机密资料" : typedArray.getString(R.styleable.WaterMark_top_text);
    bottomText = TextUtils.isEmpty(typedArray.getString(R.styleable.WaterMark_bottom_text)) ? "请勿外传" : typedArray.getString(R.styleable.WaterMark_bottom_text);
    // contentTextSize is not read from attributes, so it starts at the default.
    content = TextUtils.isEmpty(typedArray.getString(R.styleable.WaterMark_content_text)) ? DateUtils.formatDate(new Date(), "yyyy.MM.dd") : typedArray.getString(R.styleable.WaterMark_content_text);
    topTextSize = typedArray.getFloat(R.styleable.WaterMark_top_text_size, DEFAULT_TEXT_SIZE);
    bottomTextSize = typedArray.getFloat(R.styleable.WaterMark_bottom_text_size, DEFAULT_TEXT_SIZE);
    typedArray.recycle();
    updateScale();
  }

  // Half-width of the oval at the height of the lines around the content text
  private float getXPoint() {
    // Uses the ellipse relation x = a·sqrt(1 − y²/b²), with a = centerX, b = centerY and y the
    // offset of each line from the center. For centerX 100, centerY 50 and contentTextSize 20, y
    // is 14 and the result is sqrt(0.9216 × 10000) = 96.
    return (float) Math
        .sqrt((1 - ((contentTextSize / 2 + 4) * (contentTextSize / 2 + 4)) / (centerY * centerY)) * (centerX * centerX));
  }

  /**
   * Scales the three text sizes by referenceWidth / 721; for 1080 that is about 1.498, which turns
   * 25 into about 37.4. Each call multiplies again, so a second call compounds the scale.
   */
  public void updateScale() {
    try {
      if (AppUtils.getScreenSizes() != null) {
        // Any exception is only printed, and referenceWidth keeps its
        // earlier value.
        referenceWidth = AppUtils.getScreenSizes().get(0);
      } else {
        referenceWidth = 720;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    scale = ratio(referenceWidth, 721f);
    topTextSize *= scale;
    bottomTextSize *= scale;
    contentTextSize *= scale;

  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    canvasWidth = customWidth == 0 ? getWidth() : customWidth;
    canvasHeight = customHeight == 0 ? getHeight() : customHeight;

    // The oval's semi-axes, reduced by the stroke so the outline stays inside the view.
    centerX = (canvasWidth - strokeWidth) / 2;
    centerY = (canvasHeight - strokeWidth) / 2;

    canvas.drawColor(Color.TRANSPARENT);
    textPaint = new Paint();
    textPaint.setStyle(Paint.Style.STROKE);
    textPaint.setAntiAlias(true);
    textPaint.setColor(Color.parseColor("#c4c2c2"));
    textPaint.setTextSize(DEFAULT_TEXT_SIZE);

    strokePaint = new Paint();
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setAntiAlias(true);
    strokePaint.setColor(Color.parseColor("#c4c2c2"));
    strokePaint.setStrokeWidth(strokeWidth);

    textPaint.setTextAlign(Paint.Align.CENTER);
    circleRect = new RectF(strokeWidth, strokeWidth, canvasWidth - strokeWidth, canvasHeight - strokeWidth);

    canvas.drawOval(circleRect, strokePaint);
    // The lines sit 4 pixels beyond half the content size above and below the center, and each
    // ends on the oval.
    canvas.drawLine(centerX - getXPoint(), centerY - (contentTextSize / 2) - 4, centerX + getXPoint(), centerY - (contentTextSize / 2) - 4, strokePaint);
    canvas.drawLine(centerX - getXPoint(), centerY + (contentTextSize / 2) + 4, centerX + getXPoint(), centerY + (contentTextSize / 2) + 4, strokePaint);

    textPaint.setTextSize(topTextSize);
    // The top baseline is half of the upper line's y plus topTextSize: with centerY 50,
    // contentTextSize 20 and topTextSize 20, it lands at (50 − 14 + 20) / 2 = 28.
    canvas.drawText(topText, centerX, (centerY - (contentTextSize / 2 + 4) + topTextSize) / 2, textPaint);

    textPaint.setTextSize(contentTextSize);
    // The content baseline is half a text size below the center, minus 4, which gives 56 in the
    // same example.
    if (style == STYLE_CONTENT)
      canvas.drawText(content, centerX,
          centerY + contentTextSize / 2 - 4, textPaint);
    else if (style == STYLE_PREFIXED_CONTENT)
      canvas.drawText("H1234567 " + content, centerX,
          centerY + contentTextSize / 2 - 4, textPaint);

    textPaint.setTextSize(bottomTextSize);
    // With centerY 50, contentTextSize 20 and bottomTextSize 20, the bottom baseline is 50 + 64 /
    // 2 + 10 − 10 = 82.
    canvas.drawText(bottomText, centerX, centerY + (contentTextSize / 2 + centerY + 4) / 2 + bottomTextSize / 2 - 10, textPaint);


  }

  public void setContent(String content) {
    this.content = content;
    // postInvalidate lets these setters be called from any thread.
    postInvalidate();
  }

  /**
   * Replaces each slash with a dot, so a/b/c becomes a.b.c.
   */
  public void setDate(String content) {
    this.content = content.replace("/", ".");
    postInvalidate();
  }

  public void setStyle(int style) {
    this.style = style;
    postInvalidate();
  }

  /**
   * Plain division; in this class it is only called with the fixed divisor 721.
   */
  public final float ratio(float top, float bottom) {
    return top / bottom;
  }
}
