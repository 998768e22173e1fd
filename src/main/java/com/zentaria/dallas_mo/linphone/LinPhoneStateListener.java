/*
 * Turns Linphone core callbacks into app-level LinPhoneStage events posted through EventBusUtils,
 * and writes most other callbacks to the log. A single CoreListenerStub is built with each
 * LinPhoneStateListener and getListener() hands it out so it can be added to a Core. Registration
 * changes map to online or offline stages, and call state changes map to call-progress stages. An
 * incoming call also makes sure ConnectService is running, and the call is declined as Busy while
 * a GSM call is active. When the last call ends, proximity sensing is switched off, and remote
 * video upgrades can be deferred.
 */
package com.zentaria.dallas_mo.linphone;

import com.zentaria.dallas_mo.MoApplication;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_mo.message.service.ConnectService;

import org.linphone.core.AudioDevice;
import org.linphone.core.AuthInfo;
import org.linphone.core.AuthMethod;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.CallStats;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Conference;
import org.linphone.core.ConfiguringState;
import org.linphone.core.Content;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.core.Event;
import org.linphone.core.Friend;
import org.linphone.core.FriendList;
import org.linphone.core.GlobalState;
import org.linphone.core.InfoMessage;
import org.linphone.core.PresenceModel;
import org.linphone.core.ProxyConfig;
import org.linphone.core.PublishState;
import org.linphone.core.Reason;
import org.linphone.core.RegistrationState;
import org.linphone.core.SubscriptionState;
import org.linphone.core.VersionUpdateCheckResult;

/**
 * Package-private, so only this package can obtain the listener. It holds no state other than the
 * listener built with the instance.
 */
class LinPhoneStateListener {
    /**
     * Log tag shared by every LogUtils call in this class, so all of these messages can be
     * filtered together.
     */
    private final static String TAG = "全局状态监听";

