// Stand-in for the vivo push SDK (com.vivo.push, not served by the registries here).
// A pass-through (transparent) message.
package com.vivo.push.model;

public class UnvarnishedMessage {
    private String message;

    public UnvarnishedMessage() {
    }

    public UnvarnishedMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
