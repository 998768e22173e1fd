package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView nested in a scrolling list: it shows all its rows (measured at full height) and keeps
 * its touches from being taken over by the enclosing list.
 */
public class FKCannotInterceptGridView extends GridView {
    public FKCannotInterceptGridView(Context context) {
        super(context);
    }

    public FKCannotInterceptGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FKCannotInterceptGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
