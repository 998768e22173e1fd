/*
 * Turns a flat list of nodes into a forest. sortNodes tests each pair once and records the parent
 * and child links on both nodes. It then collects the nodes left without a parent as roots and
 * gives every node its icon.
 */
package com.zentaria.dallas_mo.message.treeview;

import com.zentaria.dallas_mo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Links the flat list of nodes into a tree (by id / parent id) and returns the roots.
 */
public class NodeHelper {

    public static List<Node> sortNodes(List<Node> nodes) {
        List<Node> roots = new ArrayList<>();
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            Node node = nodes.get(i);
            // Only pairs with j > i are tested, so each pair is seen once; both directions are
            // checked because a parent may come before or after its child. With 3 nodes the pairs
            // are (0,1), (0,2) and (1,2).
            for (int j = i + 1; j < size; j++) {
                Node other = nodes.get(j);
                if (node.isParentOf(other)) {
                    node.getChildren().add(other);
                    other.setParent(node);
                } else if (node.isChildOf(other)) {
                    other.getChildren().add(node);
                    node.setParent(other);
                }
            }
        }
        for (Node node : nodes) {
            if (node.isRoot()) {
                roots.add(node);
            }
            setNodeIcon(node);
        }
        // The caller's list is emptied as a side effect; the tree is reached only through the
        // returned roots.
        nodes.clear();
        return roots;
    }

    public static void setNodeIcon(Node node) {
        // -1 marks a leaf, for which the adapter hides the icon; a branch gets the down arrow when
        // open and the up arrow when closed.
        if (node.isLeaf()) {
            node.setIcon(-1);
        } else {
            node.setIcon(node.isExpanded() ? R.drawable.down : R.drawable.up);
        }
    }
}
