// Stand-in for the Agora RTM SDK 1.x (not served by any registry): status codes used by this stand-in.
package io.agora.rtm;

public class RtmStatusCode {
    public static class ConnectionState {
        public static final int CONNECTION_STATE_DISCONNECTED = 1;
        public static final int CONNECTION_STATE_CONNECTING = 2;
        public static final int CONNECTION_STATE_CONNECTED = 3;
        public static final int CONNECTION_STATE_RECONNECTING = 4;
        public static final int CONNECTION_STATE_ABORTED = 5;
    }

    public static class ConnectionChangeReason {
        public static final int CONNECTION_CHANGE_REASON_LOGIN = 1;
        public static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
        public static final int CONNECTION_CHANGE_REASON_LOGOUT = 8;
        public static final int CONNECTION_CHANGE_REASON_REMOTE_LOGIN = 7;
    }

    public static class LoginError {
        public static final int LOGIN_ERR_INVALID_ARGUMENT = 3;
        public static final int LOGIN_ERR_ALREADY_LOGIN = 8;
    }

    public static class PeerMessageError {
        public static final int PEER_MESSAGE_ERR_PEER_UNREACHABLE = 3;
        public static final int PEER_MESSAGE_ERR_CACHED_BY_SERVER = 4;
        public static final int PEER_MESSAGE_ERR_NOT_LOGGED_IN = 102;
    }

    public static class InvitationApiCallError {
        public static final int INVITATION_API_CALL_ERR_INVALID_ARGUMENT = 1;
        public static final int INVITATION_API_CALL_ERR_NOT_STARTED = 2;
        public static final int INVITATION_API_CALL_ERR_ALREADY_END = 3;
        public static final int INVITATION_API_CALL_ERR_ALREADY_ACCEPT = 4;
        public static final int INVITATION_API_CALL_ERR_ALREADY_SENT = 5;
    }

    public static class LocalInvitationError {
        public static final int LOCAL_INVITATION_ERR_PEER_OFFLINE = 1;
        public static final int LOCAL_INVITATION_ERR_PEER_NO_RESPONSE = 2;
        public static final int LOCAL_INVITATION_ERR_INVITATION_EXPIRE = 3;
        public static final int LOCAL_INVITATION_ERR_NOT_LOGGEDIN = 4;
    }

    public static class LocalInvitationState {
        public static final int LOCAL_INVITATION_STATE_IDLE = 0;
        public static final int LOCAL_INVITATION_STATE_SENT_TO_REMOTE = 1;
        public static final int LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE = 2;
        public static final int LOCAL_INVITATION_STATE_ACCEPTED_BY_REMOTE = 3;
        public static final int LOCAL_INVITATION_STATE_REFUSED_BY_REMOTE = 4;
        public static final int LOCAL_INVITATION_STATE_CANCELED = 5;
        public static final int LOCAL_INVITATION_STATE_FAILURE = 6;
    }

    public static class RemoteInvitationState {
        public static final int REMOTE_INVITATION_STATE_IDLE = 0;
        public static final int REMOTE_INVITATION_STATE_INVITATION_RECEIVED = 1;
        public static final int REMOTE_INVITATION_STATE_ACCEPT_SENT_TO_LOCAL = 2;
        public static final int REMOTE_INVITATION_STATE_REFUSED = 3;
        public static final int REMOTE_INVITATION_STATE_ACCEPTED = 4;
        public static final int REMOTE_INVITATION_STATE_CANCELED = 5;
        public static final int REMOTE_INVITATION_STATE_FAILURE = 6;
    }
}
