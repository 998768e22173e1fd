/*
 * Binds a Type4Bean tree node to a row that shows one fixed title with its image hidden, and turns
 * a long press on the row into a nested removal through the adapter; it gives no click target.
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

public class MenuItemHolder extends TreeViewHolder<Type4Bean> implements View.OnLongClickListener {
    public TextView titleView;
    public ImageView imageView;

    public MenuItemHolder(String label, TreeActions adapter, View itemView) {
        super(adapter, itemView);

        titleView = itemView.findViewById(R.id.textView);
        imageView = itemView.findViewById(R.id.image);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void bind(TreeNode<Type4Bean> node) {
        titleView.setText("五级菜单：长按递归删除至二级菜单");
        imageView.setVisibility(View.GONE);
    }

    @Override
    public boolean onLongClick(View v) {
        // Passes the row's current layout position, with 1, to removeNested; returning true
        // consumes the long press.
        adapter.removeNested(getLayoutPosition(), 1);
        return true;
    }

    @Override
    public View getClickTarget() {
        return null;
    }
}
