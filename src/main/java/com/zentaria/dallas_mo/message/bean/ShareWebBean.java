/*
 * A serializable description of a shared web page: its title, description, page URL and icon, an
 * app name and app icon, and shareAccount. All fields are strings with no defaults or checks. If
 * the JSON body is mapped by field name, renaming a field changes its key, and messages that were
 * already stored would then no longer fill it.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * A shared web page, sent as the JSON body of a web-share chat message.
 */
public class ShareWebBean implements Serializable {
    private String title;
    private String description;
    /**
     * The page fields and the app fields are independent, and none of them falls back to another
     * when it is null.
     */
    private String urlWeb;
    private String urlIcon;
    private String appName;
    private String appIcon;
    private String shareAccount;

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getShareAccount() {
        return shareAccount;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public String getUrlWeb() {
        return urlWeb;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShareAccount(String shareAccount) {
        this.shareAccount = shareAccount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
    }

    public void setUrlWeb(String urlWeb) {
        this.urlWeb = urlWeb;
    }
}
