/*
 * Serializable menu entry of seven strings: id, name, icon, link type, web URL, Android class name
 * and a JSON string. Fields are public and also have getters and setters, so a direct field write
 * and a setter call change the same value.
 */
package com.zentaria.dallas_core.bean;

import java.io.Serializable;

public class MenuBean implements Serializable {

    public String menuId;
    public String menuName;
    public String icon;
    public String linkType;
    public String webUrl;
    /**
     * Stored only as text; nothing here loads or checks the named class.
     */
    public String androidClass;
    /**
     * Raw JSON text kept unparsed, with parsing left to whoever reads it.
     */
    public String jsonStr;

    public String getAndroidClass() {
        return androidClass;
    }

    public String getIcon() {
        return icon;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setAndroidClass(String androidClass) {
        this.androidClass = androidClass;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
