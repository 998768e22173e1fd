/*
 * Binds a group header row of the tree. The title shows the group name, a full-width colon and the
 * child count, and the arrow follows the expanded flag. A long press removes the row through the
 * adapter.
 */
package app.contact.request;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.Type4Bean;

import app.ui.recycler.tree.TreeActions;
import app.ui.recycler.tree.TreeNode;
import app.ui.recycler.tree.TreeViewHolder;

public class GroupHeaderViewHolder extends TreeViewHolder<Type4Bean> implements View.OnLongClickListener {

    public TextView titleText;
    public ImageView arrowIcon;

    public GroupHeaderViewHolder(String argument, TreeActions adapter, View itemView) {
        super(adapter, itemView);

        titleText = itemView.findViewById(R.id.textView);
        arrowIcon = itemView.findViewById(R.id.image);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void bind(TreeNode<Type4Bean> node) {
        // getChildren must not return null. Example: name "G" with 3 children shows G：3.
        titleText.setText(node.data.name + "：" + node.getChildren().size());

        arrowIcon.setImageResource(node.expanded ? R.drawable.down
                : R.drawable.up);

        // GONE, unlike INVISIBLE in the other headers, also frees the arrow's space when the group
        // has no children.
        if (!node.hasChildren()) {
            arrowIcon.setVisibility(View.GONE);
        } else {
            arrowIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the position at press time, so a recycled holder removes the row it currently shows;
     * returning true consumes the press.
     */
    @Override
    public boolean onLongClick(View v) {
        adapter.removeItem(getLayoutPosition());

        return true;
    }

    @Override
    public View getClickTarget() {
        return null;
    }
}
