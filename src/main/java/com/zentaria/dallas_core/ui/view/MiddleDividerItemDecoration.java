/*
 * Puts a divider only between neighbouring items of a linear RecyclerView. getItemOffsets reserves
 * room for it below each item (VERTICAL) or to its right (any other orientation), except after the
 * adapter's last item. onDraw paints the drawable into those gaps. Both methods call isLast, so
 * space and drawing stay matched. A null drawable turns both off.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider drawn only between rows (or columns): none before the first and none after the last.
 */
public class MiddleDividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    private Drawable mDivider;
    private final int mOrientation;

    /**
     * The default drawable is the theme's android.R.attr.listDivider. The TypedArray is recycled
     * right after reading it. If the theme has no such drawable, mDivider stays null and no
     * dividers are added.
     */
    public MiddleDividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
    }

    /**
     * Replaces the theme divider. Its intrinsic height (vertical) or width (horizontal) sets the
     * gap on the next layout.
     */
    public void setDrawable(@NonNull Drawable drawable) {
        mDivider = drawable;
    }

    /**
     * With no adapter, every child counts as last, so nothing is reserved or drawn. Otherwise a
     * child is last when its adapter position is at or past itemCount - 1.
     */
    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        return adapter == null || parent.getChildAdapterPosition(view) >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mDivider == null || isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    /**
     * The divider's position includes the child's translation, so it follows items while they
     * animate. Its cross-axis extent is the parent's size minus its padding, not the child's.
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (mOrientation == VERTICAL) {
                int top = child.getBottom() + Math.round(child.getTranslationY());
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop(), left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }
}
