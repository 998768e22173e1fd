/*
 * Serializable entry that pairs a group or label (groupId, labelName) with one member, identified
 * by jid, roomId, user and empNo, plus name variants, a nickname and a selection flag. All fields
 * have plain getters and setters.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class ContactsGroupSettingItemItemBean implements Serializable {

    private String groupId;
    private String labelName;
    private String jid;
    private String roomId;
    /**
     * user starts as an empty string, unlike the other string fields, which start null, so getUser
     * on a new instance returns "" rather than null.
     */
    private String user="";
    private String empNo;
    private String chineseName;
    private String empName;
    private String enName;
    private String nickname;
    /**
     * The flag starts false and changes only through setSelect; its getter is named isSelect.
     */
    private boolean isSelect=false;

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

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }


    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }


    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        // The parameter is named select, so the bare isSelect refers to the field.
        isSelect = select;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
