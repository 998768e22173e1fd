/*
 * Carries one picture reference as three strings (a picture url, its id and a local url) and is
 * Serializable, so it can be written out as a whole object; every field starts null and the
 * setters store values unchecked.
 */
package com.zentaria.dallas_mo.bean;

import java.io.Serializable;

public class Photo implements Serializable {
    private String PicUrl;
    private String PicUrlId;
    private String localPicUrl;

    public String getLocalPicUrl() {
        return localPicUrl;
    }

    public String getPicUrl() {
        return PicUrl;
    }


    public String getPicUrlId() {
        return PicUrlId;
    }


    public void setLocalPicUrl(String localPicUrl) {
        this.localPicUrl = localPicUrl;
    }

    public void setPicUrl(String picUrl) {
        PicUrl = picUrl;
    }

    public void setPicUrlId(String picUrlId) {
        PicUrlId = picUrlId;
    }

}
