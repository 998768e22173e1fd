/*
 * Draws a one-colour line of a fixed height under every row of a RecyclerView. It first reserves
 * that height below each row through the item offsets, then paints the line into the gap.
 */
package app.ui.recycler.decor;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.R;

import app.core.AppContexts;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * The colour and the height are read from application resources when each decoration is
     * created, so the app context must already be set.
     */
    public final Drawable divider = new ColorDrawable(AppContexts.getAppContext().getResources().getColor(R.color.dividing_line));
    public final int dividerHeight = AppContexts.getAppContext().getResources().getDimensionPixelSize(R.dimen.dp1);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every row, the last one included, gets dividerHeight of empty space below it. This is
        // where onDraw paints.
        outRect.set ( 0, 0, 0, dividerHeight );
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw ( c, parent, state );
        int left = parent.getPaddingLeft ();
        int right = parent.getWidth () - parent.getPaddingRight ();
        // Only children currently attached to the RecyclerView are counted, so lines are drawn
        // just for rows on screen.
        int childCount = parent.getChildCount ();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt ( i );
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams ();
            // The line starts below the row's bottom margin and spans the parent's width minus its
            // horizontal padding.
            int top = child.getBottom () + params.bottomMargin ;
            int bottom = top + dividerHeight;
            divider.setBounds ( left, top, right, bottom );
            divider.draw (c);
        }
    }
}
