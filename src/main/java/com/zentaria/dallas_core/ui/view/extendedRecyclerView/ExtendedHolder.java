package com.zentaria.dallas_core.ui.view.extendedRecyclerView;

import android.view.View;

import app.ui.recycler.tree.TreeNode;
import app.ui.recycler.tree.TreeViewHolder;

public abstract class ExtendedHolder<T> extends TreeViewHolder<T> {
    protected ExtendedRecyclerViewHelper helper;

    public ExtendedHolder(final ExtendedRecyclerViewHelper helper, View itemView) {
        super(helper, itemView);
        this.helper = helper;

        // The helper is cast to ExtendedRecyclerAdapter, so any helper passed in must also be that
        // adapter or construction throws ClassCastException.
        if (((ExtendedRecyclerAdapter) helper).isEnableExtended()) {
            // Called from the superclass constructor, so subclass fields are not yet initialised
            // when getExtendedClickView runs.
            View view = getExtendedClickView();
            // No dedicated click view given, fall back to itemView
            if (view == null)
                view = itemView;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the layout position at click time, not bind time, so the index stays
                    // current after items move.
                    helper.onExtendedItemClick(getLayoutPosition());
                }
            });
        }
    }

    public abstract void setData(ExtendedNode<T> node);

    @Override
    public void bind(TreeNode<T> node) {
        ExtendedNode<T> extendedNode = (ExtendedNode<T>) node;
        extendedNode.isExtended = extendedNode.expanded;
        setData(extendedNode);
    }

    @Override
    public View getClickTarget() {
        return getExtendedClickView();
    }

    /**
     * Give the substitute ItemView for outside ItemView if we needn't
     *
     * @return View that be used to replace itemView to set up ExtendOnClickListener
     */
    protected abstract View getExtendedClickView();
}
