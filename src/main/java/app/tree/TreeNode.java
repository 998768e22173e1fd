/*
 * Base for nodes of the displayed tree. It holds the parent, children, expanded flag, icon and a
 * cached depth, while subclasses supply keys, labels and employee data. setExpanded keeps the icon
 * in step with the flag.
 */
package app.tree;

import com.zentaria.dallas_mo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点基类
 */
public abstract class TreeNode<T> {
    public TreeNode parent;
    public List<TreeNode> children = new ArrayList<>();
    public boolean expanded = false;
    public int icon;
    /**
     * -1 means the level is not yet computed; getLevel fills it in on the first call.
     */
    public int level = -1;

    public int getIcon() {
        return icon;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.size() <= 0;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public int getLevel() {
        if (this.level == -1) {
            // Roots get level 1 and each child one more, so a grandchild of a root is level 3. The
            // value is cached, so a parent set after the first call is not reflected.
            this.level = (this.parent == null ? 0 : this.parent.getLevel()) + 1;
        }

        return this.level;
    }

    public abstract T getKey();

    public abstract T getParentKey();

    public abstract boolean isChildOf(TreeNode node);

    public abstract boolean isParentOf(TreeNode node);

    public abstract String getLabel();

    public abstract String getType();

    public abstract String getEmpNo();

    public abstract String getEmpName();

    public abstract String getNickname();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (this.expanded) {
            this.icon = R.drawable.down;
        } else {
            this.icon = R.drawable.up;
        }
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }
}
