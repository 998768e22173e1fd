/*
 * Callback receiving the long-clicked view, its position and that item's data.
 */
package com.zentaria.dallas_core.ui.view.indexstickyview.listener;

import android.view.View;

public interface OnItemLongClickListener<T> {
    void onItemLongClick(View view, int position, T data);
}
