/*
 * ScrollView that leaves mostly horizontal drags to its children. It records where each touch goes
 * down, and on every move it declines to intercept when the horizontal distance from that point is
 * larger than the vertical distance. Otherwise the normal ScrollView interception applies.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 解决scrollView与其他view滑动冲突
 */
public class NestScrollView extends ScrollView {

    /**
     * Where the last ACTION_DOWN landed, in this view's coordinates. Every later move of that
     * gesture is measured against it.
     */
    public float downX = 0;
    public float downY = 0;

    public NestScrollView(Context context) {
        super(context);
    }

    public NestScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float ev_x = ev.getX();
        float ev_y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev_x;
                downY = ev_y;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, down at (100,200) and a move to (160,220) gives dx 60 > dy 20, so
                // false is returned and the child keeps the gesture. Equal distances fall through
                // to the default handling.
                if (Math.abs(ev_x - downX) > Math.abs(ev_y - downY)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
