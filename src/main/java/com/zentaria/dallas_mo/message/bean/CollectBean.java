/*
 * Response type that adds a list of CollectItemBean entries to what CommonResult carries; the list
 * is null until set.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class CollectBean extends CommonResult {


    private List<CollectItemBean> list;

    public List<CollectItemBean> getList() {
        return list;
    }

    public void setList(List<CollectItemBean> list) {
        this.list = list;
    }
}
