/*
 * Carries one parsed page of the notice list reply as four plain fields with getters and setters;
 * every value, the unread count included, is kept as a String.
 */
package com.zentaria.dallas_mo.main.notice;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of AppMessageManage-GetPushListSpv2: one page of notices and the unread count for the tab badge.
 */
public class NoticeBean implements Serializable {

    private String isOK;
    private String msg;
    /**
     * Kept as text, so a caller that needs a number for the badge must parse it and handle null or
     * non-numeric text itself.
     */
    private String unReadNum;
    private List<NoticeItemBean> list;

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

    public String getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(String unReadNum) {
        this.unReadNum = unReadNum;
    }

    public List<NoticeItemBean> getList() {
        return list;
    }

    public void setList(List<NoticeItemBean> list) {
        this.list = list;
    }

}
