/*
 * Serializable holder for an item's id, image name and image URL string, all plain strings with
 * getters and setters.
 */
package com.zentaria.dallas_core.bean;

import java.io.Serializable;

public class EmotionGifItemBean implements Serializable {
    private String id;
    private String imgName;
    private String ImgUrls;

    public String getId() {
        return id;
    }

    public String getImgName() {
        return imgName;
    }

    public String getImgUrls() {
        return ImgUrls;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    /**
     * No this. is needed here because the field ImgUrls differs in case from the parameter
     * imgUrls.
     */
    public void setImgUrls(String imgUrls) {
        ImgUrls = imgUrls;
    }
}
