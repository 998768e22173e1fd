/*
 * A ViewPager for use inside a ScrollView. When its height is not fixed by the parent, it measures
 * the attached pages at their natural height and takes the tallest one as its own exact height.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager placed in a ScrollView: with a wrap_content height it takes the height of its tallest
 * page instead of collapsing to zero.
 */
public class ViewPagerForScrollView extends ViewPager {
    public ViewPagerForScrollView(Context context) {
        super(context);
    }

    public ViewPagerForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This branch runs for wrap_content, or for the UNSPECIFIED height a ScrollView passes down.
     * Only pages currently attached as children count, so a page outside the offscreen limit does
     * not affect the height. Example: attached pages of 300 and 450 pixels give an EXACTLY 450
     * spec. With no pages attached the height becomes 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
