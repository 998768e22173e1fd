/*
 * Holds the IsOK, Msg, DialogType and ServerIP strings plus a list of entries that each carry one
 * CarState string. The list and every field stay null until their setters run.
 */
package com.zentaria.dallas_mo.parkingprocess.bean;

import java.util.List;

public class CarStateListBean {

    private String IsOK;
    private String Msg;
    private String DialogType;
    private String ServerIP;
    private List<ListBean> List;

    public String getIsOK() {
        return IsOK;
    }

    public void setIsOK(String IsOK) {
        this.IsOK = IsOK;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getDialogType() {
        return DialogType;
    }

    public void setDialogType(String DialogType) {
        this.DialogType = DialogType;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public void setServerIP(String ServerIP) {
        this.ServerIP = ServerIP;
    }

    /**
     * Returns the same list object that was set, not a copy, so edits through it change this
     * bean's data.
     */
    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> List) {
        this.List = List;
    }

    public static class ListBean {

        private String CarState;

        public String getCarState() {
            return CarState;
        }

        public void setCarState(String CarState) {
            this.CarState = CarState;
        }
    }
}
