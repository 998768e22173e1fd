/*
 * Pairs a name with a member list on top of CommonResult, with an empty constructor and one that
 * fills both fields.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class GroupImageDataBean  extends CommonResult {
    private String name;
    private List<GroupChatItemBean> list;

    public GroupImageDataBean() {
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list are visible
     * here.
     */
    public GroupImageDataBean(String name, List<GroupChatItemBean> list) {
        this.name = name;
        this.list = list;
    }


    public List<GroupChatItemBean> getList() {
        return list;
    }

    public void setList(List<GroupChatItemBean> list) {
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
