package com.zentaria.dallas_core.bean;

import java.io.Serializable;

/**
 * A picture shown by the image viewer: its local file.
 */
public class ImageInfo implements Serializable {

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
