/*
 * Serializable holder of four String values plus a transient copy of ChainContent that
 * setChainContent keeps in step.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class WordChainItemInfoBean implements Serializable {
    private String ChainContent;

    /**
     * Transient: Java serialization skips it and restores fields without calling setters, so a
     * deserialized instance has ChainContent back but ChainContent_s null.
     */
    private transient String ChainContent_s;
    private String EmpNo;
    private String ItemId;
    private String SerialNumber;

    public String getChainContent() {
        return ChainContent;
    }

    public String getChainContent_s() {
        return ChainContent_s;
    }

    public String getEmpNo() {
        return EmpNo;
    }

    public String getItemId() {
        return ItemId;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setChainContent(String chainContent) {
        ChainContent = chainContent;
        // Mirrors the new content into ChainContent_s on every set; calling setChainContent_s
        // afterwards can make the two differ.
        setChainContent_s(chainContent);
    }

    public void setChainContent_s(String chainContent_s) {
        ChainContent_s = chainContent_s;
    }

    public void setEmpNo(String empNo) {
        EmpNo = empNo;
    }

    public void setItemId(String itemId) {
        ItemId = itemId;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }
}
