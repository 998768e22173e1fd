/*
 * Carries the same four strings as ApplyParkingSlotBean, but as a separate type with no shared
 * parent, so an instance of one cannot be used where the other is expected.
 */
package com.zentaria.dallas_mo.parkingprocess.bean;

public class ApplyParkingSlotSpv2Bean {

    private String IsOK;
    private String Msg;
    private String DialogType;
    private String ServerIP;

    /**
     * No default is assigned, so a fresh instance returns null here until setIsOK runs.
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
