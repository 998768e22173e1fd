/*
 * Holds one menu entry as four string fields: a menu id, a link type, a web URL and an Android
 * class name. toString renders them as a flat JSON-style object with fixed keys.
 */
package com.zentaria.dallas_mo.login;

import java.io.Serializable;

public final class AccountType implements Serializable{

    /**
     * Each value is concatenated between quotes without escaping, so a null field prints as the
     * text null inside quotes.
     */
    @Override
    public String toString() {
        return "{\"menuId\":\"" + menuId + "\",\"linkType\":\"" + linkType  + "\", \"webUrl\":\"" +
                webUrl + "\", \"androidClass\":\"" + androidClass + "\"}";
    }

    private String menuId;
    private String linkType;
    private String webUrl;
    private String androidClass;

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getAndroidClass() {
        return androidClass;
    }

    public void setAndroidClass(String androidClass) {
        this.androidClass = androidClass;
    }
}
