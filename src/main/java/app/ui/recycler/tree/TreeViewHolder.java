/*
 * A base holder for one tree row. When its adapter is clickable, a click on the holder's target
 * view toggles the row through TreeActions.
 */
package app.ui.recycler.tree;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class TreeViewHolder<T> extends RecyclerView.ViewHolder {

    public TreeActions adapter;

    public TreeViewHolder(final TreeActions adapter, @NonNull View itemView) {
        super(itemView);
        this.adapter = adapter;
        // The adapter must be a TreeAdapter. The clickable flag is read once here, so a later
        // setClickable affects only holders created after it. getClickTarget runs inside this
        // constructor, before subclass fields are assigned, and when it returns null the whole
        // item view is used.
        if (((TreeAdapter)adapter).isClickable()){
            (getClickTarget() != null ? getClickTarget() : itemView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.toggleItem(getLayoutPosition());
                }
            });
        }
    }

    public abstract void bind(TreeNode<T> node);

    public abstract View getClickTarget();
}
