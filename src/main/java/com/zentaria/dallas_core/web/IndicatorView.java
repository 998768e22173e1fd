/*
 * Draws a horizontal green gradient bar whose filled width is the current percentage of the view's
 * width, and serves as the web view's load-progress bar.
 */
package com.zentaria.dallas_core.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {

  public Paint paint = null;
  /**
   * A percentage from 0 to 100; a value of 100 is reset to 0 at the next draw.
   */
  public int progress = 50;
  /**
   * width and height are captured when window focus changes; until then they are 0, and nothing is
   * filled.
   */
  public int width;
  public int height;

  public IndicatorView(Context context) {
    this(context, null);
  }

  public IndicatorView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  public int getProgress() {
    return progress;
  }

  @SuppressLint("DrawAllocation")
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawColor(Color.TRANSPARENT);
    canvas.save();

    // A finished load hides the bar again
    if (progress == 100) progress = 0;
    // For example, a width of 1080 at progress 40 fills 432 pixels.
    float progressPoint = width * ((float) progress / 100);

    LinearGradient linearGradient = new LinearGradient(
        0,
        0,
        progressPoint,
        (float) height,
        new int[]{
            Color.parseColor("#07ed3e"),
            Color.parseColor("#0A9E2D")
        },
        null,
        Shader.TileMode.REPEAT);
    paint.setShader(linearGradient);

    canvas.drawRect(0, 0, progressPoint, height, paint);

    // Requests another draw on every pass, so the view keeps redrawing while it is shown.
    invalidate();
    canvas.restore();
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    width = getWidth();
    height = getHeight();
  }

  /**
   * No range check is made; the next draw reads the value as a percentage.
   */
  public void setProgress(int progress) {
    this.progress = progress;
    invalidate();
  }
}
