/*
 * Pairs a parent of type G with its children of type S and an expand flag, checking nothing; the
 * flag starts false and the child list null until set.
 */
package com.zentaria.dallas_mo.message.bean;

import java.util.List;

public class ExpandGroupItemEntity<G, S> {
    private G mParent;
    private List<S> mChildList;
    private boolean mExpand;

    public List<S> getChildList() {
        return mChildList;
    }

    public G getParent() {
        return mParent;
    }

    public boolean isExpand() {
        return mExpand;
    }

    public void setChildList(List<S> childList) {
        mChildList = childList;
    }

    public void setExpand(boolean expand) {
        mExpand = expand;
    }

    public void setParent(G parent) {
        mParent = parent;
    }
}
