/*
 * Holds the IsOK, Msg, DialogType and ServerIP strings. Each setter stores its argument unchanged,
 * and each getter returns it, or null if it was never set.
 */
package com.zentaria.dallas_mo.parkingprocess.bean;

public class ApplyParkingSlotBean {

    /**
     * IsOK is a String, not a boolean, so callers must compare its text rather than test it as a
     * flag.
     */
    private String IsOK;
    private String Msg;
    private String DialogType;
    private String ServerIP;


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
}
