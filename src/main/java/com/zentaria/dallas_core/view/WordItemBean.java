/*
 * A Serializable entry holding the nested integer list CoorDinate, a PicValue string and a
 * selection flag; being Serializable lets it pass through Java serialization, such as Intent
 * extras.
 */
package com.zentaria.dallas_core.view;

import java.io.Serializable;
import java.util.List;

public class WordItemBean implements Serializable {
    private List<List<Integer>> CoorDinate;
    private String PicValue;
    /**
     * A plain field that starts false and changes only through setSelected.
     */
    private boolean isSelected;

    public List<List<Integer>> getCoorDinate() {
        return CoorDinate;
    }

    public void setCoorDinate(List<List<Integer>> coorDinate) {
        CoorDinate = coorDinate;
    }

    public String getPicValue() {
        return PicValue;
    }

    public void setPicValue(String picValue) {
        PicValue = picValue;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
