/*
 * Models one chat member: employee number, several name forms, role and admin flags, a jid, room
 * and call ids, and a click mode. The group chat replies and the image data bean carry it in their
 * lists. Through BaseEntity an index view groups entries by employee name. Every field except
 * clickType is a string, with no validation.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.ui.view.indexstickyview.entity.BaseEntity;

import java.io.Serializable;

/**
 * One chat member. It implements BaseEntity so an index bar can group members by the value
 * getIndexField returns.
 */
public class GroupChatItemBean implements BaseEntity, Serializable {

    private String empNo;
    private String chineseName;
    private String empRole;
    private String empName;
    private String isAdmin;
    /**
     * Kept apart from empNo and accountId; nothing here links these identifiers.
     */
    private String jid;
    private String roomid;
    private String CallId;
    /**
     * Starts as the string "0" rather than null, so a member built without this value reads back
     * as "0".
     */
    private String isMultiMuc = "0";

    private String labelName;
    private String nickname;
    private String enName;

    private String accountId;

    /**
     * Starts at 1 for a new object; this class gives the numbers no meaning.
     */
    private int clickType = 1;

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getIsMultiMuc() {
        return isMultiMuc;
    }

    public void setIsMultiMuc(String isMultiMuc) {
        this.isMultiMuc = isMultiMuc;
    }

    public String getCallId() {
        return CallId;
    }

    public void setCallId(String callId) {
        CallId = callId;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }


    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    /**
     * 员工姓名
     */
    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    /**
     * 花名
     */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * 英文名
     */
    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getEmpRole() {
        return empRole;
    }

    public void setEmpRole(String empRole) {
        this.empRole = empRole;
    }

    /**
     * Returns empName, not nickname, enName or chineseName, so the index follows the employee
     * name; a null empName is returned unchanged.
     */
    @Override
    public String getIndexField() {
        return empName;
    }

}
