/*
 * Holds the attendance-card reply as a plain serializable bean: status text, message, card title
 * and its rows, with no logic beyond getters and setters.
 */
package com.zentaria.dallas_mo.main.home;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the attendance-card Func: title and key/value rows.
 */
public class AttendenceBean implements Serializable {

    private String isOK;
    private String msg;
    private String title;
    /**
     * Row list; it is null until setList is called, so callers check it before iterating.
     */
    private List<AttendenceListBean> list;

    public String getIsOK() {
        return isOK;
    }

    public void setIsOK(String isOK) {
        this.isOK = isOK;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<AttendenceListBean> getList() {
        return list;
    }

    public void setList(List<AttendenceListBean> list) {
        this.list = list;
    }

}
