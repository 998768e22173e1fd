/*
 * One attendance-card row held as two text fields, with no logic.
 */
package com.zentaria.dallas_mo.main.home;

import java.io.Serializable;

/**
 * One key/value row of the attendance card.
 */
public class AttendenceListBean implements Serializable {

    private String key;
    private String val;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

}
