package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * One member avatar of a group's combined head picture: its slot (0..8) and the local file path.
 */
public class UrlsBean implements Serializable {
    private int num;
    private String url;

    public UrlsBean(int num, String url) {
        this.num = num;
        this.url = url;
    }

    public int getNum() {
        return num;
    }

    public String getUrl() {
        return url;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
