package com.zentaria.dallas_core.ui.imagepicker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A gallery folder: name, path, cover picture and its pictures; folders are equal when they have
 * the same path and name.
 */
public class ImageFolder implements Serializable {
    public String name;
    public String path;
    public ImageItem cover;
    public ArrayList<ImageItem> images;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageFolder)) {
            return false;
        }
        ImageFolder other = (ImageFolder) o;
        return path != null && path.equalsIgnoreCase(other.path) && name != null && name.equalsIgnoreCase(other.name);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
