// Stand-in for the Agora RTM SDK 1.x (not served by any registry): a peer-to-peer text message.
package io.agora.rtm;

public class RtmMessage {
    private String text = "";
    private long serverReceivedTs;
    private boolean offlineMessage;

    RtmMessage() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public long getServerReceivedTs() {
        return serverReceivedTs;
    }

    public boolean isOfflineMessage() {
        return offlineMessage;
    }

    RtmMessage copyForDelivery(boolean offline) {
        RtmMessage copy = new RtmMessage();
        copy.text = text;
        copy.serverReceivedTs = System.currentTimeMillis();
        copy.offlineMessage = offline;
        return copy;
    }
}
