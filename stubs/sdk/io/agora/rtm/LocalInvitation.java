// Stand-in for the Agora RTM SDK 1.x (not served by any registry): an invitation this client sends to a callee.
package io.agora.rtm;

public class LocalInvitation {
    private final String calleeId;
    private String content = "";
    private String channelId = "";
    private String response = "";
    private int state = RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_IDLE;
    RtmCallManager sender;
    RemoteInvitation delivered;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId == null ? "" : channelId;
    }

    public String getResponse() {
        return response;
    }

    void setResponse(String response) {
        this.response = response == null ? "" : response;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }
}
