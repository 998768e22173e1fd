/*
 * Response type that adds a list of CommonGroupItemBean entries to what CommonResult carries; the
 * list is null until set.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class CommonGroupBean  extends CommonResult {

    private List<CommonGroupItemBean> list;


    public List<CommonGroupItemBean> getList() {
        return list;
    }

    public void setList(List<CommonGroupItemBean> list) {
        this.list = list;
    }
}
