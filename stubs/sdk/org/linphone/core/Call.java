// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): one call of a Core, with its state; its peer
// call (the other side) lives in another Core of this process (see LocalSipHub).
package org.linphone.core;

public class Call {
    public enum State {
        Idle, IncomingReceived, PushIncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging,
        OutgoingEarlyMedia, Connected, StreamsRunning, Pausing, Paused, Resuming, Referred, Error, End,
        PausedByRemote, UpdatedByRemote, IncomingEarlyMedia, Updating, Released, EarlyUpdatedByRemote, EarlyUpdating
    }

    public enum Dir {
        Outgoing, Incoming
    }

    final Core core;
    private final Dir dir;
    private final Address remoteAddress;
    private State state = State.Idle;
    private CallParams params;
    private CallParams remoteParams = new CallParams();
    private ErrorInfo errorInfo = new ErrorInfo(Reason.None, 0, "");
    private long connectedAt;
    Call peer;

    Call(Core core, Dir dir, Address remoteAddress, CallParams params) {
        this.core = core;
        this.dir = dir;
        this.remoteAddress = remoteAddress;
        this.params = params == null ? new CallParams() : params;
    }

    public Core getCore() {
        return core;
    }

    public Dir getDir() {
        return dir;
    }

    public State getState() {
        return state;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public String getRemoteAddressAsString() {
        return remoteAddress == null ? null : remoteAddress.asString();
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public Reason getReason() {
        return errorInfo.getReason();
    }

    public CallParams getParams() {
        return params;
    }

    public CallParams getCurrentParams() {
        return params;
    }

    public CallParams getRemoteParams() {
        return remoteParams;
    }

    /** Calls replacing another (attended transfer) do not happen in this stand-in. */
    public Call getReplacedCall() {
        return null;
    }

    public int getDuration() {
        return connectedAt == 0 ? 0 : (int) ((System.currentTimeMillis() - connectedAt) / 1000);
    }

    void setState(State newState, String message) {
        if (state == State.Released) {
            return;
        }
        state = newState;
        if (newState == State.Connected && connectedAt == 0) {
            connectedAt = System.currentTimeMillis();
        }
        core.callStateChanged(this, newState, message);
    }

    void setErrorInfo(Reason reason, int code, String phrase) {
        errorInfo = new ErrorInfo(reason, code, phrase);
    }

    void setRemoteParams(CallParams remote) {
        remoteParams = remote == null ? new CallParams() : remote.copy();
    }

    boolean isEnded() {
        return state == State.End || state == State.Error || state == State.Released;
    }

    /** Answers an incoming call. */
    public int accept() {
        return acceptWithParams(null);
    }

    public int acceptWithParams(CallParams params) {
        if (dir != Dir.Incoming || (state != State.IncomingReceived && state != State.IncomingEarlyMedia)) {
            return -1;
        }
        if (params != null) {
            this.params = params;
        }
        LocalSipHub.accept(this);
        return 0;
    }

    /** Hangs up (or cancels, or rejects while ringing). */
    public int terminate() {
        if (isEnded()) {
            return -1;
        }
        LocalSipHub.terminate(this, Reason.None);
        return 0;
    }

    /** Rejects an incoming call with a reason (Declined, Busy...). */
    public int decline(Reason reason) {
        if (dir != Dir.Incoming || isEnded()) {
            return -1;
        }
        LocalSipHub.terminate(this, reason == null ? Reason.Declined : reason);
        return 0;
    }

    /** Takes a re-INVITE of the remote later; the stand-in never sends one. */
    public int deferUpdate() {
        return 0;
    }

    public int acceptUpdate(CallParams params) {
        return 0;
    }
}
