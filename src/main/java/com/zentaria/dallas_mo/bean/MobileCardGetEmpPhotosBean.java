/*
 * Standalone result of a photo lookup. It holds its own msg, isOK and threshold strings rather
 * than extending CommonResult, and a list of entries, each pairing an empPhoto string with its
 * dataSource. It is Serializable down to its entries.
 */
package com.zentaria.dallas_mo.bean;

import java.io.Serializable;
import java.util.List;

public class MobileCardGetEmpPhotosBean implements Serializable {

    private String msg;
    /**
     * Kept as a string, so a reader that needs a number must parse it and handle bad input.
     */
    private String threshold;
    private String isOK;
    private List<ListDTO> list;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public String getIsOK() {
        return isOK;
    }

    public void setIsOK(String isOK) {
        this.isOK = isOK;
    }

    public List<ListDTO> getList() {
        return list;
    }

    public void setList(List<ListDTO> list) {
        this.list = list;
    }

    public static class ListDTO implements Serializable {

        private String empPhoto;
        private String dataSource;

        public String getEmpPhoto() {
            return empPhoto;
        }

        public void setEmpPhoto(String empPhoto) {
            this.empPhoto = empPhoto;
        }

        public String getDataSource() {
            return dataSource;
        }

        public void setDataSource(String dataSource) {
            this.dataSource = dataSource;
        }
    }
}
