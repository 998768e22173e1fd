/*
 * Tree node for one organisation entry, keyed by strings. key and parentKey link nodes together.
 * label, type, empNo, empName and nickname are what the list adapter shows, and type decides
 * whether a tap opens a contact or expands a group.
 */
package app.tree;

/**
 * 员工节点
 */
public class EmployeeNode extends TreeNode<String>{
    public String parentKey;
    public String key;
    public String label;
    public String empName;
    public String nickname;
    public String type;
    public String empNo;

    /**
     * The arguments come in a different order from the field declarations, so callers must follow
     * this signature exactly.
     */
    public EmployeeNode(String key, String parentKey, String label, String type, String empNo, String empName, String nickname, String photo) {
        this.key = key;
        this.parentKey = parentKey;
        this.label = label;
        this.type = type;
        this.empNo = empNo;
        this.empName = empName;
        this.nickname = nickname;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getParentKey() {
        return parentKey;
    }

    @Override
    public boolean isChildOf(TreeNode node) {
        // parentKey must not be null, because equals is called on it. A node whose parentKey
        // matches no other node's key is left as a root by TreeHelper.buildTree.
        if (this.parentKey.equals(node.getKey())) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isParentOf(TreeNode node) {
        if (this.key.equals(node.getParentKey())) {
            return true;
        }

        return false;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getEmpNo() {
        return empNo;
    }

    @Override
    public String getEmpName() {
        return empName;
    }

    @Override
    public String getNickname() {
        return nickname;
    }
}
