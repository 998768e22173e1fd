/*
 * Extends CommonResult with a prompt text and a show-or-not flag, both kept as strings.
 */
package com.zentaria.ichat.bean;

import com.zentaria.dallas_core.bean.CommonResult;

public class ClientTimeBean extends CommonResult {
    private String Content; // 提示内容
    private String IsShow; // 是否提示

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getIsShow() {
        return IsShow;
    }

    public void setIsShow(String isShow) {
        IsShow = isShow;
    }
}
