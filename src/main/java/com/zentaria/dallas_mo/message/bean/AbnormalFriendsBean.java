/*
 * Response type that adds a list of AbnormalFriendsItemBean entries, each holding one Jid, to what
 * CommonResult carries.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class AbnormalFriendsBean  extends CommonResult {

    private List<AbnormalFriendsItemBean> list;

    public List<AbnormalFriendsItemBean> getList() {
        return list;
    }

    public void setList(List<AbnormalFriendsItemBean> list) {
        this.list = list;
    }
}
