/*
 * A LinearLayoutManager whose layout pass catches an IndexOutOfBoundsException instead of letting
 * it crash the app. Its constructors pass their arguments straight to LinearLayoutManager.
 */
package com.zentaria.dallas_core.ui.view.decoration;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that survives the "Inconsistency detected" IndexOutOfBoundsException thrown
 * when a list's data changes without its notify call arriving first.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * When the exception is caught, it is logged and that layout pass is abandoned, so the list
     * can show stale or partial rows until the next layout. Exceptions of any other type still
     * propagate.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("LayoutManagerWrapper", "onLayoutChildren", e);
        }
    }
}
