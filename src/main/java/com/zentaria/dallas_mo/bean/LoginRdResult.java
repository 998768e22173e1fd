/*
 * Login response that adds account id, user name, employee number, role id, factory name and a
 * photo string to CommonResult's fields, all stored as given.
 */
package com.zentaria.dallas_mo.bean;

import com.zentaria.dallas_core.bean.CommonResult;

/**
 * Comments: 登录返回模板
 */

public class LoginRdResult extends CommonResult {
  private  String accountId;
  private  String userName;
  private  String empNo;
  private  String roleId;
  private  String factoryName;

    public String getAccountId() {
        return accountId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    /**
     * Declared after the accessors, but an ordinary field like the rest; getPhoto and setPhoto
     * near the top use it.
     */
    private String photo;
}
