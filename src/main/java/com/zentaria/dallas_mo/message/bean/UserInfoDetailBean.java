/*
 * Serializable holder for seven String fields of one user record; accessors store and return
 * values as given, so any field reads null until its setter runs.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java serialization derives one from the class shape, so
 * adding, removing or retyping a field makes previously serialized instances fail to load.
 */
public class UserInfoDetailBean implements Serializable {
    private String accountId;
    private String deptName;
    private String email;
    private String empName;
    private String empNo;
    private String empRole;
    private String enName;

    public String getAccountId() {
        return accountId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getEmail() {
        return email;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEmpNo() {
        return empNo;
    }

    public String getEmpRole() {
        return empRole;
    }

    public String getEnName() {
        return enName;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public void setEmpRole(String empRole) {
        this.empRole = empRole;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }
}
