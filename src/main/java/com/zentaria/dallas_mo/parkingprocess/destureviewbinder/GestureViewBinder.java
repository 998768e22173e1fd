/*
 * Turns touches on a group into zoom and pan of a target view by changing the target's scale and
 * translation. Events with more than one pointer go to a ScaleGestureDetector, which zooms around
 * the fingers' focus; single-pointer events go to the scroll binder. scrollListener is shared, so
 * the zoom path also calls its clamp after each change. setFullGroup raises the lowest scale once
 * the group has been laid out.
 */
package com.zentaria.dallas_mo.parkingprocess.destureviewbinder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * Binds pinch-zoom and pan of a target view (the parking slot map) to the touches of its group:
 * GestureViewBinder.bind(context, group, target).setFullGroup(true).
 */
public class GestureViewBinder {
    /**
     * This is the upper bound on zoom. The lower bound, minScale, is 1 unless fullGroup raises it.
     */
    private static final float MAX_SCALE = 4f;

    private final ViewGroup group;
    private final View target;
    private final ScaleGestureDetector scaleDetector;
    private final ScrollGestureBinder scrollDetector;
    private final ScrollGestureListener scrollListener;
    private boolean fullGroup;
    private float minScale = 1f;

    public static GestureViewBinder bind(Context context, ViewGroup group, View target) {
        return new GestureViewBinder(context, group, target);
    }

    private GestureViewBinder(Context context, ViewGroup group, View target) {
        this.group = group;
        this.target = target;
        // The pivot is at the top-left, so scaling grows right and down from the view's origin;
        // the translation formula in onScale depends on this.
        target.setPivotX(0);
        target.setPivotY(0);
        scrollListener = new ScrollGestureListener(group, target);
        scrollDetector = new ScrollGestureBinder(context, scrollListener);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float oldScale = GestureViewBinder.this.target.getScaleX();
                // The scale is clamped to [minScale, 4]: at 3.0 with a factor of 1.5, the result
                // 4.5 is cut to 4.
                float scale = Math.max(minScale, Math.min(MAX_SCALE, oldScale * detector.getScaleFactor()));
                View t = GestureViewBinder.this.target;
                // keep the point under the fingers in place
                float focusX = detector.getFocusX() - t.getLeft();
                float focusY = detector.getFocusY() - t.getTop();
                // Worked example with focus 100px from the left edge, translation 0 and scale
                // going from 1 to 2: the new translation is 100 − 100·2 = −100. The content point
                // that was under x=100 is still under x=100.
                t.setTranslationX(focusX - (focusX - t.getTranslationX()) * scale / oldScale);
                t.setTranslationY(focusY - (focusY - t.getTranslationY()) * scale / oldScale);
                t.setScaleX(scale);
                t.setScaleY(scale);
                // Lets the scroll listener check the position again, since the zoom has just moved
                // the view.
                scrollListener.clamp();
                return true;
            }
        });
        group.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A second finger switches to zoom, and the scroll binder gets no events during
                // the pinch; once one finger is left, moves pan again.
                if (event.getPointerCount() > 1) {
                    scaleDetector.onTouchEvent(event);
                } else {
                    scrollDetector.onTouchEvent(event);
                }
                // Returning true claims the gesture, so its later events keep arriving at this
                // listener.
                return true;
            }
        });
    }

    /**
     * With fullGroup the target is scaled to the group's width at least and may not be dragged
     * off the group's edges.
     */
    public GestureViewBinder setFullGroup(boolean fullGroup) {
        this.fullGroup = fullGroup;
        scrollListener.setFullGroup(fullGroup);
        // This is posted so the group and the target have been laid out before their widths are
        // read.
        group.post(new Runnable() {
            @Override
            public void run() {
                fitToGroup();
            }
        });
        return this;
    }

    public boolean isFullGroup() {
        return fullGroup;
    }

    private void fitToGroup() {
        // Before layout, or without fullGroup, the lowest scale stays at 1.
        if (!fullGroup || target.getWidth() == 0) {
            minScale = 1f;
            return;
        }
        // For example, a 1080px group and a 540px target give minScale 2, while a target wider
        // than the group keeps 1.
        minScale = Math.max(1f, group.getWidth() / (float) target.getWidth());
        // Only a view that is too small is enlarged; a larger current zoom is kept.
        if (target.getScaleX() < minScale) {
            target.setScaleX(minScale);
            target.setScaleY(minScale);
        }
        scrollListener.clamp();
    }
}
