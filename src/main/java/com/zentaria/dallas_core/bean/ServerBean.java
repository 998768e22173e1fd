/*
 * Extends CommonResult with a ServerItemBean list.
 */
package com.zentaria.dallas_core.bean;

import java.util.List;

public class ServerBean extends CommonResult {

    /**
     * No initializer, so getList returns null until a list is set.
     */
    private List<ServerItemBean> list;

    public List<ServerItemBean> getList() {
        return list;
    }

    public void setList(List<ServerItemBean> list) {
        this.list = list;
    }
}
