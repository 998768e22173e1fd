// Stand-in for the Agora RTM SDK 1.x (not served by any registry): an invitation received from a caller.
package io.agora.rtm;

public class RemoteInvitation {
    private final String callerId;
    private final String content;
    private final String channelId;
    private String response = "";
    private int state = RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_INVITATION_RECEIVED;
    final LocalInvitation origin;

    RemoteInvitation(String callerId, LocalInvitation origin) {
        this.callerId = callerId;
        this.content = origin.getContent();
        this.channelId = origin.getChannelId();
        this.origin = origin;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getContent() {
        return content;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response == null ? "" : response;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }
}
