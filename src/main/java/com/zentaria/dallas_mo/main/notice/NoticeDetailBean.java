/*
 * Carries the parsed reply of the notice detail request as plain fields: a status string, a
 * message and the list of NoticeDetailItemBean cards, reached only through getters and setters.
 */
package com.zentaria.dallas_mo.main.notice;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of AppMessageManage-GetStationDetails: the task cards of a notice.
 */
public class NoticeDetailBean implements Serializable {

    private String isOk;
    private String msg;
    private List<NoticeDetailItemBean> list;

    public String getIsOk() {
        return isOk;
    }

    public void setIsOk(String isOk) {
        this.isOk = isOk;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<NoticeDetailItemBean> getList() {
        return list;
    }

    public void setList(List<NoticeDetailItemBean> list) {
        this.list = list;
    }

}
