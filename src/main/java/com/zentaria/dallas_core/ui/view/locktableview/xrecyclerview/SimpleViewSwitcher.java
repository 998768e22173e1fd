/*
 * Shows one child at a time: setView swaps in a new child, onMeasure sizes the switcher to its
 * largest non-GONE child, and onLayout stretches each non-GONE child over the whole box. With only
 * one child it takes the child's own size and position.
 */
package com.zentaria.dallas_core.ui.view.locktableview.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Container that shows exactly one child view, replaced with setView (the refresh header's and
 * load-more footer's progress indicator).
 */
public class SimpleViewSwitcher extends ViewGroup {

    public SimpleViewSwitcher(Context context) {
        super(context);
    }

    public SimpleViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleViewSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Replaces the shown view. */
    public void setView(View view) {
        // Clearing first keeps at most one child after the call, so measuring and layout only ever
        // deal with the latest view.
        removeAllViews();
        addView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts from zero, so with no child or only GONE children the wanted size is 0x0 before
        // resolveSize applies the parent's spec.
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        // resolveSize keeps the child-derived size under AT_MOST or UNSPECIFIED but takes an
        // EXACTLY spec as given.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Coordinates are relative to this view, so the child spans from 0,0 to the
                // switcher's own width and height.
                child.layout(0, 0, r - l, b - t);
            }
        }
    }
}
