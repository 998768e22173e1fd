package com.zentaria.dallas_core.ui.view.extendedRecyclerView;

import java.util.ArrayList;

import app.ui.recycler.tree.TreeNode;

/**
 * A node of the expandable tree list (the dallas_core name of app.ui.recycler.tree.TreeNode):
 * data, sons, and whether its sons are shown (isExtended mirrors the tree's expanded state at bind
 * time).
 */
public class ExtendedNode<T> extends TreeNode<T> {
    public boolean isExtended;

    public ExtendedNode(T data, boolean isExtended) {
        super(data, isExtended);
        this.isExtended = isExtended;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ExtendedNode<T> addSons(ArrayList<ExtendedNode> sons) {
        addChildren((ArrayList) sons);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ArrayList<ExtendedNode> getSons() {
        return (ArrayList) getChildren();
    }

    public boolean hasSons() {
        return hasChildren();
    }
}
