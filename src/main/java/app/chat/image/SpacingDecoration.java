/*
 * Adds a vertical gap of a fixed size between list rows, placed above each row except the first.
 */
package app.chat.image;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * The gap in pixels, read each time offsets are computed, so a new value applies at the next
     * layout.
     */
    public int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Items for which parent.getChildAdapterPosition(view) returns 0 get no top spacing.
        if (parent.getChildAdapterPosition(view) != 0){
            outRect.top = spacing;
        }
    }
}
