/*
 * Draws a faint full ring with a quarter arc that circles it while a check runs. recycle sets
 * running and starts an endless ValueAnimator whose updates move startAngle and redraw.
 * stopRecycle clears running and resets the angle, so onDraw shows only the track. The same
 * animator is created once and reused on later calls.
 */
package com.zentaria.dallas_mo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The ring around the face-check camera circle: a faint full ring with an arc that turns while a
 * check runs (recycle()) and stops when it ends (stopRecycle()).
 */
public class ProgressRing extends View {
    /**
     * The arc covers a quarter of the circle.
     */
    private static final float SWEEP = 90f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    /**
     * Canvas angles start at 3 o'clock and grow clockwise, so -90 puts the arc's start at 12
     * o'clock.
     */
    private float startAngle = -90f;
    private boolean running;

    public ProgressRing(Context context) {
        this(context, null);
    }

    public ProgressRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 4 dp, converted to pixels with the screen density.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        // Same blue as the arc, with a low alpha byte, so the track reads as a faint ring.
        trackPaint.setColor(Color.parseColor("#1A3F7FFF"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#3F7FFF"));
    }

    /** Starts turning the arc. */
    public void recycle() {
        running = true;
        if (animator == null) {
            // The value sweeps 0 to 360 every 1200 ms. Example: value 90 gives startAngle 0, which
            // is 3 o'clock.
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setDuration(1200);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    startAngle = -90f + (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // Starting again only when not started keeps repeated calls from restarting the turn at 12
        // o'clock.
        if (!animator.isStarted()) {
            animator.start();
        }
        invalidate();
    }

    /** Stops the arc and hides it. */
    public void stopRecycle() {
        running = false;
        if (animator != null) {
            // The animator is cancelled, not cleared, so a later recycle reuses it.
            animator.cancel();
        }
        startAngle = -90f;
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDetachedFromWindow() {
        // An infinite animator would keep calling invalidate after the view leaves the window.
        // running is untouched, so the arc stays drawn until stopRecycle.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the stroke inside the view, so it is not clipped at
        // the edges.
        float half = trackPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(bounds, trackPaint);
        // Only the track is drawn when stopped, which hides the arc.
        if (running) {
            canvas.drawArc(bounds, startAngle, SWEEP, false, arcPaint);
        }
    }
}
