/*
 * Extends CommonResult with two separate lists of MucApplyItemBean, list and list2, each stored
 * and returned by reference and null until set.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

/**
 * 账号申请
 */

public class MucApplyBean extends CommonResult {


    private List<MucApplyItemBean> list;
    private List<MucApplyItemBean> list2;

    public List<MucApplyItemBean> getList() {
        return list;
    }

    public List<MucApplyItemBean> getList2() {
        return list2;
    }

    public void setList(List<MucApplyItemBean> list) {
        this.list = list;
    }

    public void setList2(List<MucApplyItemBean> list2) {
        this.list2 = list2;
    }
}
