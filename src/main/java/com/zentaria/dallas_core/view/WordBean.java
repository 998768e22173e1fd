/*
 * A result bean extending CommonResult with a list of WordItemBean entries and the string fields
 * EmpNo, HasValue and PicId, each reached through plain getters and setters.
 */
package com.zentaria.dallas_core.view;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class WordBean extends CommonResult {
    private List<WordItemBean> Data;
    private String EmpNo;
    /**
     * Held as a String, not a boolean, so any check on it compares text.
     */
    private String HasValue;
    private String PicId;

    public List<WordItemBean> getData() {
        return Data;
    }

    public void setData(List<WordItemBean> data) {
        Data = data;
    }

    public String getEmpNo() {
        return EmpNo;
    }

    public void setEmpNo(String empNo) {
        EmpNo = empNo;
    }

    public String getHasValue() {
        return HasValue;
    }

    public void setHasValue(String hasValue) {
        HasValue = hasValue;
    }

    public String getPicId() {
        return PicId;
    }

    public void setPicId(String picId) {
        PicId = picId;
    }
}
