/*
 * Binds one expandable node of an ExtendedRecyclerViewHelper tree to its row. setData writes the
 * node's name and picks the arrow drawable from the node's state on every bind.
 * getExtendedClickView hands the helper the whole row as the toggle target. deptCode is only
 * stored when the holder is built.
 */
package com.zentaria.dallas_mo.message.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedHolder;
import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedNode;
import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedRecyclerViewHelper;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.Type1Bean;

/**
 * A department header of the enterprise address book: its name, and an arrow that shows whether it is open; a tap opens or closes it.
 */
public class Type1Holder extends ExtendedHolder<Type1Bean> {

    private final String deptCode;
    private final TextView textView;
    private final ImageView imageView;

    public Type1Holder(String deptCode, ExtendedRecyclerViewHelper helper, View itemView) {
        super(helper, itemView);
        this.deptCode = deptCode;
        textView = (TextView) itemView.findViewById(R.id.textView);
        imageView = (ImageView) itemView.findViewById(R.id.image);
    }

    @Override
    public void setData(ExtendedNode<Type1Bean> node) {
        textView.setText(node.data.name);
        // An open node shows the down drawable and a closed node the up drawable. Because this
        // runs on every bind, a recycled row always takes the state of its current node.
        imageView.setImageResource(node.isExtended ? R.drawable.down : R.drawable.up);
        // INVISIBLE rather than GONE keeps the arrow's space, so the names of nodes with and
        // without children stay aligned.
        imageView.setVisibility(node.hasSons() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected View getExtendedClickView() {
        // Returning itemView makes a tap anywhere on the row the expand and collapse trigger.
        return itemView;
    }
}
