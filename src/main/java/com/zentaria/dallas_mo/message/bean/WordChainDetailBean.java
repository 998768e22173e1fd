/*
 * Serializable holder of nine String values for one record, read and written through plain
 * accessors with no parsing or validation.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class WordChainDetailBean implements Serializable {
    /**
     * Even the values named for a date, a count and a day are kept as Strings, so any parsing, and
     * any handling of malformed text, is left to callers.
     */
    private String AddDt;
    private String ChainExample;
    private String ChainName;
    private String ChainRemark;
    private String EhainId;
    private String EmpCount;
    private String EmpName;
    private String EmpNo;
    private String ExpiredDay;

    /**
     * Fields are capitalised but accessors use JavaBean casing, so introspection exposes
     * properties such as addDt and ehainId rather than the field names.
     */
    public String getAddDt() {
        return AddDt;
    }

    public String getChainExample() {
        return ChainExample;
    }

    public String getChainName() {
        return ChainName;
    }

    public String getChainRemark() {
        return ChainRemark;
    }

    public String getEhainId() {
        return EhainId;
    }

    public String getEmpCount() {
        return EmpCount;
    }

    public String getEmpName() {
        return EmpName;
    }

    public String getEmpNo() {
        return EmpNo;
    }

    public String getExpiredDay() {
        return ExpiredDay;
    }

    public void setAddDt(String addDt) {
        AddDt = addDt;
    }

    public void setChainExample(String chainExample) {
        ChainExample = chainExample;
    }

    public void setChainName(String chainName) {
        ChainName = chainName;
    }

    public void setChainRemark(String chainRemark) {
        ChainRemark = chainRemark;
    }

    public void setEhainId(String ehainId) {
        EhainId = ehainId;
    }

    public void setEmpCount(String empCount) {
        EmpCount = empCount;
    }

    public void setEmpName(String empName) {
        EmpName = empName;
    }

    public void setEmpNo(String empNo) {
        EmpNo = empNo;
    }

    public void setExpiredDay(String expiredDay) {
        ExpiredDay = expiredDay;
    }
}
