/*
 * Holds three Strings as plain Serializable data, each with a getter and setter and no checks.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class MsgSendsItemBean implements Serializable{

    private String empNo;
    /**
     * empname has a lowercase n, so its accessors are getEmpname and setEmpname, while enName uses
     * getEnName.
     */
    private String empname;
    private String enName;

    public String getEmpNo() {
        return empNo;
    }

    public String getEmpname() {
        return empname;
    }

    public String getEnName() {
        return enName;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public void setEmpname(String empname) {
        this.empname = empname;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }
}
