/*
 * A fluent builder for an expandable tree list. build() prepares the RecyclerView through
 * TreeViewBuilder.create. init() stores the roots and the holder factory, and setEnableExtended
 * stores a flag. complete() builds an ExtendedRecyclerAdapter, fills it, attaches it to the
 * RecyclerView and returns it as the helper that holders and callers use.
 */
package com.zentaria.dallas_core.ui.view.extendedRecyclerView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.ui.recycler.tree.TreeViewBuilder;

/**
 * Sets up a RecyclerView as an expandable tree list:
 * build(recyclerView).init(roots, factory).setEnableExtended(true).complete().
 */
public class ExtendedRecyclerViewBuilder {
    private final RecyclerView recyclerView;
    private List<ExtendedNode> roots;
    private ExtendedHolderFactory factory;
    private boolean enableExtended;

    private ExtendedRecyclerViewBuilder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // a layout manager that tolerates index errors during layout, as TreeViewBuilder sets
        TreeViewBuilder.create(recyclerView);
    }

    /**
     * The only way to get a builder, since the constructor is private.
     */
    public static ExtendedRecyclerViewBuilder build(RecyclerView recyclerView) {
        return new ExtendedRecyclerViewBuilder(recyclerView);
    }

    /**
     * Required before complete(). Roots are not checked here, so a null list is passed on to the
     * adapter as it is.
     */
    public ExtendedRecyclerViewBuilder init(List<ExtendedNode> roots, ExtendedHolderFactory factory) {
        this.roots = roots;
        this.factory = factory;
        return this;
    }

    public ExtendedRecyclerViewBuilder setEnableExtended(boolean enableExtended) {
        this.enableExtended = enableExtended;
        return this;
    }

    /**
     * Only the factory is checked to detect a missing init() call. The adapter gets its data and
     * flag before setAdapter, so the RecyclerView's first layout already sees the filled tree.
     */
    public ExtendedRecyclerViewHelper complete() {
        if (factory == null) {
            throw new IllegalArgumentException("must call the method init()");
        }
        ExtendedRecyclerAdapter adapter = new ExtendedRecyclerAdapter(recyclerView);
        adapter.setData(roots, factory);
        adapter.setEnableExtended(enableExtended);
        recyclerView.setAdapter(adapter);
        return adapter;
    }
}
