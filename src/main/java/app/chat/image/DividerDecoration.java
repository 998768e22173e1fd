/*
 * Draws solid-colour dividers around the items of a grid RecyclerView. The constructor builds a
 * square drawable whose intrinsic size is used both as the item inset and as the thickness of each
 * painted bar. getItemOffsets picks insets for each position using getSpanCount, isFirstRow and
 * isLastColumn. onDraw then paints into that space: drawVertical places a bar under each child
 * plus one above the first span children, and drawHorizontal places a bar right of each child plus
 * one left of the children isLastColumn selects. The span count comes only from grid or staggered
 * grid layout managers and is -1 otherwise.
 */
package app.chat.image;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    public Drawable divider;

    /**
     * Width is used for both dimensions, so horizontal and vertical bars have the same thickness.
     */
    public DividerDecoration(int width,int color){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setSize(width,width);
        divider = drawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        // Position 0 is inset on all four sides, e.g. width 4 gives (4, 4, 4, 4).
        if(itemPosition == 0){
            outRect.set(
                    divider.getIntrinsicWidth(),
                    divider.getIntrinsicHeight(),
                    divider.getIntrinsicWidth(),
                    divider.getIntrinsicHeight()
            );
        }else if(isFirstRow(itemPosition,spanCount)){
            outRect.set(
                    0,
                    divider.getIntrinsicHeight(),
                    divider.getIntrinsicWidth(),
                    divider.getIntrinsicHeight()
            );
        }else if(isLastColumn(parent,itemPosition,spanCount)){
            outRect.set(
                    divider.getIntrinsicWidth(),
                    0,
                    divider.getIntrinsicWidth(),
                    divider.getIntrinsicHeight()
            );
        }else{
            outRect.set(
                    0,
                    0,
                    divider.getIntrinsicWidth(),
                    divider.getIntrinsicHeight()
            );
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both passes paint in onDraw, which runs before the children are drawn.
        drawVertical(c,parent);
        drawHorizontal(c,parent);
    }

    public void drawVertical(Canvas c, RecyclerView parent){
        final int childCount = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // The bar extends one divider width past the child's right edge so it also fills the
            // corner where it meets the vertical bar.
            int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top+ divider.getIntrinsicHeight();
            divider.setBounds(left,top,right,bottom);
            divider.draw(c);
            // i is an index among the currently attached children, not an adapter position; with
            // spanCount -1 this branch is never taken.
            if (i < spanCount) {
                drawTopDivider(c, child);
            }
        }
    }

    public final void drawTopDivider(Canvas c, View child) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Extended by one divider width on both sides so the top bar also covers the two upper
        // corners.
        int left = child.getLeft() - params.leftMargin - divider.getIntrinsicWidth();
        int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
        final int top = child.getTop() - params.topMargin - divider.getIntrinsicHeight();
        final int bottom = top + divider.getIntrinsicHeight();

        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
    }

    public void drawHorizontal(Canvas c, RecyclerView parent){
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left,top,right,bottom);
            divider.draw(c);
            // Called with the child index i, so with span 3 the children at indices 3, 6 and so on
            // get an extra bar on their left.
            if (isLastColumn(parent, i, getSpanCount(parent))) {
                drawRightDivider(c, child);
            }
        }
    }

    public final void drawRightDivider(Canvas c, View child) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // The bar sits directly left of the child, one divider width thick, and its bottom runs
        // one divider height past the child to reach the lower corner.
        final int left = child.getLeft() - params.leftMargin
                - divider.getIntrinsicWidth();
        final int right = left + divider.getIntrinsicWidth();
        final int top = child.getTop() - params.topMargin;
        final int bottom = child.getHeight() + top + divider.getIntrinsicHeight();

        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
    }


    public final int getSpanCount(RecyclerView parent){
        // -1 is returned for any other layout manager or none; isFirstRow is then false for every
        // non-negative position.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager){
            spanCount = ((GridLayoutManager)layoutManager).getSpanCount();
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            spanCount = ((StaggeredGridLayoutManager)layoutManager).getSpanCount();
        }
        return spanCount;
    }

    public final boolean isLastColumn(RecyclerView parent,int pos,int spanCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager){
            // Only reached with a GridLayoutManager, whose span count is at least 1, so the modulo
            // never uses -1 or 0.
            return (pos + 1) % spanCount == 1;
        }else{
            // A staggered grid or any other manager is never treated as having this column.
            return false;
        }
    }

    public final boolean isFirstRow(int pos,int spanCount){
        // With span 3, positions 0, 1 and 2 are the first row.
        return pos < spanCount;
    }


}
