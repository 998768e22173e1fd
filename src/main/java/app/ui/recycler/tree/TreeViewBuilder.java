/*
 * Sets up a RecyclerView as a tree view. It installs its layout manager when the builder is
 * created, takes the nodes and the holder factory in configure, and in build it creates a
 * TreeAdapter, attaches it and returns it as TreeActions. configure must be called before build.
 */
package app.ui.recycler.tree;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TreeViewBuilder {

    public List<TreeNode> nodes;
    public ViewHolderFactory factory;
    public boolean clickable = false;
    public RecyclerView recyclerView;

    public boolean initialized;

    public TreeViewBuilder(RecyclerView view){
        this.recyclerView = view;
        // The layout manager has to be a LinearLayoutManager, because TreeAdapter casts it to find
        // the last visible row.
        this.recyclerView.setLayoutManager(new SafeLinearLayoutManager(recyclerView.getContext()));
        this.initialized = false;
    }

    public static TreeViewBuilder create(RecyclerView view){
        return new TreeViewBuilder ( view );
    }

    public TreeActions build() {
        // This is thrown when configure was never called. configure is what sets initialized.
        if (!initialized) throw new IllegalArgumentException("must call the method init()");
        TreeAdapter adapter = new TreeAdapter(recyclerView);
        adapter.setData(nodes, factory);
        // The flag is copied onto the adapter before the adapter is attached, so holders created
        // afterwards see it.
        adapter.setClickable(clickable);
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    public TreeViewBuilder configure (List<TreeNode> nodes, ViewHolderFactory factory) {
        this.nodes = nodes;
        this.factory = factory;
        this.initialized = true;
        return this;
    }

    public TreeViewBuilder setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    /**
     * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException.
     */
    public class SafeLinearLayoutManager extends LinearLayoutManager {
        public SafeLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // index errors during layout are ignored
            }
        }
    }
}
