/*
 * Pans a target view inside its group by following one-finger drags from a GestureDetector, then
 * clamps the result after every move. onScroll shifts the translation by the drag distance and
 * calls clamp, which measures the scaled bounds and adds the correction. setFullGroup picks the
 * clamp rule: cover the whole group, or keep at least one pixel on screen.
 */
package com.zentaria.dallas_mo.parkingprocess.destureviewbinder;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pans the target view with one-finger drags; with fullGroup the scaled target is kept covering
 * its group (no empty edge can be dragged into view).
 */
class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ViewGroup group;
    private final View target;
    /**
     * Starts false, so the loose one-pixel rule applies until setFullGroup(true) is called.
     */
    private boolean fullGroup;

    ScrollGestureListener(ViewGroup group, View target) {
        this.group = group;
        this.target = target;
    }

    void setFullGroup(boolean fullGroup) {
        this.fullGroup = fullGroup;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture, so the later moves of the same drag reach onScroll.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is the previous position minus the current one, so subtracting it moves the
        // view with the finger.
        target.setTranslationX(target.getTranslationX() - distanceX);
        target.setTranslationY(target.getTranslationY() - distanceY);
        clamp();
        return true;
    }

    /** Keeps the target's scaled bounds within reach of the group. */
    void clamp() {
        float scaledWidth = target.getWidth() * target.getScaleX();
        float scaledHeight = target.getHeight() * target.getScaleY();
        float left = target.getLeft() + target.getTranslationX();
        float top = target.getTop() + target.getTranslationY();
        float dx = 0;
        float dy = 0;
        if (fullGroup) {
            if (scaledWidth >= group.getWidth()) {
                // Example: group width 1000, scaled width 1500, left 30 gives dx = -30, which
                // closes the gap on the left edge.
                if (left > 0) dx = -left;
                else if (left + scaledWidth < group.getWidth()) dx = group.getWidth() - (left + scaledWidth);
            } else {
                // A target narrower than the group cannot cover it, so it is pinned to the left
                // edge.
                dx = -left;
            }
            if (scaledHeight >= group.getHeight()) {
                if (top > 0) dy = -top;
                else if (top + scaledHeight < group.getHeight()) dy = group.getHeight() - (top + scaledHeight);
            } else {
                dy = -top;
            }
        } else {
            // Example: group width 1000 and left 1200 give dx = -201, so the column at x = 999
            // stays inside.
            if (left > group.getWidth() - 1) dx = group.getWidth() - 1 - left;
            if (left + scaledWidth < 1) dx = 1 - (left + scaledWidth);
            if (top > group.getHeight() - 1) dy = group.getHeight() - 1 - top;
            if (top + scaledHeight < 1) dy = 1 - (top + scaledHeight);
        }
        target.setTranslationX(target.getTranslationX() + dx);
        target.setTranslationY(target.getTranslationY() + dy);
    }
}
