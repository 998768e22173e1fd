/*
 * Wraps a list of user detail entries beside the CommonResult fields; the list stays null until
 * setList is called.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class UserInfoBean extends CommonResult {
    private List<UserInfoDetailBean> list;

    public List<UserInfoDetailBean> getList() {
        return list;
    }

    public void setList(List<UserInfoDetailBean> list) {
        this.list = list;
    }
}
