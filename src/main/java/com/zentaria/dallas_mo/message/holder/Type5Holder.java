/*
 * Binds a tree node whose data is an untyped Object to a single TextView, showing it as text, and
 * gives the helper no view to expand or collapse on.
 */
package com.zentaria.dallas_mo.message.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedHolder;
import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedNode;
import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedRecyclerViewHelper;
import com.zentaria.dallas_mo.R;

/**
 * A fifth-level row of the enterprise address book: its text.
 */
public class Type5Holder extends ExtendedHolder<Object> {

    private final String deptCode;
    private final TextView textView;

    public Type5Holder(String deptCode, ExtendedRecyclerViewHelper helper, View itemView) {
        super(helper, itemView);
        this.deptCode = deptCode;
        textView = (TextView) itemView.findViewById(R.id.textView);
    }

    @Override
    public void setData(ExtendedNode<Object> node) {
        // String.valueOf turns null data into the text "null" instead of throwing; otherwise it
        // shows the object's toString.
        textView.setText(String.valueOf(node.data));
    }

    @Override
    protected View getExtendedClickView() {
        return null;
    }
}
