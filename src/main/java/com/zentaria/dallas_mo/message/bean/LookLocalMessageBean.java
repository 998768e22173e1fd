/*
 * Extends CommonResult with one string flag, isShow, read and written through plain accessors.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

public class LookLocalMessageBean extends CommonResult{

    private String isShow;

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }
}