    /**
     * Created once per LinPhoneStateListener and never replaced. Overrides with empty bodies drop
     * their event silently: no log line and no stage.
     */
    private final CoreListenerStub mListener = new CoreListenerStub() {
        @Override
        public void onGlobalStateChanged(@NonNull Core lc, GlobalState state, @NonNull String message) {
            // The On branch is empty, so no global state, including On, has any effect here.
            if (state == GlobalState.On) {

            }
        }

        @Override
        public void onRegistrationStateChanged(@NonNull Core lc, @NonNull ProxyConfig cfg, RegistrationState cstate, @NonNull String message) {
            // Each handled RegistrationState posts exactly one stage before logging. Failed gives
            // OFF_LINE, Cleared gives Cleared, None gives NOT_LOGGED_IN, Ok gives ON_LINE and
            // Progress gives LOGGING_IN.
            switch (cstate) {
                case Failed: {
                    EventBusUtils.sendLinPhoneStage(LinPhoneStage.OFF_LINE);
                    LogUtils.d(TAG, "登录失败 : " + message);
                }
                break;
                case Cleared: {
                    EventBusUtils.sendLinPhoneStage(LinPhoneStage.Cleared);
                    LogUtils.d(TAG, "注销登录 : " + message);
                }
                break;
                case None: {
                    EventBusUtils.sendLinPhoneStage(LinPhoneStage.NOT_LOGGED_IN);
                    LogUtils.d(TAG, "未登录 : " + message);
                }
                break;
                case Ok: {
                    EventBusUtils.sendLinPhoneStage(LinPhoneStage.ON_LINE);
                    LogUtils.d(TAG, "登录成功 : " + message);
                }
                break;
                case Progress: {
                    EventBusUtils.sendLinPhoneStage(LinPhoneStage.LOGGING_IN);
                    LogUtils.d(TAG, "登录中 : " + message);
                }
                break;

                default: {
                    // Any other registration state is only logged, with core, proxy and message,
                    // so subscribers keep the last stage they received.
                    LogUtils.d(TAG, "onRegistrationStateChanged() : " + cstate + " \nCore : " + lc + " \nproxy : " + cfg + " \nmessage : " + message);
                }
                break;
            }
        }

        // From here down to onAudioDevicesListUpdated, callbacks that have a body only log their
        // arguments. The one exception is the configuring callback further down.
        @Override
        public void onTransferStateChanged(@NonNull Core lc, @NonNull Call transfered, Call.State s) {
            LogUtils.d(TAG, "onTransferStateChanged() : " + s + "\nCore : " + lc + "\nCall : " + transfered);
        }

        @Override
        public void onFriendListCreated(@NonNull Core lc, @NonNull FriendList list) {
            LogUtils.d(TAG, "onFriendListCreated() : Core : " + lc + "\nfriendList : " + list);
        }

        @Override
        public void onSubscriptionStateChanged(@NonNull Core lc, @NonNull Event ev, SubscriptionState state) {

        }

        // Call history changes are ignored; call-related work is done in onCallStateChanged.
        @Override
        public void onCallLogUpdated(@NonNull Core lc, @NonNull CallLog newcl) {

        }

        @Override
        public void onChatRoomSubjectChanged(@NonNull Core lc, @NonNull ChatRoom cr) {
            LogUtils.d(TAG, "onChatRoomSubjectChanged() : Core : " + lc + " \nchatRoom : " + cr);

        }

        @Override
        public void onAuthenticationRequested(@NonNull Core lc, @NonNull AuthInfo authInfo, @NonNull AuthMethod method) {

        }

        @Override
        public void onNotifyPresenceReceivedForUriOrTel(@NonNull Core lc, @NonNull Friend lf, @NonNull String uriOrTel, @NonNull PresenceModel model) {
            LogUtils.d(TAG, "onNotifyPresenceReceivedForUriOrTel() : Core : " + lc + " \nfriend : " + lf + " \nuriOrTel : " + uriOrTel + " \npresenceModel : " + model);

        }

        @Override
        public void onChatRoomStateChanged(@NonNull Core lc, @NonNull ChatRoom cr, ChatRoom.State state) {
            LogUtils.d(TAG, "onChatRoomStateChanged() : " + state + " \nCore : " + lc + " \nchatRoom : " + cr);

        }

        @Override
        public void onBuddyInfoUpdated(@NonNull Core lc, @NonNull Friend lf) {
            LogUtils.d(TAG, "onBuddyInfoUpdated() : Core : " + lc + " \nfriend : " + lf);
        }

        // Network reachability changes are not logged and post no stage, so registration stages
        // are the only connectivity signal this class sends.
        @Override
        public void onNetworkReachable(@NonNull Core lc, boolean reachable) {

        }

        @Override
        public void onNewSubscriptionRequested(@NonNull Core lc, @NonNull Friend lf, @NonNull String url) {
            LogUtils.d(TAG, "onNewSubscriptionRequested() : Core : " + lc + " \nfriend : " + lf + " \nurl : " + url);

        }

        @Override
        public void onCallStatsUpdated(@NonNull Core lc, @NonNull Call call, @NonNull CallStats stats) {

        }

        @Override
        public void onNotifyPresenceReceived(@NonNull Core lc, @NonNull Friend lf) {
            LogUtils.d(TAG, "onNotifyPresenceReceived() : Core : " + lc + " \nfriend : " + lf);

        }

        @Override
        public void onAudioDeviceChanged(@NonNull Core lc, @NonNull AudioDevice audioDevice) {
            LogUtils.d(TAG, "onAudioDeviceChanged() : Core : " + lc + " \naudioDevice : " + audioDevice);

        }

        @Override
        public void onEcCalibrationAudioInit(@NonNull Core lc) {
            LogUtils.d(TAG, "onEcCalibrationAudioInit() : Core : " + lc);

        }

        @Override
        public void onMessageReceived(@NonNull Core lc, @NonNull ChatRoom cr, @NonNull ChatMessage message) {
            LogUtils.d(TAG, "onMessageReceived() : Core : " + lc + " \nchatRoom : " + cr + " \nmessage : " + message);

        }

        @Override
        public void onEcCalibrationResult(@NonNull Core lc, EcCalibratorStatus status, int delayMs) {
            LogUtils.d(TAG, "onEcCalibrationResult() : " + status + " \nCore : " + lc + " \ndelayMs : " + delayMs);

        }

        @Override
        public void onSubscribeReceived(@NonNull Core lc, @NonNull Event event, @NonNull String subscribeEvent, @NonNull Content body) {
            LogUtils.d(TAG, "onSubscribeReceived() : Core : " + lc + " \nevent : " + event + " \nsubscribeEvent : " + subscribeEvent + " \nbody : " + body);

        }

        @Override
        public void onInfoReceived(@NonNull Core lc, @NonNull Call call, @NonNull InfoMessage message) {
            LogUtils.d(TAG, "onInfoReceived() : Core : " + lc + " \ncall : " + call + " \nmessage : " + message);

        }

        @Override
        public void onChatRoomRead(@NonNull Core lc, @NonNull ChatRoom cr) {
            LogUtils.d(TAG, "onChatRoomRead() : Core : " + lc + " \nchatRoom : " + cr);

        }

        @Override
        public void onImeeUserRegistration(@NonNull Core lc, boolean status, @NonNull String userId, @NonNull String info) {
            LogUtils.d(TAG, "onImeeUserRegistration() : " + status + " \nCore : " + lc + " \nuserId : " + userId + " \ninfo : " + info);

        }

        @Override
        public void onFriendListRemoved(@NonNull Core lc, @NonNull FriendList list) {
            LogUtils.d(TAG, "onFriendListRemoved() : Core : " + lc + " \nfriendList : " + list);

        }

        @Override
        public void onReferReceived(@NonNull Core lc, @NonNull String referTo) {
            LogUtils.d(TAG, "onReferReceived() : Core : " + lc + " \nreferTo : " + referTo);

        }

        // result may be null, and string concatenation then logs the text "null" rather than
        // throwing.
        @Override
        public void onQrcodeFound(@NonNull Core lc, @Nullable String result) {
            LogUtils.d(TAG, "onQrcodeFound() : Core : " + lc + " \nresult : " + result);

        }

        // Nothing happens on creation; the service start and the stages for a call come from
        // onCallStateChanged.
        @Override
        public void onCallCreated(@NonNull Core lc, @NonNull Call call) {

        }

        @Override
        public void onPublishStateChanged(@NonNull Core lc, @NonNull Event ev, PublishState state) {
            LogUtils.d(TAG, "onPublishStateChanged() : " + state + " \nCore : " + lc + " \nevent : " + ev);

        }

        @Override
        public void onFirstCallStarted(@NonNull Core lc) {

        }

        @Override
        public void onCallEncryptionChanged(@NonNull Core lc, @NonNull Call call, boolean mediaEncryptionEnabled, @Nullable String authenticationToken) {
            LogUtils.d(TAG, "onCallEncryptionChanged() : Core : " + lc + " \ncall : " + call + " \nenabled : " + mediaEncryptionEnabled + " \ntoken : " + authenticationToken);

        }

        @Override
        public void onIsComposingReceived(@NonNull Core lc, @NonNull ChatRoom cr) {
            LogUtils.d(TAG, "onIsComposingReceived() : Core : " + lc + " \nchatRoom : " + cr);

        }

        @Override
        public void onMessageReceivedUnableDecrypt(@NonNull Core lc, @NonNull ChatRoom cr, @NonNull ChatMessage message) {
            LogUtils.d(TAG, "onMessageReceivedUnableDecrypt() : Core : " + lc + " \nchatRoom : " + cr + " \nmessage : " + message);

        }

        @Override
        public void onLogCollectionUploadProgressIndication(@NonNull Core lc, int offset, int total) {
            LogUtils.d(TAG, "onLogCollectionUploadProgressIndication() : Core : " + lc + " \noffset : " + offset + " \ntotal : " + total);

        }

        @Override
        public void onConferenceStateChanged(@NonNull Core lc, @NonNull Conference conference, Conference.State state) {
            LogUtils.d(TAG, "onConferenceStateChanged() : " + state + " \nCore : " + lc + " \nconference : " + conference);

        }

        // Proximity sensing is switched off in the End/Error branch of onCallStateChanged instead
        // of here.
        @Override
        public void onLastCallEnded(@NonNull Core lc) {

        }

        @Override
        public void onVersionUpdateCheckResultReceived(@NonNull Core lc, @NonNull VersionUpdateCheckResult result, String version, @Nullable String url) {
            LogUtils.d(TAG, "onVersionUpdateCheckResultReceived() : Core : " + lc + " \nresult : " + result + " \nurl : " + url);

        }

        @Override
        public void onEcCalibrationAudioUninit(@NonNull Core lc) {
            LogUtils.d(TAG, "onEcCalibrationAudioUninit() : Core : " + lc);

        }

        @Override
        public void onLogCollectionUploadStateChanged(@NonNull Core lc, Core.LogCollectionUploadState state, @NonNull String info) {
            LogUtils.d(TAG, "onLogCollectionUploadStateChanged() : " + state + " \nCore : " + lc + " \ninfo : " + info);

        }

        @Override
        public void onDtmfReceived(@NonNull Core lc, @NonNull Call call, int dtmf) {
            LogUtils.d(TAG, "onDtmfReceived() : Core : " + lc + " \ncall : " + call + " \ndtmf : " + dtmf);

        }

        @Override
        public void onChatRoomEphemeralMessageDeleted(@NonNull Core lc, @NonNull ChatRoom cr) {
            LogUtils.d(TAG, "onChatRoomEphemeralMessageDeleted() : Core : " + lc + " \nchatRoom : " + cr);

        }

        @Override
        public void onMessageSent(@NonNull Core lc, @NonNull ChatRoom cr, @NonNull ChatMessage message) {
            LogUtils.d(TAG, "onMessageSent() : Core : " + lc + " \nchatRoom : " + cr + " \nmessage : " + message);

        }

        @Override
        public void onAudioDevicesListUpdated(@NonNull Core lc) {
            LogUtils.d(TAG, "onAudioDevicesListUpdated() : Core : " + lc);

        }

        @Override
        public void onNotifyReceived(@NonNull Core lc, @NonNull Event ev, @NonNull String eventName, @NonNull Content body) {

        }

        @Override
        public void onConfiguringStatus(@NonNull Core lc, ConfiguringState status, String message) {
            // Only a Successful configuration turns push notifications on. Other statuses leave
            // the push setting as it was.
            if (status == ConfiguringState.Successful) {
                LinphonePreferences.instance().setPushNotificationEnabled();
            }
        }

        @Override
        public void onCallStateChanged(@NonNull Core lc, @NonNull Call call, Call.State state, @NonNull String message) {
            // Most call states post one LinPhoneStage. A few only log, and End/Error choose the
            // stage from the call's error reason.
            switch (state) {
                // IncomingReceived and IncomingEarlyMedia share one block. reStartService runs
                // first, so the service is started even for a call that is then declined as Busy.
                case IncomingReceived://响ing
                case IncomingEarlyMedia: {
                    LogUtils.d(TAG, "来电");
                    reStartService();
                    if (state == Call.State.IncomingReceived) {
                        // Leaves early, with no INCOMING_CALL stage, for a call that is not the
                        // core's current call and replaces another call. If call is the current
                        // call, the condition is false whatever getReplacedCall returns.
                        if (!call.equals(lc.getCurrentCall()) && call.getReplacedCall() != null) {
                            break;
                        }
                        // While a GSM call is active the SIP call is declined with Busy and no
                        // INCOMING_CALL stage is posted for it.
                        if (LinphoneManager.getCallGsmON()) {
                            // The decline only happens when a core exists. With a null core the
                            // code falls through to the auto-answer check and still posts
                            // INCOMING_CALL.
                            if (LinphoneManager.getCore() != null) {
                                // 正在进行GSM通话时以忙线拒接
                                call.decline(Reason.Busy);
                                break;
                            }
                        }


                        if (LinphonePreferences.instance().isAutoAnswerEnabled() && !LinphoneManager.getCallGsmON()) {
                            LinphonePreferences.instance().getAutoAnswerTime();
                        }
                    }

                    // Reached for every IncomingEarlyMedia call, and for IncomingReceived unless
                    // one of the breaks above fired.
                    EventBusUtils.sendLinPhoneStage(LinPhoneStage.INCOMING_CALL);
                }
                break;
                // OutgoingInit only logs; the first stage of an outgoing call is
                // OUT_GOING_PROGRESS from the next case.
                case OutgoingInit:
                    LogUtils.d(TAG, "去电初始化");
                    break;
                case OutgoingProgress: {
                    EventBusUtils.sendLinPhoneStage(LinPhoneStage.OUT_GOING_PROGRESS);
                    LogUtils.d(TAG, "去电中");
                }
                break;
                case OutgoingEarlyMedia: {
                    EventBusUtils.sendLinPhoneStage(LinPhoneStage.OutgoingEarlyMedia);
                }
                break;
                case Connected: {
                    EventBusUtils.sendLinPhoneStage(LinPhoneStage.CONNECTED);
                    LogUtils.d(TAG, "来去电已接通");
                }
                break;
                // StreamsRunning arrives after Connected and again whenever media restarts, such
                // as after a resume. STAY_ON_THE_LINE can therefore be posted several times for
                // one call.
                case StreamsRunning: {
                    EventBusUtils.sendLinPhoneStage(LinPhoneStage.STAY_ON_THE_LINE);
                    LogUtils.d(TAG, "暂停后已恢复继续通话");

                }
                break;
                case Paused: {
                    EventBusUtils.sendLinPhoneStage(LinPhoneStage.SUSPEND_TALK_TO_ME);
                    LogUtils.d(TAG, "我方暂停通话");
                }
                break;
                case PausedByRemote: {
                    EventBusUtils.sendLinPhoneStage(LinPhoneStage.OTHER_SUSPEND_TALK_TO_ME);
                    LogUtils.d(TAG, "对方暂停通话");

                }

                break;
                // Pausing only logs; the SUSPEND_TALK_TO_ME stage waits for the Paused state.
                case Pausing: {
                    LogUtils.d(TAG, "我方暂停通话");
                }
                break;
                // Released comes after End or Error for the same call, so subscribers get
                // OUT_IN_OVER in addition to the stage posted there.
                case Released:{
                    EventBusUtils.sendLinPhoneStage(LinPhoneStage.OUT_IN_OVER);
                    LogUtils.d(TAG, "结束通话");
                }
                break;
                // For Error, the stage is always OUT_GOING_RINGING_TIME_OUT, posted before the
                // reason is inspected. The inner switch only picks the log text, so Error with
                // reason Busy still posts OUT_GOING_RINGING_TIME_OUT.
                case Error:
                case End: {
                    if (state == Call.State.Error) {
                        EventBusUtils.sendLinPhoneStage(LinPhoneStage.OUT_GOING_RINGING_TIME_OUT);
                        switch (call.getErrorInfo().getReason()) {
                            case Declined: {
                                LogUtils.d(TAG, "(Error)拒接来电");
                            }
                            break;
                            case NotFound: {
                                LogUtils.d(TAG, "(Error)未找到用户");

                            }
                            break;
                            case NotAcceptable: {
                                LogUtils.d(TAG, "(Error)不兼容的媒体参数");
                            }
                            break;
                            case Busy: {
                                LogUtils.d(TAG, "(Error)用户正忙");
                            }
                            break;
                            case TemporarilyUnavailable: {
                                LogUtils.d(TAG, "(Error)暂时无法使用");
                            }
                            break;
                            default: {
                                LogUtils.d(TAG, "(Error)不知道是个啥 : " + call.getErrorInfo().getReason());
                            }
                            break;
                        }
                    }
                    // For End, the reason picks the stage. Declined gives DENIAL_OF_SERVICE, None
                    // gives CANCEL_CALL and Unknown gives OUT_GOING_RINGING_TIME_OUT. For example,
                    // a caller who hangs up before an answer ends with reason None and gets
                    // CANCEL_CALL.
                    if (state == Call.State.End) {
                        switch (call.getErrorInfo().getReason()) {
                            case Declined: {
                                EventBusUtils.sendLinPhoneStage(LinPhoneStage.DENIAL_OF_SERVICE);
                                LogUtils.d(TAG, "(来去电)已拒接");
                            }
                            break;
                            case None: {
                                EventBusUtils.sendLinPhoneStage(LinPhoneStage.CANCEL_CALL);
                                LogUtils.d(TAG, "取消拨打,结束通话");
                            }
                            break;
                            case Unknown: {

                                EventBusUtils.sendLinPhoneStage(LinPhoneStage.OUT_GOING_RINGING_TIME_OUT);
                                LogUtils.d(TAG, "去电超时,结束通话");

                            }
                            break;
                            // Any other End reason is only logged and posts no stage.
                            default: {
                                LogUtils.d(TAG, "(End)不知道是个啥 : " + call.getErrorInfo().getReason());
                            }
                            break;
                        }
                    }
                }
                // Runs after both Error and End. Proximity sensing stays on while another call
                // remains: with two calls and one ending, getCallsNb() returns 1 and nothing
                // changes.
                if (LinphoneManager.getCore().getCallsNb() == 0) {
                    LinphoneManager.getInstance().enableProximitySensing(false);
                }
                break;
                // A remote re-INVITE is handed to updatedByRemote, which decides whether the core
                // may answer it automatically.
                case UpdatedByRemote: {
                    updatedByRemote(call);
                }
                break;
                // Every other Call.State only logs, with core, call and message.
                default: {
                    LogUtils.d(TAG, "onCallStateChanged() : " + state + "\nCore : " + lc + "\ncall : " + call + "\nmessage : " + message);
                }
                break;
            }
        }
    };

    /**
     * Defers the update only when all four hold: the remote enables video, the current call has no
     * video, video requests are not auto-accepted, and the core has no conference. Example: remote
     * true, local false, policy false, conference null gives deferUpdate. With policy true the
     * update is left to the core.
     */
    private void updatedByRemote(@NonNull Call call) {
        boolean remoteVideo = call.getRemoteParams().videoEnabled();
        boolean localVideo = call.getCurrentParams().videoEnabled();
        boolean autoAcceptCameraPolicy = LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests();
        if (remoteVideo && !localVideo && !autoAcceptCameraPolicy && LinphoneManager.getCore().getConference() == null) {
            call.deferUpdate();
        }
    }



    /**
     * Starts ConnectService with an explicit intent on the application context when
     * LinphoneManager reports the service as not ready. When it is ready, nothing is done.
     */
    private void reStartService() {
        if (!LinphoneManager.isServiceReady()) {
            LogUtils.d(TAG, "服务未开启,开启中");

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(MoApplication.getContext(), ConnectService.class);
            MoApplication.getContext().startService(intent);
        }
    }

     /**
      * Returns the same instance every time, so the object added to a Core can later be removed by
      * identity.
      */
     CoreListenerStub getListener() {
        return mListener;
    }

}
