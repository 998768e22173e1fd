/*
 * RecyclerView that measures against an effectively unbounded AT_MOST height, so it grows to fit
 * every item instead of scrolling inside its parent.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CompleteRecyclerView extends RecyclerView {

    public CompleteRecyclerView(Context context) {
        super(context);
    }

    public CompleteRecyclerView(Context context,@Nullable  AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The incoming heightSpec is ignored, and any size limit the parent passed is dropped.
        int expanSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expanSpec);
    }
}
