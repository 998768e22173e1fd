/*
 * Callback receiving the clicked view, its position and that item's data.
 */
package com.zentaria.dallas_core.ui.view.indexstickyview.listener;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T data);
}
