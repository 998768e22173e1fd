// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): Core callbacks with
// empty defaults; a listener overrides the ones it needs and is added with Core.addListener.
package org.linphone.core;

/**
 * Gives every Core callback an empty body, as Linphone's CoreListenerStub does, so a subclass
 * overrides only the events it needs; any callback it leaves alone does nothing when fired.
 */
public class CoreListenerStub {
    public void onGlobalStateChanged(Core lc, GlobalState state, String message) {
    }

    public void onRegistrationStateChanged(Core lc, ProxyConfig cfg, RegistrationState cstate, String message) {
    }

    public void onTransferStateChanged(Core lc, Call transfered, Call.State s) {
    }

    public void onFriendListCreated(Core lc, FriendList list) {
    }

    public void onSubscriptionStateChanged(Core lc, Event ev, SubscriptionState state) {
    }

    public void onCallLogUpdated(Core lc, CallLog newcl) {
    }

    public void onChatRoomSubjectChanged(Core lc, ChatRoom cr) {
    }

    public void onAuthenticationRequested(Core lc, AuthInfo authInfo, AuthMethod method) {
    }

    public void onNotifyPresenceReceivedForUriOrTel(Core lc, Friend lf, String uriOrTel, PresenceModel model) {
    }

    public void onChatRoomStateChanged(Core lc, ChatRoom cr, ChatRoom.State state) {
    }

    public void onBuddyInfoUpdated(Core lc, Friend lf) {
    }

    public void onNetworkReachable(Core lc, boolean reachable) {
    }

    public void onNewSubscriptionRequested(Core lc, Friend lf, String url) {
    }

    public void onCallStatsUpdated(Core lc, Call call, CallStats stats) {
    }

    public void onNotifyPresenceReceived(Core lc, Friend lf) {
    }

    public void onAudioDeviceChanged(Core lc, AudioDevice audioDevice) {
    }

    public void onEcCalibrationAudioInit(Core lc) {
    }

    public void onMessageReceived(Core lc, ChatRoom cr, ChatMessage message) {
    }

    public void onEcCalibrationResult(Core lc, EcCalibratorStatus status, int delayMs) {
    }

    public void onSubscribeReceived(Core lc, Event event, String subscribeEvent, Content body) {
    }

    public void onInfoReceived(Core lc, Call call, InfoMessage message) {
    }

    public void onChatRoomRead(Core lc, ChatRoom cr) {
    }

    public void onImeeUserRegistration(Core lc, boolean status, String userId, String info) {
    }

    public void onFriendListRemoved(Core lc, FriendList list) {
    }

    public void onReferReceived(Core lc, String referTo) {
    }

    public void onQrcodeFound(Core lc, String result) {
    }

    public void onCallCreated(Core lc, Call call) {
    }

    public void onPublishStateChanged(Core lc, Event ev, PublishState state) {
    }

    public void onFirstCallStarted(Core lc) {
    }

    public void onCallEncryptionChanged(Core lc, Call call, boolean mediaEncryptionEnabled, String authenticationToken) {
    }

    public void onIsComposingReceived(Core lc, ChatRoom cr) {
    }

    public void onMessageReceivedUnableDecrypt(Core lc, ChatRoom cr, ChatMessage message) {
    }

    public void onLogCollectionUploadProgressIndication(Core lc, int offset, int total) {
    }

    public void onConferenceStateChanged(Core lc, Conference conference, Conference.State state) {
    }

    public void onLastCallEnded(Core lc) {
    }

    public void onVersionUpdateCheckResultReceived(Core lc, VersionUpdateCheckResult result, String version, String url) {
    }

    public void onEcCalibrationAudioUninit(Core lc) {
    }

    public void onLogCollectionUploadStateChanged(Core lc, Core.LogCollectionUploadState state, String info) {
    }

    public void onDtmfReceived(Core lc, Call call, int dtmf) {
    }

    public void onChatRoomEphemeralMessageDeleted(Core lc, ChatRoom cr) {
    }

    public void onMessageSent(Core lc, ChatRoom cr, ChatMessage message) {
    }

    public void onAudioDevicesListUpdated(Core lc) {
    }

    public void onNotifyReceived(Core lc, Event ev, String eventName, Content body) {
    }

    public void onConfiguringStatus(Core lc, ConfiguringState status, String message) {
    }

    public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
    }

}
