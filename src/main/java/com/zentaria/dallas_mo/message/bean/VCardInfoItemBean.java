/*
 * Serializable holder of four String values with plain accessors and no checks.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class VCardInfoItemBean implements Serializable {
    /**
     * Fields start with a capital letter, but the getters and setters follow JavaBean casing, so
     * introspection sees properties chineseName, empName, empNo and enName, while anything reading
     * fields directly sees the capitalised names.
     */
    private String ChineseName;
    private String EmpName;
    private String EmpNo;
    private String EnName;

    public String getChineseName() {
        return ChineseName;
    }

    public String getEmpName() {
        return EmpName;
    }

    public String getEmpNo() {
        return EmpNo;
    }

    public String getEnName() {
        return EnName;
    }

    public void setChineseName(String chineseName) {
        ChineseName = chineseName;
    }

    public void setEmpName(String empName) {
        EmpName = empName;
    }

    public void setEmpNo(String empNo) {
        EmpNo = empNo;
    }

    public void setEnName(String enName) {
        EnName = enName;
    }
}
