/*
 * Adds a bottom offset to the items in the last spanCount adapter positions of a RecyclerView
 * grid, taking the size from the "bottom_space" entry of the supplied map.
 */
package app.ui.dialog;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

public class BottomSpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Read once per laid-out item; only the "bottom_space" key is looked up.
     */
    private HashMap<String,Integer> spaceMap;
    private int spanCount;

    /**
     *
     * @param spanCount  GridLayoutManager 显示列数
     * @param spaceMap  key : "bottom_space" , value:底部间距
     * @param isLinearLayoutManager   未使用
     */
    public BottomSpaceItemDecoration(int spanCount,HashMap<String, Integer> spaceMap,boolean isLinearLayoutManager){
        this.spaceMap =spaceMap;
        this.spanCount = spanCount;
    }



    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        int column = itemPosition % spanCount;
        // 最后一行的条目加底部间距
        if (itemPosition > (parent.getAdapter().getItemCount() - spanCount-1)){
            outRect.bottom = spaceMap.get("bottom_space");
        }

    }

}
