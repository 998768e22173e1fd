/*
 * Holds one work-card entry as a plain serializable bean: a title and its value text, plus the
 * buttons shown under it.
 */
package com.zentaria.dallas_mo.main.home;

import java.io.Serializable;
import java.util.List;

/**
 * One work entry of the work card: a title/value row and its buttons.
 */
public class WorkListBean implements Serializable {

    private String title;
    private String titleValue;
    /**
     * The buttons in reply order; it is null until setList is called, so callers check it before
     * building buttons.
     */
    private List<WorkItemBean> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleValue() {
        return titleValue;
    }

    public void setTitleValue(String titleValue) {
        this.titleValue = titleValue;
    }

    public List<WorkItemBean> getList() {
        return list;
    }

    public void setList(List<WorkItemBean> list) {
        this.list = list;
    }

}
