/*
 * Holds a group offline-message reply: status strings, a server address, and two lists of entries
 * that each carry a stanza string, the first also paired with an unread count. The outer object
 * and both nested entry types declare Serializable, so the whole graph can go through Java
 * serialization as long as the list implementations set into it are serializable too.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 离线消息2
 */
public class GetGroupOfflineMsg2 implements Serializable {

    private String dialogType;
    private String isOK;
    private String msg;
    private String serverIP;
    /**
     * Entries pairing a stanza with its unread count; the getter returns the stored list itself,
     * so edits to it show up here.
     */
    private List<ListDTO> list;
    private List<List2DTO> list2;

    public String getDialogType() {
        return dialogType;
    }

    public String getIsOK() {
        return isOK;
    }

    public List<ListDTO> getList() {
        return list;
    }

    public List<List2DTO> getList2() {
        return list2;
    }

    public String getMsg() {
        return msg;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public void setIsOK(String isOK) {
        this.isOK = isOK;
    }

    public void setList(List<ListDTO> list) {
        this.list = list;
    }

    public void setList2(List<List2DTO> list2) {
        this.list2 = list2;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    /**
     * Keeps unreadNum as a String, so callers must parse it before doing arithmetic.
     */
    public static class ListDTO implements Serializable {
        private String stanza;

        public String getStanza() {
            return stanza;
        }

        public String getUnreadNum() {
            return unreadNum;
        }

        public void setStanza(String stanza) {
            this.stanza = stanza;
        }

        public void setUnreadNum(String unreadNum) {
            this.unreadNum = unreadNum;
        }

        private String unreadNum;
    }

    /**
     * Carries only a stanza, with no count.
     */
    public static class List2DTO implements Serializable {
        public String getStanza() {
            return stanza;
        }

        public void setStanza(String stanza) {
            this.stanza = stanza;
        }

        private String stanza;


    }
}
