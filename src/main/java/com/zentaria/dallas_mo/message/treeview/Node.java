package com.zentaria.dallas_mo.message.treeview;

import com.zentaria.dallas_mo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the organisation tree (department or employee). Level 1 is a root; the icon shows
 * whether a department is open (down) or closed (up), -1 for a leaf.
 */
public abstract class Node {
    protected Node parent;
    protected final List<Node> children = new ArrayList<>();
    protected boolean expanded = false;
    protected int icon;
    protected int level = -1;

    public int getIcon() {
        return icon;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isRoot() {
        return parent == null;
    }

    public int getLevel() {
        if (level == -1) {
            level = (parent == null ? 0 : parent.getLevel()) + 1;
        }
        return level;
    }

    public abstract String getId();

    public abstract String getPId();

    public abstract boolean isChildOf(Node node);

    public abstract boolean isParentOf(Node node);

    public abstract String getName();

    /** "single" for an employee, anything else for a department. */
    public abstract String getType();

    public abstract String getEmpNo();

    public abstract String getEmpName();

    public abstract String getEngName();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        icon = expanded ? R.drawable.down : R.drawable.up;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }
}
