package com.zentaria.dallas_mo.main.home;

import java.io.Serializable;

/**
 * One button of the work card: key/value text, icon, name, and what a click does (ClickFlag N none, R submit BtnType as feedback, C none, W open WebUrl).
 */
public class WorkItemBean implements Serializable {

    private String key;
    private String val;
    private String icon;
    private String btnName;
    private String btnType;
    private String clickFlag;
    private String webUrl;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBtnName() {
        return btnName;
    }

    public void setBtnName(String btnName) {
        this.btnName = btnName;
    }

    public String getBtnType() {
        return btnType;
    }

    public void setBtnType(String btnType) {
        this.btnType = btnType;
    }

    public String getClickFlag() {
        return clickFlag;
    }

    public void setClickFlag(String clickFlag) {
        this.clickFlag = clickFlag;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

}
