/*
 * Gives only the last spanCount items of a RecyclerView a bottom offset, read from a map under the
 * key bottom_space.
 */
package com.zentaria.dallas_mo.message.view;

import android.graphics.Rect;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private boolean includeEdge;
    private HashMap<String,Integer> spaceValues;

    public SpacesItemDecoration(int spanCount, HashMap spaceValue, boolean includeEdge) {
        this.spaceValues = spaceValue;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // item position
        int position = parent.getChildAdapterPosition(view);
        // item column
        int column = position % spanCount;

        // The last spanCount positions qualify: 10 items with spanCount 3 give a bound of 6, so
        // positions 7 to 9; a missing key fails on unboxing.
        if(position>(parent.getAdapter().getItemCount() - spanCount - 1)){
            outRect.bottom = spaceValues.get("bottom_space");
        }
    }
}
