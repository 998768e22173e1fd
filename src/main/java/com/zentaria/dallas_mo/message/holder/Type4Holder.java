/*
 * Binds a tree node's name to a single TextView. getExtendedClickView supplies no view, so this
 * row gives the helper no expand or collapse target.
 */
package com.zentaria.dallas_mo.message.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedHolder;
import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedNode;
import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedRecyclerViewHelper;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.Type4Bean;

/**
 * A fourth-level row of the enterprise address book: its name.
 */
public class Type4Holder extends ExtendedHolder<Type4Bean> {

    private final String deptCode;
    private final TextView textView;

    public Type4Holder(String deptCode, ExtendedRecyclerViewHelper helper, View itemView) {
        super(helper, itemView);
        this.deptCode = deptCode;
        textView = (TextView) itemView.findViewById(R.id.textView);
    }

    @Override
    public void setData(ExtendedNode<Type4Bean> node) {
        // node.data is dereferenced directly, so a node with null data throws a
        // NullPointerException here.
        textView.setText(node.data.name);
    }

    @Override
    protected View getExtendedClickView() {
        // A null result means the helper has no click view to attach for this row.
        return null;
    }
}
