/*
 * A CommonResult subtype holding a reply of status text and a List of ListBean rows, each row a
 * set of account, name, department, id, role, photo path and jid strings. Field names carry the
 * capitalized spellings themselves, with no @SerializedName, and getters return stored values
 * unchanged.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class GetAddFriendApply extends CommonResult {
    private String DialogType;
    private String IsOK;
    private String Msg;
    private String ServerIP;
    /**
     * A field named List sits beside the java.util.List type without conflict, since Java resolves
     * variable and type names in separate contexts.
     */
    private List<ListBean> List;

    public String getDialogType() {
        return DialogType;
    }

    /**
     * This override and setIsOK, getMsg and setMsg use fields declared in this class, so a caller
     * holding a CommonResult reference reaches these same fields through dynamic dispatch.
     */
    @Override
    public String getIsOK() {
        return IsOK;
    }

    public List<ListBean> getList() {
        return List;
    }

    @Override
    public String getMsg() {
        return Msg;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public void setDialogType(String dialogType) {
        DialogType = dialogType;
    }

    @Override
    public void setIsOK(String isOK) {
        IsOK = isOK;
    }

    public void setList(List<ListBean> list) {
        List = list;
    }

    @Override
    public void setMsg(String msg) {
        Msg = msg;
    }

    public void setServerIP(String serverIP) {
        ServerIP = serverIP;
    }

    /**
     * Field spellings mix lowercase and capitalized first letters, such as accountId beside
     * DeptCode, so any mapping by field name depends on that exact spelling, while the getters use
     * uniform casing.
     */
    public static class ListBean {
        private String accountId;
        private String chineseName;
        private String DeptCode;
        private String EmpId;
        private String empRole;
        private String enName;
        private String FullName;
        /**
         * Starts as an empty string instead of null, so an instance whose path was never set
         * returns the empty string; setPhotoPath(null) still replaces it with null.
         */
        private String PhotoPath="";
        private String userJid;

        public String getAccountId() {
            return accountId;
        }

        public String getChineseName() {
            return chineseName;
        }

        public String getDeptCode() {
            return DeptCode;
        }

        public String getEmpId() {
            return EmpId;
        }

        public String getEmpRole() {
            return empRole;
        }

        public String getEnName() {
            return enName;
        }

        public String getFullName() {
            return FullName;
        }

        public String getPhotoPath() {
            return PhotoPath;
        }

        public String getUserJid() {
            return userJid;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setChineseName(String chineseName) {
            this.chineseName = chineseName;
        }

        public void setDeptCode(String DeptCode) {
            this.DeptCode = DeptCode;
        }

        public void setEmpId(String EmpId) {
            this.EmpId = EmpId;
        }

        public void setEmpRole(String empRole) {
            this.empRole = empRole;
        }

        public void setEnName(String enName) {
            this.enName = enName;
        }

        public void setFullName(String FullName) {
            this.FullName = FullName;
        }

        public void setPhotoPath(String PhotoPath) {
            this.PhotoPath = PhotoPath;
        }

        public void setUserJid(String UserJid) {
            this.userJid = UserJid;
        }
    }
}
