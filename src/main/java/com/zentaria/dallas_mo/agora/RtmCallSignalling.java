/*
 * Logs this device into RTM and answers incoming call invitations. login() builds one client whose
 * listener is a new instance of this class, and stores the client and call manager in static
 * fields of MsgHomeFragment. Those fields also hold the pending invitation and the open call
 * screens, which the callbacks below read and clear. An invitation either gets a busy refusal or
 * opens a call screen; acceptance makes an open one-to-one screen join its channel; and the end of
 * the invitation closes that screen.
 */
package com.zentaria.dallas_mo.agora;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.message.MsgHomeFragment;

import java.util.Map;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

/**
 * 声网 RTM 信令：登录（用户 id 为首页设置的 CallId），收到呼叫邀请时打开对应的通话界面（被叫），
 * 接听成功后由 MsgHomeFragment 里记录的通话界面加入频道，邀请结束（拒绝、主叫取消、超时）时关闭该界面。
 * 一对一邀请的内容为 "Voice" / "Video"，通道为 "主叫CallId&&被叫CallId"；群呼邀请的内容为组呼消息 JSON
 * （CallType 奇数为语音，偶数为视频），通道为 RoomId。
 */
public final class RtmCallSignalling implements RtmClientListener, RtmCallEventListener {
    private static final String TAG = "RtmCallSignalling";
    private final Context context;

    private RtmCallSignalling(Context context) {
        // The application context is kept because this listener lives as long as the RTM client
        // and starts activities.
        this.context = context.getApplicationContext();
    }

    /** 当前登录 RTM 的 CallId */
    private static String loggedInAs;

