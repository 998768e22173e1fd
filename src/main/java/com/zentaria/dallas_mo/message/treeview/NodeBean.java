/*
 * Carries one organisation row as read-only values. The names differ from Dept's: deptId and
 * deptName here correspond to id and name there.
 */
package com.zentaria.dallas_mo.message.treeview;

/**
 * One row of the organisation reply before it becomes a tree node: a department (deptName set,
 * type empty) or an employee (type "single").
 */
public class NodeBean {
    private String deptId;
    private String parentId;
    private String deptName;
    private String empNo;
    private String empName;
    private String type;
    private String engName;
    private String empNameJt;

    /**
     * The argument order differs from Dept's constructor: here type comes sixth, after empNo and
     * empName, while Dept takes it fourth, so converting one to the other must reorder arguments.
     */
    public NodeBean(String deptId, String parentId, String deptName, String empNo, String empName, String type, String engName, String empNameJt) {
        this.deptId = deptId;
        this.parentId = parentId;
        this.deptName = deptName;
        this.empNo = empNo;
        this.empName = empName;
        this.type = type;
        this.engName = engName;
        this.empNameJt = empNameJt;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getEmpNo() {
        return empNo;
    }

    public String getEmpName() {
        return empName;
    }

    public String getType() {
        return type;
    }

    public String getEngName() {
        return engName;
    }

    public String getEmpNameJt() {
        return empNameJt;
    }
}
