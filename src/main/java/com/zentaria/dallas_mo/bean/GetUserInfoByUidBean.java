/*
 * Response for a user lookup. Besides CommonResult's fields it carries its own status flag and
 * return_msg, the looked-up user's identity (EmpNo, EmpCardId, EmpName, EmpRole, EmpPhone,
 * AccountId, UserName) and a list of further person records. Each ListBean repeats the account id,
 * employee number and user name and adds several name variants plus DeptAbbr. Every field is
 * stored as given, and none is parsed, checked or derived from another.
 */
package com.zentaria.dallas_mo.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class GetUserInfoByUidBean extends CommonResult{

    /**
     * A primitive boolean, so it reads false when never set, and a missing status looks the same
     * as a false one.
     */
    private boolean status;
    private String return_msg;
    private String EmpNo;
    private String EmpCardId;
    private String EmpName;
    private String EmpRole;
    private String EmpPhone;
    private String AccountId;
    private String UserName;
    /**
     * Null until set; here, an empty list and no list are different values.
     */
    private List<ListBean> List;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }

    public String getEmpNo() {
        return EmpNo;
    }

    public void setEmpNo(String empNo) {
        EmpNo = empNo;
    }

    public String getEmpCardId() {
        return EmpCardId;
    }

    public void setEmpCardId(String empCardId) {
        EmpCardId = empCardId;
    }

    public String getEmpName() {
        return EmpName;
    }

    public void setEmpName(String empName) {
        EmpName = empName;
    }

    public String getEmpRole() {
        return EmpRole;
    }

    public void setEmpRole(String empRole) {
        EmpRole = empRole;
    }

    public String getEmpPhone() {
        return EmpPhone;
    }

    public void setEmpPhone(String empPhone) {
        EmpPhone = empPhone;
    }

    public String getAccountId() {
        return AccountId;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> list) {
        List = list;
    }

    /**
     * One person record; it shares AccountId, EmpNo and UserName with the outer object but is not
     * linked to it.
     */
    public static class ListBean {

        private String AccountId;
        /**
         * The name variants sit in separate fields (VEnName, EnglishName, PassportName, VEmpName,
         * EmpName, ChineseName), and this class prefers none and falls back to none, so the reader
         * decides which to show and handles nulls.
         */
        private String VEnName;
        private String EnglishName;
        private String PassportName;
        private String VEmpName;
        private String EmpNo;
        private String EmpName;
        private String DeptAbbr;
        private String ChineseName;
        private String UserName;

        public String getAccountId() {
            return AccountId;
        }

        public void setAccountId(String accountId) {
            AccountId = accountId;
        }

        public String getVEnName() {
            return VEnName;
        }

        public void setVEnName(String VEnName) {
            this.VEnName = VEnName;
        }

        public String getEnglishName() {
            return EnglishName;
        }

        public void setEnglishName(String englishName) {
            EnglishName = englishName;
        }

        public String getPassportName() {
            return PassportName;
        }

        public void setPassportName(String passportName) {
            PassportName = passportName;
        }

        public String getVEmpName() {
            return VEmpName;
        }

        public void setVEmpName(String VEmpName) {
            this.VEmpName = VEmpName;
        }

        public String getEmpNo() {
            return EmpNo;
        }

        public void setEmpNo(String empNo) {
            EmpNo = empNo;
        }

        public String getEmpName() {
            return EmpName;
        }

        public void setEmpName(String empName) {
            EmpName = empName;
        }

        public String getDeptAbbr() {
            return DeptAbbr;
        }

        public void setDeptAbbr(String deptAbbr) {
            DeptAbbr = deptAbbr;
        }

        public String getChineseName() {
            return ChineseName;
        }

        public void setChineseName(String chineseName) {
            ChineseName = chineseName;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }
    }
}
