/*
 * Serializable result object holding four top-level strings and two lists of nested row types,
 * ListDTO and List2DTO. List2DTO carries sender, rn, sendTime, stanza and logtime, and ListDTO
 * carries those same five plus unreadNum, receiverEname and receiverCname. All values, counts and
 * times included, are strings, so callers parse them themselves, and every field, the lists too,
 * is null until set.
 */
package com.zentaria.dallas_core.bean;

import java.io.Serializable;
import java.util.List;

public class GetSingleOfflineMsgUtc2 implements Serializable {
    /**
     * Top-level values are kept as strings, so a caller testing isOK compares text rather than a
     * boolean.
     */
    private String dialogType;
    private String isOK;
    private String msg;
    private String serverIP;
    /**
     * The two lists hold different row types, and entries in list have three more fields than
     * entries in list2.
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
     * Row type for list; it must be Serializable too, since serializing the outer object with a
     * non-Serializable element in its list would throw NotSerializableException.
     */
    public static class ListDTO implements Serializable {

        private String sender;

        /**
         * The count is kept as a string, so the caller must parse it, and Integer.parseInt throws
         * NumberFormatException on null or non-digit text.
         */
        private String unreadNum;

        private String rn;

        private String receiverEname;

        private String receiverCname;

        /**
         * No time format is enforced here, so ordering rows by sendTime or logtime compares text
         * unless the values are parsed first.
         */
        private String sendTime;

        private String stanza;

        private String logtime;

        public String getSender() {
            return sender;
        }

        public String getUnreadNum() {
            return unreadNum;
        }

        public String getRn() {
            return rn;
        }

        public String getReceiverEname() {
            return receiverEname;
        }

        public String getReceiverCname() {
            return receiverCname;
        }

        public String getSendTime() {
            return sendTime;
        }

        public String getStanza() {
            return stanza;
        }

        public String getLogtime() {
            return logtime;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public void setUnreadNum(String unreadNum) {
            this.unreadNum = unreadNum;
        }

        public void setRn(String rn) {
            this.rn = rn;
        }

        public void setReceiverEname(String receiverEname) {
            this.receiverEname = receiverEname;
        }

        public void setReceiverCname(String receiverCname) {
            this.receiverCname = receiverCname;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }

        public void setStanza(String stanza) {
            this.stanza = stanza;
        }

        public void setLogtime(String logtime) {
            this.logtime = logtime;
        }
    }

    /**
     * Row type for list2, holding a subset of ListDTO's fields; the two classes share no base
     * type, so code that handles both must treat them separately.
     */
    public static class List2DTO implements Serializable {
        private String sender;
        private String rn;
        private String sendTime;
        private String stanza;
        private String logtime;

        public String getSender() {
            return sender;
        }

        public String getRn() {
            return rn;
        }

        public String getSendTime() {
            return sendTime;
        }

        public String getStanza() {
            return stanza;
        }

        public String getLogtime() {
            return logtime;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public void setRn(String rn) {
            this.rn = rn;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }

        public void setStanza(String stanza) {
            this.stanza = stanza;
        }

        public void setLogtime(String logtime) {
            this.logtime = logtime;
        }
    }

}
