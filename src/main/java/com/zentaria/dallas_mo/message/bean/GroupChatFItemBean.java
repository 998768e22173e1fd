/*
 * One group heading in a member listing: an integer id, a display name, a department name and the
 * members under it, all declared Serializable so a heading can travel with its members.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;
import java.util.List;

public class GroupChatFItemBean implements Serializable{
    
    /**
     * An int here, unlike the String groupId in GroupSettingItemBean, so it reads 0 when never
     * set.
     */
    private int GroupId;
    private String NatureName;
    private String chuDeptName;
    private List<GroupChatItemBean> list;

    public String getChuDeptName() {
        return chuDeptName;
    }

    public int getGroupId() {
        return GroupId;
    }

    public List<GroupChatItemBean> getList() {
        return list;
    }

    public String getNatureName() {
        return NatureName;
    }

    public void setChuDeptName(String chuDeptName) {
        this.chuDeptName = chuDeptName;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public void setList(List<GroupChatItemBean> list) {
        this.list = list;
    }

    public void setNatureName(String natureName) {
        NatureName = natureName;
    }
}
