package com.zentaria.dallas_mo.parkingprocess.cardataswitchview;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolling helpers of the make/model picker.
 */
public class MyUtils {

    /** Scrolls a vertical list so the row at position sits in the middle of the list. */
    public static void moveToMiddle(RecyclerView recyclerView, int position) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager) || position < 0) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) lm;
        View row = manager.findViewByPosition(position);
        int rowHeight = row != null ? row.getHeight() : 0;
        if (rowHeight == 0 && manager.getChildCount() > 0) {
            rowHeight = manager.getChildAt(0).getHeight();
        }
        manager.scrollToPositionWithOffset(position, (recyclerView.getHeight() - rowHeight) / 2);
    }
}
