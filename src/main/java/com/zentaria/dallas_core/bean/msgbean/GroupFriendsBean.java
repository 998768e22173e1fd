/*
 * Extends CommonResult with a list of GroupFriendsListBean items and a name, whose getter never
 * returns null.
 */
package com.zentaria.dallas_core.bean.msgbean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class GroupFriendsBean extends CommonResult {
    private List<GroupFriendsListBean> list;
    private String  name;

    public List<GroupFriendsListBean> getList() {
        return list;
    }

    public void setList(List<GroupFriendsListBean> list) {
        this.list = list;
    }

    public String getName() {
        // A null name reads as an empty string, while getList has no such guard and may return
        // null.
        if (name==null){
            return "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
