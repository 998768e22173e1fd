/*
 * Serializable holder that pairs an empNo with two time strings, time and multiTime.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class ChatLastTimeBean implements Serializable {

    private String empNo;
    /**
     * Both time values are stored exactly as given, with no parsing or validation, and stay null
     * until they are set.
     */
    private String time;
    private String multiTime;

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
