/*
 * Adds a list of MsgCreateMultiItemBean entries to CommonResult, so one result carries several
 * items.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class MsgCreateMultiBean extends CommonResult {
    private List<MsgCreateMultiItemBean> list;

    public List<MsgCreateMultiItemBean> getList() {
        return list;
    }

    public void setList(List<MsgCreateMultiItemBean> list) {
        // Keeps the given reference unchecked; null is stored.
        this.list = list;
    }
}
