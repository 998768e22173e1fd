/*
 * Builds a row holder for each view type. TreeAdapter passes the node depth as the view type.
 */
package app.ui.recycler.tree;

import android.view.ViewGroup;

public interface ViewHolderFactory {
    TreeViewHolder create(TreeActions adapter, ViewGroup parent, int viewType);
}
