package com.zentaria.dallas_mo.main.notice;

import java.io.Serializable;

/**
 * One title/value line of a notice card; ColorLength and Color mark the part of the value shown in colour.
 */
public class NoticeContentItemBean implements Serializable {

    private String title;
    private String value;
    private String colorLength;
    private String color;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getColorLength() {
        return colorLength;
    }

    public void setColorLength(String colorLength) {
        this.colorLength = colorLength;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

}
