// Stand-in for the Agora RTM SDK 1.x (not served by any registry): sends, cancels, accepts and refuses call invitations between logged-in clients.
package io.agora.rtm;

public class RtmCallManager {
    /** An invitation nobody answers fails after this time, like the real service. */
    private static final long INVITATION_TIMEOUT_MS = 60000;

    private final RtmClient client;
    private RtmCallEventListener eventListener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.eventListener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    public void sendLocalInvitation(final LocalInvitation invitation, final ResultCallback<Void> callback) {
        if (invitation == null || invitation.getCalleeId() == null) {
            RtmClient.fail(callback, RtmStatusCode.InvitationApiCallError.INVITATION_API_CALL_ERR_INVALID_ARGUMENT, "invalid invitation");
            return;
        }
        if (!client.isLoggedIn()) {
            RtmClient.fail(callback, RtmStatusCode.InvitationApiCallError.INVITATION_API_CALL_ERR_NOT_STARTED, "not logged in");
            return;
        }
        if (invitation.sender != null) {
            RtmClient.fail(callback, RtmStatusCode.InvitationApiCallError.INVITATION_API_CALL_ERR_ALREADY_SENT, "invitation already sent");
            return;
        }
        invitation.sender = this;
        invitation.setState(RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_SENT_TO_REMOTE);
        final RtmClient callee = LocalRtmHub.find(client.appId, invitation.getCalleeId());
        LocalRtmHub.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                if (callee == null || !callee.isLoggedIn()) {
                    invitation.setState(RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_FAILURE);
                    if (eventListener != null) {
                        eventListener.onLocalInvitationFailure(invitation, RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_PEER_OFFLINE);
                    }
                    return;
                }
                final RemoteInvitation remote = new RemoteInvitation(client.userId, invitation);
                invitation.delivered = remote;
                invitation.setState(RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE);
                RtmCallManager calleeManager = callee.getRtmCallManager();
                if (calleeManager.eventListener != null) {
                    calleeManager.eventListener.onRemoteInvitationReceived(remote);
                }
                if (eventListener != null) {
                    eventListener.onLocalInvitationReceivedByPeer(invitation);
                }
                LocalRtmHub.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expire(invitation, remote, callee.getRtmCallManager());
                    }
                }, INVITATION_TIMEOUT_MS);
            }
        });
    }

    private void expire(LocalInvitation invitation, RemoteInvitation remote, RtmCallManager calleeManager) {
        if (invitation.getState() != RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE) {
            return;
        }
        invitation.setState(RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_FAILURE);
        remote.setState(RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_FAILURE);
        if (eventListener != null) {
            eventListener.onLocalInvitationFailure(invitation, RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_PEER_NO_RESPONSE);
        }
        if (calleeManager.eventListener != null) {
            calleeManager.eventListener.onRemoteInvitationFailure(remote, RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_INVITATION_EXPIRE);
        }
    }

    public void cancelLocalInvitation(final LocalInvitation invitation, final ResultCallback<Void> callback) {
        if (invitation == null || invitation.sender != this) {
            RtmClient.fail(callback, RtmStatusCode.InvitationApiCallError.INVITATION_API_CALL_ERR_NOT_STARTED, "invitation not sent");
            return;
        }
        int state = invitation.getState();
        if (state != RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_SENT_TO_REMOTE
                && state != RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE) {
            RtmClient.fail(callback, RtmStatusCode.InvitationApiCallError.INVITATION_API_CALL_ERR_ALREADY_END, "invitation already ended");
            return;
        }
        invitation.setState(RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_CANCELED);
        final RemoteInvitation remote = invitation.delivered;
        final RtmClient callee = LocalRtmHub.find(client.appId, invitation.getCalleeId());
        LocalRtmHub.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                if (eventListener != null) {
                    eventListener.onLocalInvitationCanceled(invitation);
                }
                if (remote != null && callee != null) {
                    remote.setState(RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_CANCELED);
                    RtmCallEventListener calleeListener = callee.getRtmCallManager().eventListener;
                    if (calleeListener != null) {
                        calleeListener.onRemoteInvitationCanceled(remote);
                    }
                }
            }
        });
    }

    public void acceptRemoteInvitation(final RemoteInvitation invitation, final ResultCallback<Void> callback) {
        answer(invitation, true, callback);
    }

    public void refuseRemoteInvitation(final RemoteInvitation invitation, final ResultCallback<Void> callback) {
        answer(invitation, false, callback);
    }

    private void answer(final RemoteInvitation invitation, final boolean accept, final ResultCallback<Void> callback) {
        if (invitation == null) {
            RtmClient.fail(callback, RtmStatusCode.InvitationApiCallError.INVITATION_API_CALL_ERR_INVALID_ARGUMENT, "invalid invitation");
            return;
        }
        if (invitation.getState() != RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_INVITATION_RECEIVED) {
            RtmClient.fail(callback, invitation.getState() == RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_ACCEPTED
                    ? RtmStatusCode.InvitationApiCallError.INVITATION_API_CALL_ERR_ALREADY_ACCEPT
                    : RtmStatusCode.InvitationApiCallError.INVITATION_API_CALL_ERR_ALREADY_END, "invitation already answered or ended");
            return;
        }
        // Goes straight to ACCEPTED, and the caller is told in the same posted step. The SDK first
        // passes through ACCEPT_SENT_TO_LOCAL until the caller receives the acceptance, a state
        // this stub never sets.
        invitation.setState(accept ? RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_ACCEPTED
                : RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_REFUSED);
        final LocalInvitation origin = invitation.origin;
        origin.setResponse(invitation.getResponse());
        origin.setState(accept ? RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_ACCEPTED_BY_REMOTE
                : RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_REFUSED_BY_REMOTE);
        LocalRtmHub.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                if (eventListener != null) {
                    if (accept) {
                        eventListener.onRemoteInvitationAccepted(invitation);
                    } else {
                        eventListener.onRemoteInvitationRefused(invitation);
                    }
                }
                RtmCallManager caller = origin.sender;
                if (caller != null && caller.eventListener != null) {
                    if (accept) {
                        caller.eventListener.onLocalInvitationAccepted(origin, invitation.getResponse());
                    } else {
                        caller.eventListener.onLocalInvitationRefused(origin, invitation.getResponse());
                    }
                }
            }
        });
    }
}
