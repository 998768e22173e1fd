/*
 * One contact entry pairing an employee number with a user name, both strings; it is Serializable,
 * so it can be put into a Bundle.
 */
package com.zentaria.dallas_mo.bean;

import java.io.Serializable;

/**
 *
 * 通信录列表数据实体类
 */
public class IPocketItemBean implements Serializable {

    private String EmpNo;
    private String UserName;

    public String getEmpNo() {
        return EmpNo;
    }

    public String getUserName() {
        return UserName;
    }

    public void setEmpNo(String EmpNo) {
        this.EmpNo = EmpNo;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }
}
