/*
 * Extends the group chat reply with the administrator's names and two member lists: list groups
 * members under headings, and List2 holds members directly. Field names mix lowercase and
 * capitalised forms, while the getters and setters use the usual bean names.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class GroupChatBean2 extends CommonResult {

    private String maxNum;
    private String isAdmin;
    private String AdministratorName;
    private String AdministratorEnName;
    /**
     * Each GroupChatFItemBean wraps its own list of GroupChatItemBean together with a group id and
     * names.
     */
    private List<GroupChatFItemBean> list;
    /**
     * Same element type as the members nested inside list, but held as one flat list.
     */
    private List<GroupChatItemBean> List2;

    public String getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(String maxNum) {
        this.maxNum = maxNum;
    }

    public String getAdministratorEnName() {
        return AdministratorEnName;
    }

    public void setAdministratorEnName(String administratorEnName) {
        AdministratorEnName = administratorEnName;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getAdministratorName() {
        return AdministratorName;
    }

    public void setAdministratorName(String administratorName) {
        AdministratorName = administratorName;
    }

    public List<GroupChatFItemBean> getList() {
        return list;
    }

    public void setList(List<GroupChatFItemBean> list) {
        this.list = list;
    }


    public List<GroupChatItemBean> getList2() {
        return List2;
    }

    public void setList2(List<GroupChatItemBean> list2) {
        List2 = list2;
    }
}
