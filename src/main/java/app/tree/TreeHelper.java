/*
 * Turns a flat list of tree nodes into linked trees and sets each node's expand icon. buildTree
 * links parents and children, and updateIcon then picks the drawable from each node's leaf and
 * expanded state.
 */
package app.tree;

import com.zentaria.dallas_mo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * TreeNode帮助类
 */
public class TreeHelper {

    /**
     * 根据节点展开状态设置图标，叶子节点不显示图标
     */
    public static void updateIcon(TreeNode node) {
        if (!node.isLeaf()) {
            if (node.isExpanded()) {
                node.setIcon(R.drawable.down);
            } else {
                node.setIcon(R.drawable.up);
            }
        } else {
            node.setIcon(-1);
        }
    }

    /**
     * 将节点列表组装成树，返回根节点列表，并清空传入的列表
     */
    public static List<TreeNode> buildTree(List<TreeNode> allNodes) {
        List<TreeNode> rootNodes = new ArrayList<>();
        int size = allNodes.size();
        for (int i = 0; i < size; i++) {
            TreeNode node = allNodes.get(i);
            // Each pair is compared once and tested in both directions, so list order does not
            // matter. With n nodes this makes n(n-1)/2 comparisons, for example 45 for 10 nodes.
            for (int j = i+1; j < size; j++) {
                TreeNode other = allNodes.get(j);
                if (node.isParentOf(other)) {//找到子节点
                    node.getChildren().add(other);
                    other.setParent(node);
                } else if (node.isChildOf(other)) {//找到父节点
                    other.getChildren().add(node);
                    node.setParent(other);
                }
            }
        }

        for (TreeNode node : allNodes) {
            if (node.isRoot()) {
                rootNodes.add(node);
            }

            updateIcon(node);
        }

        // The caller's list is emptied. The nodes then stay reachable only through the returned
        // roots and their children.
        allNodes.clear();

        return rootNodes;
    }
}
