/*
 * Holds one first-level workstation menu entry: it inherits the icon, name and id of a third-level
 * entry and adds a related id, a list of second-level entries and a list of third-level entries
 * attached directly to it.
 */
package com.zentaria.dallas_mo.main.workstation;

import java.util.ArrayList;
import java.util.List;

public class WSFirstItemBean extends WSThirdItemBean {
    private String relevancyId;
    private List<WSSecondItemBean> list;
    private List<WSThirdItemBean> wsThirdItemBeans;

    public String getRelevancyId() {
        return relevancyId;
    }

    public void setRelevancyId(String relevancyId) {
        this.relevancyId = relevancyId;
    }

    public List<WSSecondItemBean> getList() {
        return list;
    }

    public void setList(List<WSSecondItemBean> list) {
        this.list = list;
    }

    /**
     * Creates an empty list on first access, so callers can add to it without a null check; the
     * second-level list gets no such default and stays null until set.
     */
    public List<WSThirdItemBean> getWsThirdItemBeans() {
        if (wsThirdItemBeans == null) {
            wsThirdItemBeans = new ArrayList<>();
        }
        return wsThirdItemBeans;
    }

    public void setWsThirdItemBeans(List<WSThirdItemBean> wsThirdItemBeans) {
        this.wsThirdItemBeans = wsThirdItemBeans;
    }
}
