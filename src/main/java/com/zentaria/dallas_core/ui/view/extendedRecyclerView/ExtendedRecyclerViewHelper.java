package com.zentaria.dallas_core.ui.view.extendedRecyclerView;

import app.ui.recycler.tree.TreeActions;

/**
 * What a holder can ask of the tree list (the dallas_core names of app.ui.recycler.tree.TreeActions).
 */
public interface ExtendedRecyclerViewHelper extends TreeActions {
    /** Expands or collapses the node at position; returns its new state. */
    boolean onExtendedItemClick(int position);

    /** Removes the node at position, with its only-child ancestors deeper than depth. */
    void recursionDelete(int position, int depth);
}
