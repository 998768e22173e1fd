/*
 * Response wrapper that adds one list of IPocketItemBean contact items, null until set, to
 * CommonResult's fields.
 */
package com.zentaria.dallas_mo.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

/**
 *
 * 通信录实体类
 */
public class IPocketBean extends CommonResult {
    private List<IPocketItemBean> list;

    public List<IPocketItemBean> getList() {
        return list;
    }

    public void setList(List<IPocketItemBean> list) {
        this.list = list;
    }
}
