// Stand-in for the Agora RTM SDK 1.x (not served by any registry): a signalling client (login under a user id, peer messages, call manager).
package io.agora.rtm;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RtmClient {
    final String appId;
    private final RtmClientListener listener;
    String userId;
    private boolean loggedIn;
    private final RtmCallManager callManager;

    private RtmClient(String appId, RtmClientListener listener) {
        this.appId = appId;
        this.listener = listener;
        this.callManager = new RtmCallManager(this);
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId is empty");
        }
        return new RtmClient(appId, listener);
    }

    public static String getSdkVersion() {
        // This stub returns a fixed string, while the SDK returns the version of its own build.
        return "local-1.4";
    }

    boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * This stub ignores the token, so any value logs in. The SDK passes the token to the Agora
     * service, which checks it when the project uses an app certificate.
     */
    public void login(String token, final String userId, final ResultCallback<Void> callback) {
        if (userId == null || userId.trim().isEmpty()) {
            fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_INVALID_ARGUMENT, "invalid user id");
            return;
        }
        if (loggedIn) {
            fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN, "already logged in");
            return;
        }
        this.userId = userId;
        loggedIn = true;
        LocalRtmHub.login(this);
        LocalRtmHub.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                            RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
                for (Object[] pending : LocalRtmHub.takeOffline(appId, userId)) {
                    if (listener != null) {
                        listener.onMessageReceived((RtmMessage) pending[1], (String) pending[0]);
                    }
                }
            }
        });
    }

    public void logout(final ResultCallback<Void> callback) {
        if (loggedIn) {
            loggedIn = false;
            LocalRtmHub.logout(this);
        }
        LocalRtmHub.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                            RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT);
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /** Another client logged in under the same user id. */
    void kickedOut() {
        loggedIn = false;
        LocalRtmHub.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED,
                            RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN);
                }
            }
        });
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public RtmMessage createMessage(String text) {
        RtmMessage message = new RtmMessage();
        message.setText(text);
        return message;
    }

    public void sendMessageToPeer(final String peerId, RtmMessage message, SendMessageOptions options, final ResultCallback<Void> callback) {
        if (!loggedIn) {
            fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        final RtmClient peer = LocalRtmHub.find(appId, peerId);
        if (peer == null || !peer.loggedIn) {
            if (options != null && options.enableOfflineMessaging) {
                LocalRtmHub.keepOffline(appId, peerId, userId, message.copyForDelivery(true));
                fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_CACHED_BY_SERVER, "peer offline, message cached");
            } else {
                fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE, "peer unreachable");
            }
            return;
        }
        final RtmMessage delivered = message.copyForDelivery(false);
        final String from = userId;
        LocalRtmHub.post(new Runnable() {
            @Override
            public void run() {
                if (peer.listener != null) {
                    peer.listener.onMessageReceived(delivered, from);
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * This stub answers even when this client is not logged in. The SDK reports a not-logged-in
     * error through onFailure.
     */
    public void queryPeersOnlineStatus(Set<String> peerIds, final ResultCallback<Map<String, Boolean>> callback) {
        final Map<String, Boolean> status = new HashMap<>();
        for (String peerId : peerIds) {
            RtmClient peer = LocalRtmHub.find(appId, peerId);
            status.put(peerId, peer != null && peer.loggedIn);
        }
        LocalRtmHub.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(Collections.unmodifiableMap(status));
                }
            }
        });
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    /**
     * This stub only marks the client logged out, with no callback, and the client can log in
     * again afterwards. The SDK's release frees the instance, which must not be used after that
     * call.
     */
    public void release() {
        if (loggedIn) {
            loggedIn = false;
            LocalRtmHub.logout(this);
        }
    }

    static <T> void fail(final ResultCallback<T> callback, final int code, final String text) {
        if (callback == null) {
            return;
        }
        LocalRtmHub.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new ErrorInfo(code, text));
            }
        });
    }
}
