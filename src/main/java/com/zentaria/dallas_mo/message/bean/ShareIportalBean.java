/*
 * A serializable carrier of shared content with ten string fields and no logic. type and shareType
 * are stored separately. shareType decides which payload fields a consumer reads, and the fields
 * it does not need stay null. Nothing here checks that the fields a given share type needs are
 * actually present. Every getter returns exactly what its setter stored.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * Content shared into the app from outside (launcher share intent / iPortal): type, share type (file, img, wxImg, web) and its payload.
 */
public class ShareIportalBean implements Serializable {
    private String type;
    private String shareType;
    /**
     * The path is stored as given; this class never checks that the file exists or can be read.
     */
    private String filePath;
    private String thumbImage;
    private String imgStr;
    private String appPocketName;
    private String content;
    private String title;
    private String icon;
    /**
     * The url is stored verbatim, with no parsing and no check of its scheme.
     */
    private String url;

    public String getAppPocketName() {
        return appPocketName;
    }

    public String getContent() {
        return content;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getIcon() {
        return icon;
    }

    public String getImgStr() {
        return imgStr;
    }

    public String getShareType() {
        return shareType;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setAppPocketName(String appPocketName) {
        this.appPocketName = appPocketName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
