/*
 * A node of a generic tree that carries data, a parent link, a mutable child list and an expanded
 * flag. Each way of adding children also sets their parent to this node. FlatTree fills in depth
 * when it flattens the tree.
 */
package app.ui.recycler.tree;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;

public class TreeNode<T> {

    public TreeNode parent;
    public int depth;
    public T data;
    public ArrayList<TreeNode> children = new ArrayList<>();
    public boolean expanded = false;

    /**
     * Passing null or no children leaves the list empty.
     */
    public TreeNode(T data, boolean expanded, @Nullable TreeNode... children) {
        this.data = data;
        this.expanded = expanded;
        if (children != null && children.length > 0){
            Collections.addAll(this.children, children);
            for (TreeNode child : children) child.parent = this;
        }
    }

    /**
     * Inserts at the given index of the child list. A null or empty list changes nothing. It
     * returns this node so calls can be chained.
     */
    public TreeNode insertChildren(int location, ArrayList<TreeNode> children){
        if (children != null && children.size() > 0){
            this.children.addAll(location, children);
            for (TreeNode child : children) child.parent = this;
        }
        return this;
    }

    /**
     * Appends the given children after the existing ones.
     */
    public TreeNode addChildren(ArrayList<TreeNode> children){ return insertChildren(this.children.size(), children); }

    public ArrayList<TreeNode> getChildren() {
        return children;
    }

    public boolean hasChildren(){ return children != null && children.size() > 0; }
}
