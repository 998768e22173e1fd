/*
 * Serializable holder for three strings, empNo, multiTime and time, each with a plain getter and
 * setter; a field that was never set reads back as null.
 */
package com.zentaria.dallas_core.bean;

import java.io.Serializable;

public class ChatLastTimeBean implements Serializable {
    private String empNo;
    private String multiTime;
    private String time;

    public String getEmpNo() {
        return empNo;
    }

    public String getMultiTime() {
        return multiTime;
    }

    public String getTime() {
        return time;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public void setMultiTime(String multiTime) {
        this.multiTime = multiTime;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
