/*
 * Adds divider space and paints dividers for a RecyclerView. Each item gets dividerHeight pixels
 * below it. In a GridLayoutManager it also gets that space on its right unless it sits in the last
 * column. onDraw fills those strips with the one Paint set up in the constructor.
 */
package com.zentaria.dallas_core.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines of dividerHeight pixels in the given colour, under every row and, in a grid,
 * between columns.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int dividerHeight;
    private final Paint paint = new Paint();

    public GridDividerItemDecoration(int dividerHeight, int color) {
        this.dividerHeight = dividerHeight;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Any layout manager other than GridLayoutManager, or none, counts as a single column.
     */
    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    /**
     * The column is taken as position % spans, which fits a grid where each item takes one span.
     * Example with 3 spans: positions 0 and 1 get a right offset of dividerHeight, position 2 gets
     * none, and every item gets dividerHeight at the bottom.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int spans = spanCount(parent);
        int position = parent.getChildAdapterPosition(view);
        boolean lastColumn = spans == 1 || (position % spans) == spans - 1;
        outRect.set(0, 0, lastColumn ? 0 : dividerHeight, dividerHeight);
    }

    /**
     * The strip under each child runs from its left margin to its right margin. In a grid it is
     * widened by dividerHeight so it also covers the gap where the vertical strip meets it.
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int spans = spanCount(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right + (spans > 1 ? dividerHeight : 0), top + dividerHeight, paint);
            // The vertical strip starts at the child's right margin and spans the child's full
            // height including margins.
            if (spans > 1) {
                int x = child.getRight() + params.rightMargin;
                c.drawRect(x, child.getTop() - params.topMargin, x + dividerHeight, child.getBottom() + params.bottomMargin, paint);
            }
        }
    }
}
