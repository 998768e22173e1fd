package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * One translated segment of a translation reply: source and translated text.
 */
public class TransApiItemBean implements Serializable {
    private String src;
    private String dst;

    public String getDst() {
        return dst;
    }

    public String getSrc() {
        return src;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
