/*
 * A ViewPager that ignores every touch, so it can move between pages only through calls such as
 * setCurrentItem.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages change only by code (setCurrentItem), not by a horizontal swipe.
 */
public class NoHorizontalScrollViewPager extends ViewPager {
    public NoHorizontalScrollViewPager(Context context) {
        super(context);
    }

    public NoHorizontalScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false leaves touches to the page's children, so buttons and lists inside a page
     * keep working.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Returning false means the pager never consumes a drag, so a swipe cannot move it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
