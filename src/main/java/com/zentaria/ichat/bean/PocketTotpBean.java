/*
 * Serializable holder for a server reply with status fields (isOK, msg, dialogType, serverIP), a
 * data payload and a type, all kept as plain strings with a getter and setter for each.
 */
package com.zentaria.ichat.bean;

import java.io.Serializable;

public class PocketTotpBean implements Serializable {

    private String isOK;
    private String msg;
    private String data;
    private String dialogType;
    private String serverIP;
    private String type;

    public String getIsOK() {
        return isOK;
    }

    public void setIsOK(String isOK) {
        this.isOK = isOK;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDialogType() {
        return dialogType;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints every field quoted, data included; unset fields print as 'null', so with only isOK
     * set to 1 the output starts PocketTotpBean{isOK='1', msg='null'.
     */
    @Override
    public String toString() {
        return "PocketTotpBean{" +
                "isOK='" + isOK + '\'' +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                ", dialogType='" + dialogType + '\'' +
                ", serverIP='" + serverIP + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
