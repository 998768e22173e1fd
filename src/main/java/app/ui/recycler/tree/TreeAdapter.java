/*
 * Connects a FlatTree to a RecyclerView. It turns tree edits into the matching adapter change
 * notifications, and it serves each row's node and depth to the holders made by a
 * ViewHolderFactory. Holders call back through TreeActions to toggle or remove rows.
 */
package app.ui.recycler.tree;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TreeAdapter extends RecyclerView.Adapter<TreeViewHolder> implements TreeActions {

    public FlatTree tree;
    public boolean clickable = false;
    public RecyclerView recyclerView;
    public ViewHolderFactory factory;

    public TreeAdapter(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
    }

    public final TreeAdapter setData(List<TreeNode> roots, ViewHolderFactory factory){
        this.tree = new FlatTree(roots);
        this.factory = factory;
        return this;
    }

    public boolean isClickable() {
        return clickable;
    }

    @Override
    public final void onBindViewHolder(@NonNull TreeViewHolder holder, int position) {
        holder.bind(tree.getItem(position));
    }

    @NonNull
    @Override
    public final TreeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return factory.create(this, parent, viewType);
    }

    @Override
    public void removeItem(int position){
        TreeNode node = tree.getItem(position);
        int actualPos = tree.getPosition(node);
        if (actualPos == -1) return;
        if (node.parent != null)
            notifyItemChanged(tree.getPosition(node.parent));
        // The parent row is rebound because its list of children shrinks. The removed range starts
        // at the node's row and is as long as the count that removeNode returns.
        notifyItemRangeRemoved(actualPos, tree.removeNode(node));
    }

    @Override
    public void removeNested(int position, int depth){
        // The node removed may be a single-child ancestor of this row rather than the row itself,
        // so its own position is looked up.
        TreeNode removeCandidate = tree.findAncestor(position, depth);
        int actualPos = tree.getPosition(removeCandidate);
        if (actualPos == -1) return;
        if (removeCandidate.parent != null)
            notifyItemChanged(tree.getPosition(removeCandidate.parent));
        notifyItemRangeRemoved(actualPos, tree.removeNode(removeCandidate));
    }

    @Override
    public boolean toggleItem(int position) {
        int[] range;
        TreeNode node = tree.getItem(position);
        // Comparing the visible counts before and after the toggle decides whether rows were
        // inserted, removed or only changed.
        int oldCount = tree.getVisibleCount();
        range = tree.toggleExpand(node, position);
        int newCount = tree.getVisibleCount();
        if (range[0] != -1){
            notifyItemChanged(position);
            if (newCount > oldCount) {
                notifyItemRangeInserted(range[0], range[1]);
                // This needs a LinearLayoutManager. When the first new child is below the last
                // visible row, the list scrolls to it.
                if (range[0] > ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition()){
                    recyclerView.smoothScrollToPosition(range[0]);
                }
            } else if (newCount < oldCount) {
                notifyItemRangeRemoved(range[0], range[1]);
            } else {
                notifyItemRangeChanged( range[0], range[1]);
            }
        }else {
            Log.d("dpf", "无数据");
        }
        return node.expanded;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public final int getItemCount() {
        // Stays 0 until setData supplies a factory.
        return factory == null ? 0 : tree.getVisibleCount();
    }

    @Override
    public final int getItemViewType(int i) { return tree.getItem(i).depth; }
}