    /** 登录 RTM；同一用户已登录时不再重复登录，换了用户时先退出原用户 */
    public static void login(Context context, String callId) {
        // Since && binds tighter than ||, this returns for an empty id, or when a client exists
        // and is already logged in as this id.
        if (TextUtils.isEmpty(callId) || MsgHomeFragment.rtmClient != null && callId.equals(loggedInAs)) {
            return;
        }
        if (MsgHomeFragment.rtmClient != null) {
            MsgHomeFragment.rtmClient.release();
            MsgHomeFragment.rtmClient = null;
        }
        // Set before the client is created; if creation fails the client stays null, so the next
        // call with the same id tries again.
        loggedInAs = callId;
        RtmCallSignalling listener = new RtmCallSignalling(context);
        try {
            MsgHomeFragment.rtmClient = RtmClient.createInstance(context.getApplicationContext(), MoApplication.appId, listener);
        } catch (Exception e) {
            Log.e(TAG, "RTM init: " + e);
            return;
        }
        MsgHomeFragment.rtmCallManager = MsgHomeFragment.rtmClient.getRtmCallManager();
        MsgHomeFragment.callManager = MsgHomeFragment.rtmCallManager;
        MsgHomeFragment.rtmCallManager.setEventListener(listener);
        // A null token is passed, and the callbacks only log. After a failed login the client
        // stays in place, so later calls with the same id return early.
        MsgHomeFragment.rtmClient.login(null, callId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e(TAG, "RTM login " + callId);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(TAG, "RTM login failed: " + errorInfo);
            }
        });
    }

    private static boolean inCall() {
        return MsgHomeFragment.currentCallActivity != null || MsgHomeFragment.videoActivity != null
                || MsgHomeFragment.callActivity != null;
    }

    /** 群呼邀请的 CallType：奇数语音、偶数视频；一对一邀请返回 null */
    private static String groupCallType(String content) {
        // Only content that starts with "{" after trimming is parsed; "Voice" or "Video" give null
        // at once.
        if (TextUtils.isEmpty(content) || !content.trim().startsWith("{")) {
            return null;
        }
        try {
            GroupVideoBean bean = JSON.parseObject(content, GroupVideoBean.class);
            // A parse error, a null bean or an empty CallType all give null, so such content is
            // handled as a one-to-one call.
            return bean == null || TextUtils.isEmpty(bean.getCallType()) ? null : bean.getCallType();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation invitation) {
        // While any call-screen field is set, the invitation is refused with the response "busy",
        // and nothing is stored or opened.
        if (inCall()) {
            // 通话中：回复忙线
            invitation.setResponse("busy");
            MsgHomeFragment.rtmCallManager.refuseRemoteInvitation(invitation, null);
            return;
        }
        // Stored so closeCalledScreen can tell this invitation apart from stale ones.
        MsgHomeFragment.remoteInvitation = invitation;
        String callType = groupCallType(invitation.getContent());
        Intent intent;
        if (callType != null) {
            MoApplication.handleGroupCallMsg(invitation.getContent());
            // Example: CallType "4" opens the group video screen and "3" the audio one; a CallType
            // that is not all digits also opens the audio screen.
            boolean video = callType.matches("\\d+") && Integer.parseInt(callType) % 2 == 0;
            intent = new Intent(context, video ? GroupVideoActivity.class : GroupAudioActivity.class)
                    .putExtra("RoomId", invitation.getChannelId()).putExtra("initViewCalled", "Y");
        } else {
            // Only the exact content "Video" opens the video screen; any other content opens the
            // voice screen.
            intent = new Intent(context, "Video".equals(invitation.getContent()) ? AgoraVideoActivity.class : AgoraVoiceActivity.class);
        }
        // NEW_TASK is needed because the context is the application context, not an activity.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation invitation) {
        // 被叫接受成功后加入频道（群呼界面接听时自行加入）
        Activity voice = MsgHomeFragment.currentCallActivity;
        if (voice instanceof AgoraVoiceActivity) {
            AgoraVoiceActivity activity = (AgoraVoiceActivity) voice;
            // initAndJoin runs only when checkPermission returns true for RECORD_AUDIO.
            if (activity.checkPermission(Manifest.permission.RECORD_AUDIO, activity.recordAudioRequestCode)) {
                activity.initAndJoin();
            }
        }
        if (MsgHomeFragment.videoActivity instanceof AgoraVideoActivity) {
            ((AgoraVideoActivity) MsgHomeFragment.videoActivity).joinChannel();
        }
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation invitation) {
        closeCalledScreen(invitation);
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation invitation) {
        closeCalledScreen(invitation);
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation invitation, int errorCode) {
        closeCalledScreen(invitation);
    }

    /** 被叫一方的邀请结束（拒绝、主叫取消、超时）：关闭还在响铃的界面 */
    private void closeCalledScreen(RemoteInvitation invitation) {
        // Compared by identity, so events for an invitation refused as busy, or since replaced,
        // are ignored.
        if (invitation != MsgHomeFragment.remoteInvitation) {
            return;
        }
        // Only the first non-null screen, in this order, is finished.
        if (MsgHomeFragment.currentCallActivity != null) {
            MsgHomeFragment.currentCallActivity.finish();
        } else if (MsgHomeFragment.videoActivity != null) {
            MsgHomeFragment.videoActivity.finish();
        } else if (MsgHomeFragment.callActivity != null) {
            MsgHomeFragment.callActivity.finish();
        }
        MsgHomeFragment.remoteInvitation = null;
    }

    // 主叫一方的邀请事件：本程序不发起一对一呼叫，群呼加人时由通话界面处理发送结果
    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation invitation) {
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation invitation, String response) {
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation invitation, String response) {
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation invitation) {
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation invitation, int errorCode) {
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        Log.e(TAG, "RTM state " + state + " reason " + reason);
    }

    @Override
    public void onMessageReceived(RtmMessage message, String peerId) {
        // 组呼成员增减、结束等消息：更新组呼缓存
        MoApplication.handleGroupCallMsg(message.getText());
    }

    @Override
    public void onTokenExpired() {
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
    }
}
