/*
 * Holds a server reply that says whether face verification is needed: status fields isOK, msg,
 * dialogType and serverIP, plus a list of entries that each carry an isFaceRequired flag. Every
 * scalar is kept as a string, and both classes are Serializable so the reply can travel in an
 * Intent or Bundle.
 */
package com.zentaria.ichat.bean;

import java.io.Serializable;
import java.util.List;

public class AccountGetIsFaceRequiredBean implements Serializable {

    private String dialogType;
    private String isOK;
    private String msg;
    private String serverIP;
    private List<ListDTO> list;

    public String getDialogType() {
        return dialogType;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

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

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public List<ListDTO> getList() {
        return list;
    }

    public void setList(List<ListDTO> list) {
        this.list = list;
    }

    /**
     * One list element; isFaceRequired stays a string, so callers compare its text rather than a
     * boolean.
     */
    public static class ListDTO implements Serializable {

        private String isFaceRequired;

        public String getIsFaceRequired() {
            return isFaceRequired;
        }

        public void setIsFaceRequired(String isFaceRequired) {
            this.isFaceRequired = isFaceRequired;
        }
    }
}
