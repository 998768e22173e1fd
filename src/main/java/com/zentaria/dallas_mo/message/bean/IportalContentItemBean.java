/*
 * A serializable key and value pair of strings with no logic; both stay null until set, and
 * nothing checks or trims them.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * A row of the table of an iPortal message.
 */
public class IportalContentItemBean implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
