/*
 * Holds one group member in the settings listing: employee number, four name forms, a label, a
 * jid, and the group and room ids the member belongs to. It is a plain Serializable holder with no
 * defaults, so each field stays null until its setter runs.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class GroupSettingItemItemBean implements Serializable{
    private String chineseName;
    private String empName;
    private String empNo;
    private String enName;
    /**
     * Repeats the owning group's id per member; nothing here checks it against
     * GroupSettingItemBean.groupId.
     */
    private String groupId;
    private String jid;
    private String labelName;
    private String nickname;
    /**
     * Spelled roomId here, while GroupChatItemBean uses roomid, so the accessors are getRoomId
     * versus getRoomid and any copy between the two must map them by hand.
     */
    private String roomId;

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
