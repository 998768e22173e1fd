/*
 * Holds one organisation-tree row as immutable values and answers the Node queries from them.
 * isChildOf and isParentOf compare this row's id and parent id with another node's, which is how
 * NodeHelper.sortNodes links the flat list. getEmpNameJt is extra to Node, so code holding a plain
 * Node cannot reach it.
 */
package com.zentaria.dallas_mo.message.treeview;

/**
 * A department or employee row of the organisation tree, linked to its parent by parentId.
 */
public class Dept extends Node {
    private final String id;
    private final String pId;
    private final String name;
    private final String type;
    private final String empNo;
    private final String empName;
    private final String engName;
    private final String empNameJt;

    public Dept(String id, String pId, String name, String type, String empNo, String empName, String engName, String empNameJt) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.type = type;
        this.empNo = empNo;
        this.empName = empName;
        this.engName = engName;
        this.empNameJt = empNameJt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getPId() {
        return pId;
    }

    @Override
    public boolean isChildOf(Node node) {
        // pId must be non-null, because equals is called on it; a null id on the other node just
        // gives false.
        return pId.equals(node.getId());
    }

    @Override
    public boolean isParentOf(Node node) {
        // A null parent id on the other node gives false, so a node without a parent id is never
        // linked as anyone's child.
        return id.equals(node.getPId());
    }

    @Override
    public String getName() {
        return name;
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
    public String getEngName() {
        return engName;
    }

    public String getEmpNameJt() {
        return empNameJt;
    }
}
