// Stand-in for the Agora RTM SDK 1.x (not served by any registry): options of sendMessageToPeer (offline messages are kept for a peer that logs in later).
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
    public boolean enableHistoricalMessaging;
}
