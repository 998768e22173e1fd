package app.ui.recycler.tree;

/**
 * Positions are adapter positions among visible rows, not indexes into the full tree. toggleItem
 * returns the node's new expanded state.
 */
public interface TreeActions {
    /**
     * remove a node
     */
    void removeItem(int position);

    /**
     * find the ancestor which depth greater than provided depth on only child condition
     * then remove the result node
     *
     * @param position the position of current node
     * @param depth the greater depth to be search
     */
    void removeNested(int position, int depth);

    /**
     * toggle the expanded state of a node
     */
    boolean toggleItem(int position);
}
