/*
 * Bridges the app.ui.recycler.tree adapter to the dallas_core tree API. setData wraps an
 * ExtendedHolderFactory so each holder receives this adapter as its ExtendedRecyclerViewHelper.
 * The helper methods forward to TreeAdapter's toggle and nested-removal operations. getNode casts
 * the tree's items back to ExtendedNode.
 */
package com.zentaria.dallas_core.ui.view.extendedRecyclerView;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.ui.recycler.tree.TreeAdapter;
import app.ui.recycler.tree.TreeNode;
import app.ui.recycler.tree.TreeViewHolder;
import app.ui.recycler.tree.ViewHolderFactory;

/**
 * Adapter of the expandable tree list: app.ui.recycler.tree.TreeAdapter with holders made by an
 * ExtendedHolderFactory (view type = node depth).
 */
public class ExtendedRecyclerAdapter extends TreeAdapter implements ExtendedRecyclerViewHelper {
    /**
     * This class only stores the flag and reports it through isEnableExtended.
     */
    private boolean enableExtended;

    public ExtendedRecyclerAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * The roots are passed as a raw list. The adapter handed to the TreeAdapter-side factory is
     * ignored in favour of ExtendedRecyclerAdapter.this, so holders can call the
     * ExtendedRecyclerViewHelper methods.
     */
    public ExtendedRecyclerAdapter setData(List<ExtendedNode> roots, final ExtendedHolderFactory holderFactory) {
        setData((List) roots, new ViewHolderFactory() {
            @Override
            public TreeViewHolder create(app.ui.recycler.tree.TreeActions adapter, ViewGroup parent, int viewType) {
                return holderFactory.getHolder(ExtendedRecyclerAdapter.this, parent, viewType);
            }
        });
        return this;
    }

    public boolean isEnableExtended() {
        return enableExtended;
    }

    public void setEnableExtended(boolean enableExtended) {
        this.enableExtended = enableExtended;
    }

    @Override
    public boolean onExtendedItemClick(int position) {
        return toggleItem(position);
    }

    @Override
    public void recursionDelete(int position, int depth) {
        removeNested(position, depth);
    }

    /**
     * The cast holds as long as the tree was filled through setData with ExtendedNode roots and
     * sons.
     */
    public ExtendedNode getNode(int position) {
        TreeNode node = tree.getItem(position);
        return (ExtendedNode) node;
    }
}
