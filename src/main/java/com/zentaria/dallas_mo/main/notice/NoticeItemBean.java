/*
 * Carries one notice card of the notice list as plain String fields plus a list of its content
 * lines, all set and read through getters and setters with no checks. Flags such as readFlag and
 * detailFlag are strings, so callers compare them as text.
 */
package com.zentaria.dallas_mo.main.notice;

import java.io.Serializable;
import java.util.List;

/**
 * One notice card: level icon, title, title-bar colour, push time, content lines, read flag, whether it opens a detail page (DetailFlag "N" = no) and the key/value the detail request needs.
 */
public class NoticeItemBean implements Serializable {

    private String id;
    private String icon;
    private String title;
    private String color;
    private String pushTime;
    private String readFlag;
    private String detailFlag;
    private String parameterName;
    private String pushInfoId;
    /**
     * Returned as stored, so it is null until set; unlike WSSecondItemBean.getList there is no
     * lazy empty list, and callers must check before looping.
     */
    private List<NoticeContentItemBean> noticeContentItemBeans;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    /**
     * The class comment gives "N" as no detail page; the getter returns the raw string, null
     * included, with no normalising of case or spaces.
     */
    public String getDetailFlag() {
        return detailFlag;
    }

    public void setDetailFlag(String detailFlag) {
        this.detailFlag = detailFlag;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getPushInfoId() {
        return pushInfoId;
    }

    public void setPushInfoId(String pushInfoId) {
        this.pushInfoId = pushInfoId;
    }

    public List<NoticeContentItemBean> getNoticeContentItemBeans() {
        return noticeContentItemBeans;
    }

    public void setNoticeContentItemBeans(List<NoticeContentItemBean> noticeContentItemBeans) {
        this.noticeContentItemBeans = noticeContentItemBeans;
    }

}
