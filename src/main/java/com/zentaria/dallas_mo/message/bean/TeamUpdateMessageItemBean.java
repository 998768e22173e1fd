/*
 * Holds one team update message as two strings, the stanza and its send time, with no parsing or
 * checks.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class TeamUpdateMessageItemBean implements Serializable {
    private String stanza;
    /**
     * Kept as text, so any ordering by this value compares strings unless the caller parses it
     * first.
     */
    private String sendTime;

    public String getStanza() {
        return stanza;
    }

    public void setStanza(String stanza) {
        this.stanza = stanza;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
}
