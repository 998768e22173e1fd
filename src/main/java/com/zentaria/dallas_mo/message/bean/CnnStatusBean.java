/*
 * Serializable pair of strings, str and des, filled together by the only constructor and
 * changeable afterward through the setters; the class has no no-argument constructor.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class CnnStatusBean implements Serializable {

    private String str;
    private String des;

    public CnnStatusBean(String str, String des) {
        this.str = str;
        this.des = des;
    }

    public String getDes() {
        return des;
    }

    public String getStr() {
        return str;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setStr(String str) {
        this.str = str;
    }
}
