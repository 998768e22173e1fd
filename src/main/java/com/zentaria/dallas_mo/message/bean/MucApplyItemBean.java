/*
 * A serializable record of one join application, made only of strings: the applicant's employee
 * number and several name fields, the department, the room id and room name, a status, and the
 * user who last updated it. No field is checked, derived or defaulted. Each getter returns exactly
 * what its setter stored, and every field is null until set.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * One application to join a group chat (group QR code).
 */
public class MucApplyItemBean implements Serializable {
    private String empNo;
    /**
     * status is kept as raw text with no meaning given to it here, so callers must compare it
     * against the values they define.
     */
    private String status;
    private String chineseName;
    private String deptName;
    /**
     * These name fields sit side by side, and none falls back to another when it is null, so each
     * one must be null-checked on its own.
     */
    private String userChineseName;
    private String userEnName;
    private String userScChineseName;
    /**
     * roomid and roomIdName are independent, and setting one never updates the other.
     */
    private String roomid;
    private String roomIdName;
    private String naturalname;
    private String traditionalName;
    private String updateUser;

    public String getChineseName() {
        return chineseName;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getEmpNo() {
        return empNo;
    }

    public String getNaturalname() {
        return naturalname;
    }

    public String getRoomIdName() {
        return roomIdName;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getStatus() {
        return status;
    }

    public String getTraditionalName() {
        return traditionalName;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public String getUserChineseName() {
        return userChineseName;
    }

    public String getUserEnName() {
        return userEnName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public void setNaturalname(String naturalname) {
        this.naturalname = naturalname;
    }

    public void setRoomIdName(String roomIdName) {
        this.roomIdName = roomIdName;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTraditionalName(String traditionalName) {
        this.traditionalName = traditionalName;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public void setUserChineseName(String userChineseName) {
        this.userChineseName = userChineseName;
    }

    public void setUserEnName(String userEnName) {
        this.userEnName = userEnName;
    }

    public String getUserScChineseName() {
        return userScChineseName;
    }

    public void setUserScChineseName(String userScChineseName) {
        this.userScChineseName = userScChineseName;
    }
}
