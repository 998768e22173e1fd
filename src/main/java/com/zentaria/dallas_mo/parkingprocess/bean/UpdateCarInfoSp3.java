/*
 * Its fields and accessors match UpdateCarInfoSp2Bean exactly, but the two classes share no type
 * beyond Object, so one cannot be assigned to the other.
 */
package com.zentaria.dallas_mo.parkingprocess.bean;

public class UpdateCarInfoSp3 {

    private String IsOK;
    private String Msg;
    private String DialogType;
    private String ServerIP;


    /**
     * Returns whatever text was last set, or null if setIsOK was never called.
     */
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
