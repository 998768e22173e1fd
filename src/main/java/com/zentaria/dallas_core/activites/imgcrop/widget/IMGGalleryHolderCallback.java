/*
 * Extends the holder click callback with a separate check-click event for holders.
 */
package com.zentaria.dallas_core.activites.imgcrop.widget;

import androidx.recyclerview.widget.RecyclerView;

public interface IMGGalleryHolderCallback extends IMGViewHolderCallback {
    void onCheckClick(RecyclerView.ViewHolder holder);
}
