/*
 * Binds a header row of the request tree with a title and an expand arrow. Unlike the other tree
 * holders here, getClickTarget returns the whole row view.
 */
package app.contact.request;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.Type1Bean;

import app.ui.recycler.tree.TreeActions;
import app.ui.recycler.tree.TreeNode;
import app.ui.recycler.tree.TreeViewHolder;

public class RequestHeaderViewHolder extends TreeViewHolder<Type1Bean> implements View.OnLongClickListener {

    public TextView title;
    public ImageView arrow;

    public RequestHeaderViewHolder(String argument, TreeActions adapter, View itemView) {
        super(adapter, itemView);

        title = itemView.findViewById(R.id.textView);
        arrow = (ImageView) itemView.findViewById(R.id.image);
    }

    /**
     * Handing back itemView makes the whole row the click target, where the other tree holders
     * here return null.
     */
    @Override
    public View getClickTarget() {
        return itemView;
    }

    @Override
    public void bind(TreeNode<Type1Bean> node) {
        title.setText(node.data.name);

        arrow.setImageResource(node.expanded ? R.drawable.down
                : R.drawable.up);

        // A childless header hides the arrow with INVISIBLE, which keeps its space in the layout.
        if (!node.hasChildren()) {
            arrow.setVisibility(View.INVISIBLE);
        } else {
            arrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the row at its current layout position through the adapter and returns true to mark
     * the press as handled.
     */
    @Override
    public boolean onLongClick(View v) {
        adapter.removeItem(getLayoutPosition());

        return true;
    }
}
