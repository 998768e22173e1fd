/*
 * Holds the IsOK, Msg, DialogType and ServerIP strings plus a list of ListBean records. Each
 * record has ten string fields: an id, a name, department, shift and position codes, a supervisor
 * name, schedule start and end times, a shift type and an org id. Every value is plain text, so
 * any parsing, such as of the schedule times, is left to the caller. No field is checked or given
 * a default, and the list stays null until setList runs.
 */
package com.zentaria.dallas_mo.parkingprocess.bean;

import java.util.List;

public class EmpBaseInfoBean {

    private String IsOK;
    private String Msg;
    private String DialogType;
    private String ServerIP;
    private List<ListBean> List;

    public String getIsOK() {
        return IsOK;
    }

    public void setIsOK(String IsOK) {
        this.IsOK = IsOK;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getDialogType() {
        return DialogType;
    }

    public void setDialogType(String DialogType) {
        this.DialogType = DialogType;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public void setServerIP(String ServerIP) {
        this.ServerIP = ServerIP;
    }

    /**
     * Hands back the list reference that was stored, so adding or removing records through it
     * alters this bean.
     */
    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> List) {
        this.List = List;
    }

    /**
     * ListBean is static, so records can be created on their own, without an enclosing
     * EmpBaseInfoBean instance.
     */
    public static class ListBean {

        /**
         * EmpId is a String, so an id with leading zeros or letters keeps its exact text.
         */
        private String EmpId;
        private String FullName;
        private String DeptCode;
        private String ShiftCode;
        private String PositionCode;
        private String SupervisorName;
        /**
         * The start and end times are separate strings, with no check that either is present or
         * that the start comes before the end.
         */
        private String ScheduleStartTime;
        private String ScheduleEndTime;
        private String ShiftType;
        private String OrgId;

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

        public String getDeptCode() {
            return DeptCode;
        }

        public void setDeptCode(String DeptCode) {
            this.DeptCode = DeptCode;
        }

        public String getShiftCode() {
            return ShiftCode;
        }

        public void setShiftCode(String ShiftCode) {
            this.ShiftCode = ShiftCode;
        }

        public String getPositionCode() {
            return PositionCode;
        }

        public void setPositionCode(String PositionCode) {
            this.PositionCode = PositionCode;
        }

        public String getSupervisorName() {
            return SupervisorName;
        }

        public void setSupervisorName(String SupervisorName) {
            this.SupervisorName = SupervisorName;
        }

        public String getScheduleStartTime() {
            return ScheduleStartTime;
        }

        public void setScheduleStartTime(String ScheduleStartTime) {
            this.ScheduleStartTime = ScheduleStartTime;
        }

        public String getScheduleEndTime() {
            return ScheduleEndTime;
        }

        public void setScheduleEndTime(String ScheduleEndTime) {
            this.ScheduleEndTime = ScheduleEndTime;
        }

        public String getShiftType() {
            return ShiftType;
        }

        public void setShiftType(String ShiftType) {
            this.ShiftType = ShiftType;
        }

        public String getOrgId() {
            return OrgId;
        }

        public void setOrgId(String OrgId) {
            this.OrgId = OrgId;
        }
    }
}
