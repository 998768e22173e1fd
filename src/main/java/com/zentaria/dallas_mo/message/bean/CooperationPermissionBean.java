/*
 * Gson reads a reply into this object: status text at the top and a List of ListDTO rows, each
 * pairing an employee name and number with a permit type. Nothing is validated or converted, and
 * absent keys leave fields null.
 */
package com.zentaria.dallas_mo.message.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 协作权限结果返回对象
 */
public class CooperationPermissionBean {

    @SerializedName("DialogType")
    private String dialogType;
    @SerializedName("IsOK")
    private String isOK;
    @SerializedName("List")
    private List<ListDTO> list;
    @SerializedName("Msg")
    private String msg;
    @SerializedName("ServerIP")
    private String serverIP;

    public String getDialogType() {
        return dialogType;
    }

    public String getIsOK() {
        return isOK;
    }

    /**
     * Returns the stored list itself, null when the reply has no List key.
     */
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

    /**
     * Rows have no equals, so two rows with the same EmpNo remain distinct objects.
     */
    public static class ListDTO {
        @SerializedName("EmpName")
        private String empName;
        @SerializedName("EmpNo")
        private String empNo;
        /**
         * Permit type is text; this class defines no set of values, so callers compare strings and
         * handle null.
         */
        @SerializedName("PermitType")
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
