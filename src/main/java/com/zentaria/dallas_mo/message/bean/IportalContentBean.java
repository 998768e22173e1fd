/*
 * Holds four Strings, named for opening and closing text and for key and value colours, plus a
 * list of IportalContentItemBean rows, as plain Serializable data with no checks or defaults.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;
import java.util.List;

public class IportalContentBean  implements Serializable {

    private String endText;
    private String firstLineText;
    /**
     * The colours are kept as Strings; no format is checked here.
     */
    private String keyColor;
    private String valueColor;
    /**
     * tableList is stored and returned by reference and stays null until set, so callers must
     * check it before iterating.
     */
    private List<IportalContentItemBean> tableList;

    public String getEndText() {
        return endText;
    }

    public String getFirstLineText() {
        return firstLineText;
    }

    public String getKeyColor() {
        return keyColor;
    }

    public List<IportalContentItemBean> getTableList() {
        return tableList;
    }

    public String getValueColor() {
        return valueColor;
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    public void setFirstLineText(String firstLineText) {
        this.firstLineText = firstLineText;
    }

    public void setKeyColor(String keyColor) {
        this.keyColor = keyColor;
    }

    public void setTableList(List<IportalContentItemBean> tableList) {
        this.tableList = tableList;
    }

    public void setValueColor(String valueColor) {
        this.valueColor = valueColor;
    }
}
