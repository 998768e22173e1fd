package com.zentaria.dallas_mo.message.bean;

import f.j.b.r.c;

import java.util.List;

/**
 * 协作权限结果返回对象
 */
public class CooperationPermissionBean {

    /**
     * Same top-level shape as CooperationGroupBean, but ListDTO here is a different nested type,
     * so the two beans' lists are not interchangeable.
     */
    @c("DialogType")
    private String dialogType;
    @c("IsOK")
    private String isOK;
    @c("List")
    private List<ListDTO> list;
    @c("Msg")
    private String msg;
    @c("ServerIP")
    private String serverIP;

    public String getDialogType() {
        return dialogType;
    }

    public String getIsOK() {
        return isOK;
    }

    public List<ListDTO> getList() {
        return list;
    }

    public String getMsg() {
        return msg;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public void setIsOK(String isOK) {
        this.isOK = isOK;
    }

    public void setList(List<ListDTO> list) {
        this.list = list;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public static class ListDTO {
        @c("EmpName")
        private String empName;
        @c("EmpNo")
        private String empNo;
        /**
         * permitType is free text, and this class enforces no set of allowed values.
         */
        @c("PermitType")
        private String permitType;

        public String getEmpName() {
            return empName;
        }

        public String getEmpNo() {
            return empNo;
        }

        public String getPermitType() {
            return permitType;
        }

        public void setEmpName(String empName) {
            this.empName = empName;
        }

        public void setEmpNo(String empNo) {
            this.empNo = empNo;
        }

        public void setPermitType(String permitType) {
            this.permitType = permitType;
        }
    }
}
