/*
 * Long-click callback receiving the pressed view, its position and its data item.
 */
package emoji.callback;

import android.view.View;

public interface ItemLongClickListener<T> extends com.zentaria.dallas_core.ui.view.indexstickyview.listener.OnItemLongClickListener<T> {
    void onItemLongClick(View view, int position, T data);
}
