/*
 * Describes one group in a settings listing: department name, group id and type, a display name
 * and its member entries, all declared Serializable.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;
import java.util.List;

public class GroupSettingItemBean implements Serializable{

    private String chuDeptName;
    /**
     * Kept as a String, unlike the int GroupId in GroupChatFItemBean.
     */
    private String groupId;
    private String groupType;
    private String natureName;
    /**
     * Each member entry also holds its own groupId, so the outer and inner ids match only if
     * callers set them the same.
     */
    private List<GroupSettingItemItemBean> list;

    public String getChuDeptName() {
        return chuDeptName;
    }

    public void setChuDeptName(String chuDeptName) {
        this.chuDeptName = chuDeptName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getNatureName() {
        return natureName;
    }

    public void setNatureName(String natureName) {
        this.natureName = natureName;
    }

    public List<GroupSettingItemItemBean> getList() {
        return list;
    }

    public void setList(List<GroupSettingItemItemBean> list) {
        this.list = list;
    }
}
