/*
 * Creates the ExtendedHolder for a given view type, parent and helper.
 */
package com.zentaria.dallas_core.ui.view.extendedRecyclerView;

import android.view.ViewGroup;

public interface ExtendedHolderFactory {
    ExtendedHolder getHolder(ExtendedRecyclerViewHelper helper, ViewGroup parent, int viewType);
}
