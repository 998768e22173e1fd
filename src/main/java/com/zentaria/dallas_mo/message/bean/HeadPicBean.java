/*
 * Reply model that adds one avatar URL string to the fields it inherits from CommonResult; url
 * stays null until setUrl is called.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

/**
 * Reply of Account-GetHeadPic: the avatar URL.
 */
public class HeadPicBean extends CommonResult {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
