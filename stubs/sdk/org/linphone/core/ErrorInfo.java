// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): why a call ended or failed.
package org.linphone.core;

public class ErrorInfo {
    private final Reason reason;
    private final int protocolCode;
    private final String phrase;

    ErrorInfo(Reason reason, int protocolCode, String phrase) {
        this.reason = reason;
        this.protocolCode = protocolCode;
        this.phrase = phrase;
    }

    public Reason getReason() {
        return reason;
    }

    public int getProtocolCode() {
        return protocolCode;
    }

    public String getPhrase() {
        return phrase;
    }

    public String getProtocol() {
        return "SIP";
    }
}
