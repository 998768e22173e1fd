package app.contact.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_mo.R;

import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexStickyViewAdapter;

/**
 * Draws a line under each row, except the last row and any row with a type 2000000 item on either
 * side. The adapter must be an IndexStickyViewAdapter.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    public final Drawable divider;
    public final int dividerSize;
    public final int leftMargin;
    public final int rightMargin;

    public DividerDecoration(Context context) {
        divider = new ColorDrawable(Color.parseColor("#EDEDED"));
        dividerSize = context.getResources().getDimensionPixelSize(R.dimen.global_divider_size);
        leftMargin = context.getResources().getDimensionPixelSize(R.dimen.contact_item_left_margin);
        rightMargin = context.getResources().getDimensionPixelSize(R.dimen.contact_item_right_margin);
    }

    /**
     * Reserves dividerSize pixels under the row. The three skip rules must match onDraw(), or space is
     * left with no line or a line covers the next row. The last-row test must stay before the
     * position + 1 lookup.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        IndexStickyViewAdapter adapter = (IndexStickyViewAdapter) parent.getAdapter();

        // 类型为 2000000 的项不绘制
        if (adapter.getItem(position).getItemType() == 2000000) return;

        // 如果是最后一个，则不需要绘制
        if (position >= adapter.getItemCount() - 1) return;

        // 下一项类型为 2000000，无需绘制
        if (adapter.getItem(position + 1).getItemType() == 2000000) return;

        // Only the bottom edge gets space, so rows keep their full width.
        outRect.set(0, 0, 0, dividerSize);
    }

    /**
     * Paints into the gap reserved by getItemOffsets(), inset by padding and margins. Example: width 1080, no
     * padding, margins 48 and 0 give a line from x = 48 to 1080.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int left = parent.getPaddingLeft() + leftMargin;
        int right = parent.getWidth() - parent.getPaddingRight() - rightMargin;

        int childCount = parent.getChildCount();
        IndexStickyViewAdapter adapter = (IndexStickyViewAdapter) parent.getAdapter();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);

            // 类型为 2000000 的项不绘制
            if (adapter.getItem(position).getItemType() == 2000000) continue;

            // 如果是最后一个，则不需要绘制
            if (position >= adapter.getItemCount() - 1) continue;

            // 下一项类型为 2000000，无需绘制
            if (adapter.getItem(position + 1).getItemType() == 2000000) continue;

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starting after bottomMargin places the line in the reserved gap, not over the row's
            // own margin.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerSize;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
