/*
 * Serializable pair of strings for a server IP and port; the port stays text, so callers parse it
 * and handle null or non-numeric values.
 */
package com.zentaria.dallas_core.bean;

import java.io.Serializable;

public class ServerItemBean implements Serializable {
    private String xmppServerIp;
    private String xmppServerPort;

    public String getXmppServerIp() {
        return xmppServerIp;
    }

    public String getXmppServerPort() {
        return xmppServerPort;
    }

    public void setXmppServerIp(String xmppServerIp) {
        this.xmppServerIp = xmppServerIp;
    }

    public void setXmppServerPort(String xmppServerPort) {
        this.xmppServerPort = xmppServerPort;
    }
}
