package com.zentaria.dallas_mo.main.workstation;

import java.util.ArrayList;
import java.util.List;

/**
 * Second-level menu entry; its third-level entries are attached to list after loading.
 */
public class WSSecondItemBean extends WSThirdItemBean {
    private List<WSThirdItemBean> list;

    /**
     * Created lazily, so callers can always add to the result; it is never null.
     */
    public List<WSThirdItemBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(List<WSThirdItemBean> list) {
        this.list = list;
    }
}
