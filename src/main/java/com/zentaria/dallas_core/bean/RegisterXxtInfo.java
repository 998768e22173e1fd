/*
 * Serializable result object with thirteen string fields and one list of RegisterXxtInfoItem
 * entries, each with a plain getter and setter. Flag-like values such as isOK, isOpenfire,
 * isIpControl and isRegister are strings, so callers compare text rather than read booleans, and
 * each is null until set.
 */
package com.zentaria.dallas_core.bean;

import java.io.Serializable;
import java.util.List;

public class RegisterXxtInfo implements Serializable {

    /**
     * The name fields chineseName, enName and empName are stored independently, and nothing here
     * derives one from another.
     */
    private String chineseName;
    private String empNoAct;
    private String enName;
    private String empName;
    private String companyId;
    private String isOpenfire;
    private String formCode;
    private String isIpControl;
    /**
     * isOK, msg, dialogType and serverIP share names with the top-level fields of
     * GetSingleOfflineMsgUtc2 and GetSipPhone, where GetSipPhone capitalizes them, but the classes
     * have no common base type.
     */
    private String isOK;
    private String  msg;
    private String isRegister;
    private String dialogType;
    private String serverIP;
    /**
     * Null until setList is called, so callers that iterate it need a null check.
     */
    private List<RegisterXxtInfoItem> list;

    public String getChineseName() {
        return chineseName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getDialogType() {
        return dialogType;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEmpNoAct() {
        return empNoAct;
    }

    public String getEnName() {
        return enName;
    }

    public String getFormCode() {
        return formCode;
    }

    public String getIsIpControl() {
        return isIpControl;
    }

    public String getIsOK() {
        return isOK;
    }

    public String getIsOpenfire() {
        return isOpenfire;
    }

    public String getIsRegister() {
        return isRegister;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this object.
     */
    public List<RegisterXxtInfoItem> getList() {
        return list;
    }

    public String getMsg() {
        return msg;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setEmpNoAct(String empNoAct) {
        this.empNoAct = empNoAct;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public void setIsIpControl(String isIpControl) {
        this.isIpControl = isIpControl;
    }

    public void setIsOK(String isOK) {
        this.isOK = isOK;
    }

    public void setIsOpenfire(String isOpenfire) {
        this.isOpenfire = isOpenfire;
    }

    public void setIsRegister(String isRegister) {
        this.isRegister = isRegister;
    }

    public void setList(List<RegisterXxtInfoItem> list) {
        this.list = list;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }
}
