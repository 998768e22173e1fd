/*
 * Response wrapper that adds a list of employee records to the fields it inherits from
 * CommonResult. Each EmpInfo is a flat, Serializable set of strings covering identity, supervisor,
 * shift and schedule, department, position, organisation and a file path. No field is parsed,
 * checked or defaulted here, so formats and null handling fall to the code that reads them.
 */
package com.zentaria.dallas_mo.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.io.Serializable;
import java.util.List;

/**
 *
 * 用户基础信息
 */
public class EmpBaseInfo extends CommonResult {
    /**
     * Public as well as reachable through getList and setList; null when no list was set.
     */
    public List<EmpInfo> list;

    public List<EmpInfo> getList() {
        return list;
    }

    public void setList(List<EmpInfo> list) {
        this.list = list;
    }

    /**
     * Serializable, so a single record can be placed in a Bundle or Intent extra on its own.
     */
    public static class EmpInfo implements Serializable {
        private String EmpId;
        private String BadgeNo;
        private String FullName;
        private String SupervisorName;
        /**
         * A string, not a boolean, so comparing it is up to the reader.
         */
        private String SupervisorFlag;
        private String ShiftCode;
        /**
         * Start and end times are stored as given, with no parsing and no check that one comes
         * before the other.
         */
        private String ScheduleStartTime;
        private String ScheduleEndTime;
        private String DeptCode;
        private String PositionCode;
        private String OrgId;
        /**
         * Stored as received; this class neither resolves nor checks the path.
         */
        private String FilePath;

        public String getEmpId() {
            return EmpId;
        }

        public String getBadgeNo() {
            return BadgeNo;
        }

        public String getFullName() {
            return FullName;
        }

        public String getSupervisorName() {
            return SupervisorName;
        }

        public String getSupervisorFlag() {
            return SupervisorFlag;
        }

        public String getShiftCode() {
            return ShiftCode;
        }

        public String getScheduleStartTime() {
            return ScheduleStartTime;
        }

        public String getScheduleEndTime() {
            return ScheduleEndTime;
        }

        public String getDeptCode() {
            return DeptCode;
        }

        public String getPositionCode() {
            return PositionCode;
        }

        public String getOrgId() {
            return OrgId;
        }

        public String getFilePath() {
            return FilePath;
        }

        public void setEmpId(String empId) {
            EmpId = empId;
        }

        public void setBadgeNo(String badgeNo) {
            BadgeNo = badgeNo;
        }

        public void setFullName(String fullName) {
            FullName = fullName;
        }

        public void setSupervisorName(String supervisorName) {
            SupervisorName = supervisorName;
        }

        public void setSupervisorFlag(String supervisorFlag) {
            SupervisorFlag = supervisorFlag;
        }

        public void setShiftCode(String shiftCode) {
            ShiftCode = shiftCode;
        }

        public void setScheduleStartTime(String scheduleStartTime) {
            ScheduleStartTime = scheduleStartTime;
        }

        public void setScheduleEndTime(String scheduleEndTime) {
            ScheduleEndTime = scheduleEndTime;
        }

        public void setDeptCode(String deptCode) {
            DeptCode = deptCode;
        }

        public void setPositionCode(String positionCode) {
            PositionCode = positionCode;
        }

        public void setOrgId(String orgId) {
            OrgId = orgId;
        }

        public void setFilePath(String filePath) {
            FilePath = filePath;
        }
    }
}
