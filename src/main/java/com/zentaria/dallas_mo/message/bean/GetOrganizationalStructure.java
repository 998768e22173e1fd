/*
 * Models a department tree on top of CommonResult. The root holds its id, name, parent id, the
 * employees directly in it and its child departments, and each ChildDeptsBean repeats that same
 * shape, so the tree can nest to any depth. Neither nested type implements Serializable. The
 * toString methods walk the whole tree, because printing a list calls toString on every element,
 * and each element prints its own children.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class GetOrganizationalStructure extends CommonResult {
    private String DeptID;
    private String DeptName;
    /**
     * Stored and returned by its getter, but toString does not print it.
     */
    private String ParentDeptID;
    private List<EmpListsBean> EmpLists;
    /**
     * Children use ChildDeptsBean rather than this class, so the root is the only node that
     * carries CommonResult's members.
     */
    private List<ChildDeptsBean> ChildDepts;

    public String getDeptID() {
        return DeptID;
    }

    public void setDeptID(String deptID) {
        DeptID = deptID;
    }

    public String getDeptName() {
        return DeptName;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public String getParentDeptID() {
        return ParentDeptID;
    }

    public void setParentDeptID(String parentDeptID) {
        ParentDeptID = parentDeptID;
    }

    public List<EmpListsBean> getEmpLists() {
        return EmpLists;
    }

    public void setEmpLists(List<EmpListsBean> empLists) {
        EmpLists = empLists;
    }

    public List<ChildDeptsBean> getChildDepts() {
        return ChildDepts;
    }

    public void setChildDepts(List<ChildDeptsBean> childDepts) {
        ChildDepts = childDepts;
    }

    /**
     * Prints id, name, employees and children, and a null list prints as the word null. A root
     * with id D1, name Sales, EmpLists null and an empty ArrayList of children gives
     * GetOrganizationalStructure{DeptID='D1', DeptName='Sales', EmpLists=null, ChildDepts=[]}.
     */
    @Override
    public String toString() {
        return "GetOrganizationalStructure{" +
                "DeptID='" + DeptID + '\'' +
                ", DeptName='" + DeptName + '\'' +
                ", EmpLists=" + EmpLists +
                ", ChildDepts=" + ChildDepts +
                '}';
    }

    /**
     * One employee with number, name, English name and a fourth name form; the root and every
     * child department use this same type for their employee lists.
     */
    public static class EmpListsBean {

        private String EmpNo;
        private String EmpName;
        private String EngName;
        private String EmpNameJt;

        public String getEmpNo() {
            return EmpNo;
        }

        public void setEmpNo(String EmpNo) {
            this.EmpNo = EmpNo;
        }

        public String getEmpName() {
            return EmpName;
        }

        public void setEmpName(String EmpName) {
            this.EmpName = EmpName;
        }

        public String getEngName() {
            return EngName;
        }

        public void setEngName(String EngName) {
            this.EngName = EngName;
        }

        public String getEmpNameJt() {
            return EmpNameJt;
        }

        public void setEmpNameJt(String EmpNameJt) {
            this.EmpNameJt = EmpNameJt;
        }

        @Override
        public String toString() {
            return "EmpListsBean{" +
                    "EmpNo='" + EmpNo + '\'' +
                    ", EmpName='" + EmpName + '\'' +
                    ", EngName='" + EngName + '\'' +
                    ", EmpNameJt='" + EmpNameJt + '\'' +
                    '}';
        }
    }

    public static class ChildDeptsBean {

        private String DeptID;
        private String DeptName;
        private String ParentDeptID;
        private List<EmpListsBean> EmpLists;
        /**
         * Holds further ChildDeptsBean nodes, which makes the type recursive; the tree must not
         * loop back to an ancestor for toString to finish.
         */
        private List<ChildDeptsBean> ChildDepts;

        public String getDeptID() {
            return DeptID;
        }

        public void setDeptID(String DeptID) {
            this.DeptID = DeptID;
        }

        public String getDeptName() {
            return DeptName;
        }

        public void setDeptName(String DeptName) {
            this.DeptName = DeptName;
        }

        public String getParentDeptID() {
            return ParentDeptID;
        }

        public void setParentDeptID(String ParentDeptID) {
            this.ParentDeptID = ParentDeptID;
        }

        public List<EmpListsBean> getEmpLists() {
            return EmpLists;
        }

        public void setEmpLists(List<EmpListsBean> EmpLists) {
            this.EmpLists = EmpLists;
        }

        public List<ChildDeptsBean> getChildDepts() {
            return ChildDepts;
        }

        public void setChildDepts(List<ChildDeptsBean> ChildDepts) {
            this.ChildDepts = ChildDepts;
        }

        /**
         * Same layout as the root's toString, also without ParentDeptID; nested children print
         * inside the ChildDepts brackets.
         */
        @Override
        public String toString() {
            return "ChildDeptsBean{" +
                    "DeptID='" + DeptID + '\'' +
                    ", DeptName='" + DeptName + '\'' +
                    ", EmpLists=" + EmpLists +
                    ", ChildDepts=" + ChildDepts +
                    '}';
        }
    }
}
