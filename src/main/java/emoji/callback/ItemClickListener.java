/*
 * Click callback receiving the clicked view, its position and that position's data.
 */
package emoji.callback;

import android.view.View;

public interface ItemClickListener<T> extends com.zentaria.dallas_core.ui.view.indexstickyview.listener.OnItemClickListener<T> {

    void onItemClick(View view, int position, T data);
}
