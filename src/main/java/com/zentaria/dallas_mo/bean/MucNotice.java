/*
 * Holds a notice response: the CommonResult fields plus a list of ListBean entries, each with an
 * add date, employee name and number, English name, notice text and room id, all as strings.
 * Callers read and replace the entries through getList and setList; nothing here builds, checks or
 * orders them.
 */
package com.zentaria.dallas_mo.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class MucNotice extends CommonResult {

    /**
     * The field shares its name with the java.util.List type, which Java allows because type and
     * variable names are kept apart: List<ListBean> still means the interface, while a bare List
     * in an expression means this field.
     */
    private List<ListBean> List;

    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> list) {
        List = list;
    }

    /**
     * Static nested, so entries can be created without an enclosing MucNotice; every field stays
     * null until its setter runs.
     */
    public static class ListBean {
        private String AddDt;
        private String EmpName;
        private String EmpNo;
        private String EnName;
        private String NoticeInfo;
        private String RoomId;

        public String getAddDt() {
            return AddDt;
        }

        public void setAddDt(String AddDt) {
            this.AddDt = AddDt;
        }

        public String getEmpName() {
            return EmpName;
        }

        public void setEmpName(String EmpName) {
            this.EmpName = EmpName;
        }

        public String getEmpNo() {
            return EmpNo;
        }

        public void setEmpNo(String EmpNo) {
            this.EmpNo = EmpNo;
        }

        public String getEnName() {
            return EnName;
        }

        public void setEnName(String EnName) {
            this.EnName = EnName;
        }

        public String getNoticeInfo() {
            return NoticeInfo;
        }

        public void setNoticeInfo(String NoticeInfo) {
            this.NoticeInfo = NoticeInfo;
        }

        public String getRoomId() {
            return RoomId;
        }

        public void setRoomId(String RoomId) {
            this.RoomId = RoomId;
        }
    }
}
