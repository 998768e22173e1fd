/*
 * Holds one offline message as two strings, the raw stanza text and its send time, kept unparsed.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * Serializable works here because both fields are Strings, which are themselves serializable.
 */
public class SingleOfflineMsgBean implements Serializable {
    private String stanza;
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
