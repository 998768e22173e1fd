/*
 * A serializable key and value line of two strings that stay null until set; the order of the
 * lines comes from the enclosing list, not from this class.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * A line of a service-tips message list.
 */
public class ServiceTipsItemBean implements Serializable {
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
