/*
 * Carries three name strings, mapped to capitalized JSON keys through fastjson @JSONField
 * annotations.
 */
package com.zentaria.dallas_mo.message.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 *
 * 判断哪种语言
 */

public class LanguageTypeBean implements Serializable{

    /**
     * The explicit name keeps the key as EmpName; without it, fastjson would derive empName from
     * the getter.
     */
    @JSONField(name = "EmpName")
    private String EmpName;
    @JSONField(name = "EnName")
    private String EnName;
    @JSONField(name = "ChineseName")
    private String ChineseName;

    public String getChineseName() {
        return ChineseName;
    }

    public String getEmpName() {
        return EmpName;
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

    public void setEnName(String enName) {
        EnName = enName;
    }

    @Override
    public String toString() {
        // Builds JSON text by hand with no escaping; a null field prints as null inside quotes, as
        // in {"EmpName":"null",...} when unset.
        return "{\"EmpName\":\""+EmpName+"\",\"EnName\":\""+EnName+"\",\"ChineseName\":\""+ChineseName+"\"}";
    }
}
