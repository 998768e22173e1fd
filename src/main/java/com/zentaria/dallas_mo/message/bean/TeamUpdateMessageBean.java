/*
 * Wraps a list of team update entries, each a stanza string with its send time, beside the
 * CommonResult fields.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class TeamUpdateMessageBean extends CommonResult {
    /**
     * Null until setList runs; the setter stores the caller's list by reference.
     */
    private List<TeamUpdateMessageItemBean> list;

    public List<TeamUpdateMessageItemBean> getList() {
        return list;
    }

    public void setList(List<TeamUpdateMessageItemBean> list) {
        this.list = list;
    }
}
