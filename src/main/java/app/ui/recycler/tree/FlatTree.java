/*
 * Keeps a tree of TreeNodes as a pre-order list so that a RecyclerView can show it as a flat list.
 * flatNodes holds every node in depth-first order with its depth set. The first visibleCount
 * entries of visibleIndexes map each row on screen to an index in flatNodes, leaving out the
 * descendants of collapsed nodes. Removing a node or toggling one edits this state and then
 * rebuilds visibleIndexes. Changes made directly on TreeNode children show up only after setRoots.
 */
package app.ui.recycler.tree;

import java.util.ArrayList;
import java.util.List;

public class FlatTree {

    public int[] visibleIndexes;
    public int visibleCount;
    public List<TreeNode> flatNodes = new ArrayList<>();
    public List<TreeNode> roots;

    public FlatTree(List<TreeNode> roots){
        this.roots = roots;
        setRoots(roots);
    }

    /**
     * Returns the number of rows that disappear, which is the node plus its visible descendants.
     * The caller's roots list or the parent's children list is changed in place.
     */
    public int removeNode(TreeNode node){
        int removedCount = countVisible(node);
        TreeNode parent = node.parent;
        node.parent = null;
        if (parent != null){
            parent.getChildren().remove(node);
        }else {
            roots.remove(node);
        }

        int depth = node.depth;
        int start = flatNodes.indexOf(node);
        flatNodes.remove(start);
        // The subtree is the run of entries just after the node that are deeper than it. With
        // depths [0,1,2,1] and the node at index 1, the entries at indexes 1 and 2 are removed.
        while (start < flatNodes.size() && flatNodes.get(start).depth > depth){
            flatNodes.remove(start);
        }
        visibleCount = flattenVisible(flatNodes, visibleIndexes);
        return removedCount;
    }

    /**
     * Counts the node itself, plus the descendants of any expanded node, recursively. A null node
     * gives 0.
     */
    public int countVisible(TreeNode<?> node){
        if (node == null) return 0;
        int count = 1;
        if (node.expanded && node.getChildren() != null && node.getChildren().size() != 0){
            for (TreeNode n : node.getChildren()){
                count += countVisible(n);
            }
        }
        return count;
    }

    public int getVisibleCount(){
        return visibleCount;
    }

    /**
     * The position must be below visibleCount.
     */
    public TreeNode getItem(int position){ return flatNodes.get(visibleIndexes[position]); }

    /**
     * Returns {first row after the node, number of rows under it when expanded}, or {-1, 0} when
     * the node has no descendants. It ignores the node's own expanded flag, so a toggle in either
     * direction yields the same range. Example: a node at row 3 whose children are a collapsed A
     * with two children and a leaf B gives {4, 2}.
     */
    public final int[] getChildRange(int position){
        int depth = flatNodes.get(visibleIndexes[position]).depth;
        int[] range = new int[]{-1, -1};

        int n = 0;
        int start = visibleIndexes[position] + 1;
        while (start < flatNodes.size()
                && flatNodes.get(start).depth > depth){
            // range start
            if (range[0] == -1) range[0] = position + 1;

            // if collapsed, skip all children
            if (!flatNodes.get(start).expanded) {
                int childDepth = flatNodes.get(start).depth;
                do start ++;
                while (start < flatNodes.size() && flatNodes.get(start).depth > childDepth);
            }else{
                start++;
            }
            n++;
        }
        range[1] = n;
        return range;
    }

    /**
     * Returns -1 when the node is hidden under a collapsed ancestor or is not in the tree.
     */
    public int getPosition(TreeNode node){
        int idx = flatNodes.indexOf(node);
        for (int i = 0;i < visibleCount;i++){
            if (visibleIndexes[i] == idx)
                return i;
        }
        return -1;
    }

    /**
     * Climbs from the row's node through parents that have a single child and are deeper than
     * depth, and returns the highest node reached. For a chain root(0) to a(1) to b(2) to c(3),
     * each node an only child, searching from c with depth 0 returns a.
     */
    public TreeNode findAncestor(int position, int depth){
        TreeNode node = flatNodes.get(visibleIndexes[position]);
        TreeNode parent = node.parent;
        do {
            if (parent == null || parent.getChildren().size() > 1) break;
            if (parent.depth <= depth) break;
            node = parent;
            parent = parent.parent;
        }while (true);

        return node;
    }

    /**
     * Writes the flatNodes index of each visible node into indexList and returns how many it
     * wrote. The array must hold at least as many slots as there are nodes.
     */
    public final int flattenVisible(List<TreeNode> nodes, int[] indexList) {
        int visibleCount = 0;
        for (int i = 0;i < nodes.size();){
            indexList[visibleCount++] = i;
            int depth = nodes.get(i).depth;
            // For a collapsed node, every following entry deeper than it is skipped, because those
            // entries are its subtree.
            if (!nodes.get(i).expanded) {
                do i ++;
                while (i < nodes.size() && nodes.get(i).depth > depth);
            }else{
                i++;
            }
        }
        return visibleCount;
    }

    public int[] toggleExpand(TreeNode node, int position) {
        node.expanded = !node.expanded;
        // The range is taken after the flip, and the visible indexes are rebuilt after the range.
        int[] range = getChildRange(position);
        visibleCount = flattenVisible(flatNodes, visibleIndexes);
        return range;
    }

    /**
     * Sets depth on each node in pre-order, so each subtree sits directly after its root in pool.
     */
    public final void flatten(List<TreeNode> nodes, int depth, List<TreeNode> pool){
        if (nodes == null) return;
        for (TreeNode node : nodes){
            node.depth = depth;
            pool.add(node);
            flatten(node.getChildren(), depth + 1, pool);
        }
    }

    public final void setRoots(List<TreeNode> roots) {
        this.roots = roots;
        flatNodes.clear();
        flatten(roots, 0, flatNodes);
        // The array is sized for all nodes, the most that can ever be visible. Later removals only
        // shrink visibleCount.
        visibleIndexes = new int[flatNodes.size()];
        visibleCount = flattenVisible(flatNodes, visibleIndexes);
    }
}
