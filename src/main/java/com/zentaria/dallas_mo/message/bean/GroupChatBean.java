/*
 * Returns a group chat's members on top of CommonResult, together with a maximum count and an
 * admin flag.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class GroupChatBean extends CommonResult {


    /**
     * maxNum and isAdmin are strings, so callers must parse a numeric limit before comparing
     * against it.
     */
    private String maxNum;

    private String isAdmin;

    private List<GroupChatItemBean> list;

    public String getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(String maxNum) {
        this.maxNum = maxNum;
    }


    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public List<GroupChatItemBean> getList() {
        return list;
    }

    public void setList(List<GroupChatItemBean> list) {
        this.list = list;
    }


}
