/*
 * A CommonResult subtype that holds two parallel lists of person rows, List of ListBean and List2
 * of List2Bean, with ListName and ListEnname beside the first and List2Name and List2Enname beside
 * the second, plus DialogType and ServerIP. The two row classes declare the same nine string
 * fields and accessors but are distinct types, and both implement Serializable. All accessors
 * store or return values as they are, with no validation.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.io.Serializable;
import java.util.List;

/**
 * Unlike GetAddFriendApply, this class declares no getIsOK or getMsg override, so those calls
 * reach CommonResult's own versions.
 */
public class GetAddFriendApplyV2 extends CommonResult {

    private String DialogType;
    /**
     * ListName and ListEnname, and List2Name and List2Enname, relate to their lists by name only.
     * No code here ties a label to its list, so each is set and read on its own.
     */
    private String List2Enname;
    private String List2Name;
    private String ListEnname;
    private String ListName;
    private String ServerIP;
    /**
     * List and List2 hold different element types, so a row from one cannot be added to the other
     * without copying it field by field.
     */
    private List<ListBean> List;
    private List<List2Bean> List2;

    public String getDialogType() {
        return DialogType;
    }

    /**
     * Returns the stored list itself, not a copy, and null when it was never set; getList2 behaves
     * the same way.
     */
    public List<ListBean> getList() {
        return List;
    }

    public List<List2Bean> getList2() {
        return List2;
    }

    public String getList2Enname() {
        return List2Enname;
    }

    public String getList2Name() {
        return List2Name;
    }

    public String getListEnname() {
        return ListEnname;
    }

    public String getListName() {
        return ListName;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public void setDialogType(String dialogType) {
        DialogType = dialogType;
    }

    public void setList(List<ListBean> list) {
        List = list;
    }

    public void setList2(List<List2Bean> list2) {
        List2 = list2;
    }

    public void setList2Enname(String list2Enname) {
        List2Enname = list2Enname;
    }

    public void setList2Name(String list2Name) {
        List2Name = list2Name;
    }

    public void setListEnname(String listEnname) {
        ListEnname = listEnname;
    }

    public void setListName(String listName) {
        ListName = listName;
    }

    public void setServerIP(String serverIP) {
        ServerIP = serverIP;
    }

    /**
     * Implements Serializable and holds only String fields, so a row can go through Java object
     * serialization as a whole. Unlike the row in GetAddFriendApply, it has Status and no photo
     * path.
     */
    public static class ListBean implements Serializable {

        private String AccountId;
        private String ChineseName;
        private String DeptCode;
        private String EmpId;
        private String EmpRole;
        private String EnName;
        private String FullName;
        /**
         * Status is free text here; no set of values is defined, so callers compare strings and
         * handle null.
         */
        private String Status;
        private String UserJid;

        public String getAccountId() {
            return AccountId;
        }

        public String getChineseName() {
            return ChineseName;
        }

        public String getDeptCode() {
            return DeptCode;
        }

        public String getEmpId() {
            return EmpId;
        }

        public String getEmpRole() {
            return EmpRole;
        }

        public String getEnName() {
            return EnName;
        }

        public String getFullName() {
            return FullName;
        }

        public String getStatus() {
            return Status;
        }

        public String getUserJid() {
            return UserJid;
        }

        public void setAccountId(String AccountId) {
            this.AccountId = AccountId;
        }

        public void setChineseName(String ChineseName) {
            this.ChineseName = ChineseName;
        }

        public void setDeptCode(String DeptCode) {
            this.DeptCode = DeptCode;
        }

        public void setEmpId(String EmpId) {
            this.EmpId = EmpId;
        }

        public void setEmpRole(String EmpRole) {
            this.EmpRole = EmpRole;
        }

        public void setEnName(String EnName) {
            this.EnName = EnName;
        }

        public void setFullName(String FullName) {
            this.FullName = FullName;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public void setUserJid(String UserJid) {
            this.UserJid = UserJid;
        }
    }

    /**
     * Mirrors ListBean field for field, but a change to one class does not carry over to the
     * other, so both must be edited together to keep them alike.
     */
    public static class List2Bean implements Serializable {

        private String AccountId;
        private String ChineseName;
        private String DeptCode;
        private String EmpId;
        private String EmpRole;
        private String EnName;
        private String FullName;
        private String Status;
        private String UserJid;

        public String getAccountId() {
            return AccountId;
        }

        public String getChineseName() {
            return ChineseName;
        }

        public String getDeptCode() {
            return DeptCode;
        }

        public String getEmpId() {
            return EmpId;
        }

        public String getEmpRole() {
            return EmpRole;
        }

        public String getEnName() {
            return EnName;
        }

        public String getFullName() {
            return FullName;
        }

        public String getStatus() {
            return Status;
        }

        public String getUserJid() {
            return UserJid;
        }

        public void setAccountId(String AccountId) {
            this.AccountId = AccountId;
        }

        public void setChineseName(String ChineseName) {
            this.ChineseName = ChineseName;
        }

        public void setDeptCode(String DeptCode) {
            this.DeptCode = DeptCode;
        }

        public void setEmpId(String EmpId) {
            this.EmpId = EmpId;
        }

        public void setEmpRole(String EmpRole) {
            this.EmpRole = EmpRole;
        }

        public void setEnName(String EnName) {
            this.EnName = EnName;
        }

        public void setFullName(String FullName) {
            this.FullName = FullName;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public void setUserJid(String UserJid) {
            this.UserJid = UserJid;
        }
    }
}
