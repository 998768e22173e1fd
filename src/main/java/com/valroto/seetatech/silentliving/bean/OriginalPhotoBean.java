package com.valroto.seetatech.silentliving.bean;

import java.io.Serializable;

/**
 * A reference photo to compare faces against: the image file and the name reported when it
 * matches.
 */
public class OriginalPhotoBean implements Serializable {
    private String path;
    private String name;

    public OriginalPhotoBean(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
