/*
 * Holds one group of people under a single SubDept value: the outer bean carries the group key and
 * a mutable list of nested ListBean entries, each describing one person with ids, names, title,
 * photo path and role strings. Callers build the outer bean with its key, then add entries through
 * the list returned by getList, since the list starts empty and the getter hands back the live
 * instance. Nothing here checks that an entry's own SubDept matches the outer key, so keeping them
 * consistent falls to whatever fills the list.
 */
package com.zentaria.dallas_mo.message.bean;

import java.util.ArrayList;
import java.util.List;

public class OrganizationBean {

    private String SubDept;
    /**
     * Starts as an empty ArrayList, so getList is non-null unless setList is given null; the field
     * shares its name with the List type, which Java allows because type names and variable names
     * are resolved separately.
     */
    private List<ListBean> List = new ArrayList<>();

    public OrganizationBean(String subDept) {
        SubDept = subDept;
    }

    public String getSubDept() {
        return SubDept;
    }

    public void setSubDept(String SubDept) {
        this.SubDept = SubDept;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through the result
     * changes this bean.
     */
    public List<ListBean> getList() {
        return List;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here too.
     */
    public void setList(List<ListBean> List) {
        this.List = List;
    }

    @Override
    public String toString() {
        return "OrganizationBean{" +
                "SubDept='" + SubDept + '\'' +
                ", List=" + List +
                '}';
    }

    /**
     * One person row; every field is a String and none is validated, so any of them may be null.
     */
    public static class ListBean {

        private String SubDept;
        private String TitleCode;
        private String EmpId;
        private String FullName;
        /**
         * The only constructor always assigns this from its argument, so a null photoPath leaves
         * it null rather than empty.
         */
        private String PhotoPath = "";
        private String Sub;
        private String accountId;
        private String empRole;
        private String chineseName;
        private String enName;

        /**
         * Ten String parameters in a row, so swapping two of them still compiles; the argument
         * order must match the field order above.
         */
        public ListBean(String subDept, String titleCode, String empId, String fullName, String photoPath, String sub, String accountId, String empRole, String chineseName, String enName) {
            SubDept = subDept;
            TitleCode = titleCode;
            EmpId = empId;
            FullName = fullName;
            PhotoPath = photoPath;
            Sub = sub;
            this.accountId = accountId;
            this.empRole = empRole;
            this.chineseName = chineseName;
            this.enName = enName;
        }

        public String getChineseName() {
            return chineseName;
        }

        public void setChineseName(String chineseName) {
            this.chineseName = chineseName;
        }

        public String getEnName() {
            return enName;
        }

        public void setEnName(String enName) {
            this.enName = enName;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public String getEmpRole() {
            return empRole;
        }

        public void setEmpRole(String empRole) {
            this.empRole = empRole;
        }

        public String getSubDept() {
            return SubDept;
        }

        public void setSubDept(String SubDept) {
            this.SubDept = SubDept;
        }

        public String getTitleCode() {
            return TitleCode;
        }

        public void setTitleCode(String TitleCode) {
            this.TitleCode = TitleCode;
        }

        public String getEmpId() {
            return EmpId;
        }

        public void setEmpId(String EmpId) {
            this.EmpId = EmpId;
        }

        public String getFullName() {
            return FullName;
        }

        public void setFullName(String FullName) {
            this.FullName = FullName;
        }

        public String getPhotoPath() {
            return PhotoPath;
        }

        public void setPhotoPath(String PhotoPath) {
            this.PhotoPath = PhotoPath;
        }

        public String getSub() {
            return Sub;
        }

        public void setSub(String Sub) {
            this.Sub = Sub;
        }

        /**
         * Leaves out accountId, empRole, chineseName and enName, so text produced here does not
         * show those four values.
         */
        @Override
        public String toString() {
            return "ListBean{" +
                    "SubDept='" + SubDept + '\'' +
                    ", TitleCode='" + TitleCode + '\'' +
                    ", EmpId='" + EmpId + '\'' +
                    ", FullName='" + FullName + '\'' +
                    ", PhotoPath='" + PhotoPath + '\'' +
                    ", Sub='" + Sub + '\'' +
                    '}';
        }
    }
}
