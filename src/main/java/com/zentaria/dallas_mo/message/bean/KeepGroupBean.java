/*
 * Extends CommonResult with a single list of KeepGroupItemBean entries, stored and returned by
 * reference and null until set.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class KeepGroupBean extends CommonResult {


    private List<KeepGroupItemBean> list;

    public List<KeepGroupItemBean> getList() {
        return list;
    }

    public void setList(List<KeepGroupItemBean> list) {
        this.list = list;
    }
}
