/*
 * Wraps a list of offline message entries, each a stanza string with its send time, beside the
 * CommonResult fields.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class SingleOfflineMsg extends CommonResult {
    /**
     * Null until setList is called; the setter keeps the given list without copying.
     */
    private List<SingleOfflineMsgBean> list;

    public List<SingleOfflineMsgBean> getList() {
        return list;
    }

    public void setList(List<SingleOfflineMsgBean> list) {
        this.list = list;
    }
}
