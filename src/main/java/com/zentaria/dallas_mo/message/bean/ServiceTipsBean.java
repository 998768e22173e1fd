/*
 * A serializable body for a service-tips message in which every field is a string except the item
 * list. Which fields a message fills depends on its kind, and the fields it does not use simply
 * stay null. Because the kind is held as text, callers compare strings rather than ints.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Body of a service-tips chat message (MESSAGE_TYPE_SERVICE_TIPS): kind 0 plain, 1 title + list, 2 title + two texts + button.
 */
public class ServiceTipsBean implements Serializable {
    /**
     * The kind is kept as a String, and a null or unexpected value is not rejected here.
     */
    private String messagType;
    private String title;
    private String subTitle;
    private String content;
    private String txt1;
    private String txt2;
    private String buttomTxt;
    /**
     * The items for the list layout. The list can be null when a message carries none, so check it
     * before iterating.
     */
    private List<ServiceTipsItemBean> list;

    public String getButtomTxt() {
        return buttomTxt;
    }

    public String getContent() {
        return content;
    }

    public List<ServiceTipsItemBean> getList() {
        return list;
    }

    public String getMessagType() {
        return messagType;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTxt1() {
        return txt1;
    }

    public String getTxt2() {
        return txt2;
    }

    public void setButtomTxt(String buttomTxt) {
        this.buttomTxt = buttomTxt;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setList(List<ServiceTipsItemBean> list) {
        this.list = list;
    }

    public void setMessagType(String messagType) {
        this.messagType = messagType;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTxt1(String txt1) {
        this.txt1 = txt1;
    }

    public void setTxt2(String txt2) {
        this.txt2 = txt2;
    }
}
