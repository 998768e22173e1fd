/*
 * Runs a one-to-one video call. It first checks microphone and camera permissions, then creates
 * the RTC engine and a local preview, and once the other party joins it attaches the remote video.
 * The two surfaces can be swapped between the full-size and small containers. Invitation state
 * lives in static fields of MsgHomeFragment: a local invitation means this side placed the call,
 * and a remote invitation means this side is being called. joinChannel takes its uid from that
 * invitation's channel id and then clears both fields. Engine callbacks drive the call timer, the
 * connected UI and teardown, and finish() reports the final call status to the server. The call
 * can be minimized into a float window service, and the remote view is rebuilt on resume.
 */
package com.zentaria.dallas_mo.agora;

import com.zentaria.dallas_core.smack.SmackExt;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.database.msgdatabase.helper.DateHelper;
import com.zentaria.dallas_core.net.NetworkClient;
import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.xmpp.CardManager;
import com.zentaria.dallas_core.xmpp.MessageStore;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.MsgHomeFragment;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.chat.Chat;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * onCreate registers the activity in MsgHomeFragment.videoActivity, and finish() clears that field
 * again.
 */
public class AgoraVideoActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Index 0 is always requested with code 22 and index 1 with code 23, and
     * onRequestPermissionsResult depends on that pairing to continue the chain.
     */
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA };
    private RtcEngine rtcEngine;
    private String logTag ="AgoraVoiceActivity";
    private FrameLayout localViewContainer;
    private RelativeLayout remoteViewContainer;
    private VideoCanvas localCanvas;
    private VideoCanvas remoteCanvas;
    private TextView friendNameView,timeTitleView,timeView;
    private ImageView muteButton,switchCameraButton,openButton,friendHeadView;
    private String friendName, friendUsername;
    /**
     * isFriendCallId is true when the intent carried a friendCallId, meaning this side placed the
     * call, and sendCallRecord only sends a record in that case. isServiceBound keeps the result
     * of bindService so that exactly one of onResume, onDestroy or finish unbinds.
     */
    private boolean isServiceBound,isFriendCallId;
    private MediaPlayer ringPlayer;
    private Timer timer;
    /**
     * Avatar images are center-cropped first and then given corners rounded by 20 pixels.
     */
    private RequestOptions imageOptions = new RequestOptions()
            .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
    private StringBuffer messageBuffer = new StringBuffer();
    /**
     * Starts as "00:00", so a record sent before the timer's first tick still carries a valid time
     * string.
     */
    private StringBuffer callTimeBuffer =new StringBuffer("00:00");
    private boolean isChannelJoined =false;
    private String friendCallId="";
    private boolean isLocalSwapped =false;
    /**
     * Reported as CallStatus by reportCallLog when the activity finishes; it stays "3" unless
     * sendCallRecord ran on the calling side with a code from 1 to 5.
     */
    private String callStatus ="3";

    /**
     * The engine calls these on its own thread, so every handler that touches views posts its work
     * through runOnUiThread.
     */
    private final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onRtcStats(RtcStats stats) {
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            Log.e(logTag, String.format("用户%d已进入%s房间，用时%sms",uid,channel,elapsed));
            // The close button reads this flag to choose between hanging up a live call and
            // cancelling or refusing a pending invitation.
            isChannelJoined =true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This is the only place the timer starts, so the displayed duration counts
                    // from the moment this client entered the channel.
                    startTimer();
                    showConnectedUi();
                }
            });

        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.e(logTag, String.format("用户%d已重连%s房间，用时%sms",uid,channel,elapsed));
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onLeaveChannel(RtcStats stats) {
            int totalDuration=stats.totalDuration;
            int users=stats.users;
            int lastmileDelay=stats.lastmileDelay;
            int gatewayRtt=stats.gatewayRtt;
            Log.e(logTag, String.format("本次通话时长：%ds",totalDuration));
            // The users count includes this client, so one is subtracted to get the others left in
            // the room.
            Log.e(logTag, String.format("当前房间内剩余人数：%d人",users-1));
            Log.e(logTag, String.format("客户端到服务器的延迟：%dms",lastmileDelay));
            Log.e(logTag, String.format("客户端到本地路由器的往返时延：%dms",gatewayRtt));
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            Log.e(logTag, String.format("远端用户%d已进入房间，用时%sms",uid,elapsed));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The minimize button becomes visible only once a remote user is present.
                    findViewById(R.id.iv_shouqi).setVisibility(View.VISIBLE);
                    // The joined user's uid and the engine are stored in application-wide static
                    // fields, so other components can reach them while the activity is in the
                    // background.
                    MoApplication.localUid =uid;
                    MoApplication.rtcEngine = rtcEngine;
                    setupRemoteView(uid);
                }
            });
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleUserMuteAudio(uid,muted);
                }
            });
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onUserOffline(final int uid, final int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleUserOffline(uid, reason);
                }
            });
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_agora_video);
        ActivityHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.call_bg));
        MsgHomeFragment.videoActivity =this;
        initViews();
        // The && short-circuits, so only the audio permission is requested when it is missing. The
        // camera check then runs from onRequestPermissionsResult, and startCall runs here only
        // when both are already granted.
        if ( checkPermission(REQUIRED_PERMISSIONS[0], 22)
                && checkPermission(REQUIRED_PERMISSIONS[1], 23)) {
            startCall();
        }

    }

    private void initViews() {

        friendCallId = getIntent().getStringExtra("friendCallId");

        friendNameView = (TextView) findViewById(R.id.tv_people_name);
        friendHeadView = (ImageView) findViewById(R.id.iv_friend_head_pic);
        timeTitleView = (TextView) findViewById(R.id.tv_time_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        switchCameraButton = (ImageView) findViewById(R.id.iv_switch_camera);
        switchCameraButton.setSelected(false);
        openButton = (ImageView) findViewById(R.id.iv_open);
        muteButton = (ImageView) findViewById(R.id.iv_mute);
        muteButton.setSelected(false);

        localViewContainer = (FrameLayout) findViewById(R.id.local_video_view_container);
        localViewContainer.setVisibility(View.GONE);
        remoteViewContainer = (RelativeLayout) findViewById(R.id.remote_video_view_container);

        localViewContainer.setOnClickListener(this);
        openButton.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_shouqi).setOnClickListener(this);

        // When the intent has no friendCallId and there is no remote invitation, no friend info is
        // loaded and isFriendCallId stays false.
        if(!TextUtils.isEmpty(friendCallId)){
            isFriendCallId =true;
            loadFriendInfo(friendCallId);
        }
        else if(MsgHomeFragment.remoteInvitation !=null ){
            isFriendCallId = false;
            // The caller's id is the first part of the channel id, so on the receiving side it
            // identifies the friend. The UI then shows only the accept button until the call
            // connects.
            friendCallId=splitChannelId(MsgHomeFragment.remoteInvitation.getChannelId())[0];
            timeTitleView.setText("邀请你视频通话");
            loadFriendInfo(friendCallId);
            switchCameraButton.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the friend's account by employee number, then fills the avatar and the display name
     * from the first entry of the returned list. Network failures and exceptions are ignored, so
     * the header simply stays empty.
     */
    private void loadFriendInfo(String callId) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("EmpNo", callId);
        params.put("TypeId", "2");
        params.put("Func", "框架-Account-getEispAccountInfo");
        NetworkClient.builder().params(params).apiKey("YOUR_ACCOUNT_INFO_API_KEY").success(new NetSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The response body is encrypted and is decrypted before JSON parsing. Any
                    // parse or decrypt error lands in the catch block below and only prints a
                    // stack trace.
                    String responseStr = CryptoUtil.decrypt(response);
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String isOk = jsonObject.getString("IsOK");
                    // An IsOK value other than "1", or an empty List, leaves the views unchanged.
                    if ("1".equals(isOk)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        if (jsonArray.length() != 0) {
                            JSONObject friendJsonObject = jsonArray.getJSONObject(0);
                            String employeeName = friendJsonObject.getString("EmpNo");
                            if (!TextUtils.isEmpty(employeeName)) {
                                friendName = friendJsonObject.getString("EmpName");
                                friendUsername = friendJsonObject.getString("EmpNo").toLowerCase();
                                // A cached avatar file named after the lower-cased username is
                                // tried first. When decodeFile returns null, because the file is
                                // missing or unreadable, AvatarLoader loads the image instead.
                                String filePath = PathUtil.getAvatarDir() + "/" + friendUsername.toLowerCase();
                                Bitmap fileBitmap = BitmapFactory.decodeFile(filePath);
                                if (fileBitmap == null) {
                                    AvatarLoader.load(friendUsername, friendHeadView, imageOptions, AgoraVideoActivity.this);
                                } else {
                                    Glide.with(AgoraVideoActivity.this).load(fileBitmap).apply(imageOptions).into(friendHeadView);
                                }
                                // The name field depends on the user's language setting: English
                                // uses EnName, TraditionalChinese uses EmpName, and
                                // SimplifiedChinese or any unknown setting uses ChineseName.
                                if (CurrentUser.getLanguage().equals("English")) {
                                    friendNameView.setText(friendJsonObject.getString("EnName"));
                                } else if (CurrentUser.getLanguage().equals("TraditionalChinese")) {
                                    friendNameView.setText(friendJsonObject.getString("EmpName"));
                                } else if (CurrentUser.getLanguage().equals("SimplifiedChinese")) {
                                    friendNameView.setText(friendJsonObject.getString("ChineseName"));
                                } else if (CurrentUser.getLanguage().equals("FollowSystem")) {
                                    // Joins the locale's language and country codes, so a
                                    // Traiwan-Chinese locale gives "zh"+"TW" = "zhTW" and shows
                                    // EmpName. Locales that match none of the three codes fall
                                    // back to ChineseName.
                                    String systemLanguage = getResources().getConfiguration().locale.getLanguage() +
                                            getResources().getConfiguration().locale.getCountry();
                                    if (TextUtils.equals(systemLanguage, "zhCN")) {
                                        friendNameView.setText(friendJsonObject.getString("ChineseName"));
                                    } else if (TextUtils.equals(systemLanguage, "zhTW")) {
                                        friendNameView.setText(friendJsonObject.getString("EmpName"));
                                    } else if (TextUtils.equals(systemLanguage, "enUS")) {
                                        friendNameView.setText(friendJsonObject.getString("EnName"));
                                    } else {
                                        friendNameView.setText(friendJsonObject.getString("ChineseName"));
                                    }
                                } else {
                                    friendNameView.setText(friendJsonObject.getString("ChineseName"));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).failure(new FailureCallback() {
            @Override
            public void onFailure(int code, String msg) {
            }
        }).exception(new ExceptionCallback() {
            @Override
            public void onException() {
            }
        }).build().post();
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts an
     * asynchronous request and returns false, and the answer arrives in onRequestPermissionsResult
     * with the same requestCode.
     */
    public boolean checkPermission(String permission,int requestCode) {
        boolean hasPermission =false;
        if ( ContextCompat.checkSelfPermission( this, permission ) != PackageManager.PERMISSION_GRANTED ) {
            Log.e(logTag, "checkSelfPermission " + permission + " " + requestCode);
            ActivityCompat.requestPermissions( this, new String[] {permission}, requestCode );
        } else {
            hasPermission=true;
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 22) {
            // An empty array, which a cancelled request can produce, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Audio is granted, so the chain moves on to the camera. If the camera is still
                // missing, this requests code 23 and the call starts from that branch.
                if (checkPermission(REQUIRED_PERMISSIONS[1], 23)){
                    startCall();
                }
            } else {
                // Refusing either permission closes the activity, which also stops the ringtone
                // and reports the call log through finish().
                finish();
            }
        }
        else if (requestCode == 23) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCall();
            }else {
                finish();
            }
        }
    }


    /**
     * The engine must exist before startLocalPreview, because the preview uses rtcEngine directly.
     */
    public void startCall() {
        initRtcEngine();
        startLocalPreview();
    }

    private void initRtcEngine() {
        // The ringtone starts before the engine is created and keeps looping until joinChannel or
        // finish stops it.
        startRingtone();

        try {
            rtcEngine = RtcEngine.create(getBaseContext(), MoApplication.appId, eventHandler);
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
            // Engine creation failure is rethrown as an unchecked exception, so the activity
            // cannot continue without an engine.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error："
                    + Log.getStackTraceString(e));
        }

    }

    private void startLocalPreview() {
        rtcEngine.enableVideo();

        // The encoder sends 640x360 at 15 frames per second, with the orientation fixed to
        // portrait.
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));

        SurfaceView localSurface = RtcEngine.CreateRendererView(getBaseContext());
        // The local surface starts in the small container, where it must draw above the remote
        // surface.
        localSurface.setZOrderMediaOverlay(true);
        localViewContainer.addView(localSurface);

        // Uid 0 in the local canvas refers to this client's own stream.
        localCanvas = new VideoCanvas(localSurface, VideoCanvas.RENDER_MODE_HIDDEN, 0);
        rtcEngine.setupLocalVideo(localCanvas);
        rtcEngine.startPreview();
        // Moves the local preview into the full-size container, so it fills the screen while the
        // call is pending. remoteCanvas is still null at this point, so the second call does
        // nothing.
        switchCanvasContainer(localCanvas);
        switchCanvasContainer(remoteCanvas);
    }

    /**
     * Channel ids are expected to hold two ids joined by "&&". The caller joins with the first id
     * and the callee with the second, and indexing ids[1] depends on both parts being present.
     */
    public void joinChannel() {
        stopRingtone();
        if(MsgHomeFragment.localInvitation!=null){
             String[] ids=splitChannelId(MsgHomeFragment.localInvitation.getChannelId());
             // The token argument is empty, and the numeric uid is parsed from the id part, so a
             // non-numeric part would throw NumberFormatException.
             rtcEngine.joinChannel("", MsgHomeFragment.localInvitation.getChannelId(), "Extra Optional Data",Integer.parseInt(ids[0]));
        }else if(MsgHomeFragment.remoteInvitation!=null){
             String[] ids=splitChannelId(MsgHomeFragment.remoteInvitation.getChannelId());
             rtcEngine.joinChannel("", MsgHomeFragment.remoteInvitation.getChannelId(), "Extra Optional Data",Integer.parseInt(ids[1]));
        }
	    // Both invitations are cleared after joining, so later code sees neither and the close
	    // button takes the joined-call path.
	    MsgHomeFragment.localInvitation=null;
	    MsgHomeFragment.remoteInvitation=null;
    }

    @SuppressLint("DefaultLocale")
    private void handleUserOffline(int uid, final int reason) {
        // A normal quit produces a "hang up" call record (sent only on the calling side) and tears
        // down the engine, which also finishes the activity.
        if (reason == Constants.USER_OFFLINE_QUIT)  {
            Log.e(logTag, String.format("用户%d已离开", uid));
            if (isFriendCallId){
                sendCallRecord(1);
            }
            releaseEngine();
        }
        else if (reason == Constants.USER_OFFLINE_DROPPED) {
            Log.e(logTag, String.format("用户%d已掉线", uid));
            showToast("网络异常");
            releaseEngine();
        }
        else if (reason ==Constants.USER_OFFLINE_BECOME_AUDIENCE){
            showToast("网络异常");
            Log.e(logTag, String.format("用户%d从主播切换为观众", uid));
        }

    }

    @SuppressLint("DefaultLocale")
    private void handleUserMuteAudio(int uid, final boolean muted) {
        if (muted){
            Log.e(logTag, String.format("用户%d已开启静音", uid));
        }else {
            Log.e(logTag, String.format("用户%d已关闭静音", uid));
        }

    }

    /**
     * Runs on a java.util.Timer thread and posts each text update to the UI thread.
     */
    private void startTimer() {
        timeTitleView.setVisibility(View.GONE);
        timeView.setVisibility(View.VISIBLE);
        final int[] min = {0};
        // Seconds start at -1 because the first tick runs immediately (delay 0) and must show
        // 00:00.
        final int[] sec = {-1};
        timer =new Timer();
        TimerTask timerTask =new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {

                // Tick 60 leaves sec at 59 ("00:59"), and tick 61 wraps it to 0 and raises the
                // minute ("01:00"). Minutes are never wrapped, so a call of 100 minutes shows
                // "100:00".
                if(sec[0] ==59){
                    sec[0] =0;
                    min[0] =min[0] +1;
                } else {
                    sec[0] =sec[0] +1;
                }

                final String minStr;
                // Single digits get a leading zero so both fields are two characters wide up to 99
                // minutes.
                if (min[0]<10)
                    minStr = "0"+ min[0];
                else
                    minStr = min[0] +"";
                final String secStr;
                if (sec[0]<10)
                    secStr ="0"+ sec[0];
                else
                    secStr = sec[0] +"";
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         callTimeBuffer.delete(0, callTimeBuffer.length());
                         callTimeBuffer.append(minStr).append(":").append(secStr);
                         timeView.setText(callTimeBuffer.toString());
                         // The same time string is pushed to the application, which lets the
                         // minimized view show the running duration.
                         MoApplication.setWaitingText(callTimeBuffer.toString());
                     }
                 });


            }
        };
        // Fires every 1000 ms until finish() cancels the timer.
        timer.schedule(timerTask,0,1000);
    }

    /**
     * The work is posted to the UI thread, so the method can be called from any thread. The
     * switch-camera and mute buttons only get click listeners here, so they do nothing before the
     * call connects.
     */
    public void showConnectedUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchCameraButton.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
                muteButton.setVisibility(View.VISIBLE);
                switchCameraButton.setOnClickListener(AgoraVideoActivity.this);
                muteButton.setOnClickListener(AgoraVideoActivity.this);
                friendHeadView.setVisibility(View.GONE);
                friendNameView.setVisibility(View.GONE);
                timeTitleView.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Called on the UI thread from onUserJoined. It creates the remote surface once, in the
     * container that does not hold the local view, and then swaps both views.
     */
    private void setupRemoteView(int remoteUid) {
        ViewGroup parent = remoteViewContainer;
        // If the local preview is in the full-size container, the remote surface goes into the
        // small one for now.
        if (parent.indexOfChild(localCanvas.view) > -1) {
            parent=localViewContainer;
        }

        // Only the first joined user gets a surface, and later calls leave the existing
        // remoteCanvas in place.
        if (remoteCanvas != null) return;

        SurfaceView surfaceView = RtcEngine.CreateRendererView(getBaseContext());
		// A surface placed in the small container must be an overlay so it draws above the
		// full-size one.
		surfaceView.setZOrderMediaOverlay(parent == localViewContainer);
        parent.addView(surfaceView);

        remoteCanvas = new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, remoteUid);
        rtcEngine.setupRemoteVideo(remoteCanvas);
        localViewContainer.setVisibility(View.VISIBLE);
        // The swap pair moves local to small and remote to full-size. For example, local in
        // full-size and remote in small becomes local small and remote full-size.
        switchCanvasContainer(localCanvas);
        switchCanvasContainer(remoteCanvas);
    }

    /**
     * Setting rtcEngine to null before calling finish() makes a second call a no-op. finish()
     * calls back into this method, and the null check stops the recursion.
     */
    private void releaseEngine() {
        if (rtcEngine != null) {
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
            Log.e(logTag, "mRtcEngine已销毁");
            // When finish() is already running, isFinishing() is true because super.finish() ran
            // first, so finish is not entered twice.
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id ==R.id.local_video_view_container){
            // Tapping the small view toggles isLocalSwapped, which onResume uses to restore the
            // layout after the float window.
            isLocalSwapped = !isLocalSwapped;
            switchCanvasContainer(localCanvas);
            switchCanvasContainer(remoteCanvas);
        }else if (id==R.id.iv_open){
            acceptInvitation();
        }
        else if (id==R.id.iv_close){
            // A joined call always ends with record code 1 and engine release, as long as the
            // engine still exists.
            if (isChannelJoined){
                if (rtcEngine != null) {
                    sendCallRecord(1);
                    releaseEngine();
                }
            }else {
                 // A pending outgoing call sends code 2 and cancels the invitation. An incoming
                 // call is refused without a record, and with no invitation at all the record uses
                 // code 4.
                 if(MsgHomeFragment.localInvitation!=null){
                     sendCallRecord(2);
                     cancelInvitation();
                 }
                 else if(MsgHomeFragment.remoteInvitation !=null){
                     refuseInvitation();
                 }else {
                     sendCallRecord(4);
                     finish();
                 }
            }
        }else if (id == R.id.iv_mute) {
            toggleMute();
        }else if (id==R.id.iv_switch_camera){
            toggleCamera();
        }else if (id == R.id.iv_shouqi){
            // From Android M on, drawing a float window needs overlay permission. Without it the
            // settings screen opens and the call is not minimized.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    minimizeToFloatWindow();
                } else {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                }
            } else {
                minimizeToFloatWindow();
            }
        }
    }

    /**
     * The task goes to the back first, and the binding then asks the service to show the float
     * window once connected.
     */
    private void minimizeToFloatWindow() {
        moveTaskToBack(true);
        Intent bindIntent = new Intent(this, FloatWindowService.class);
        // Only a successful bind sets the flag that later triggers unbinding and the remote view
        // rebuild in onResume.
        isServiceBound = bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The binder is cast to FloatWindowService.LocalBinder, so the service must return that type.
     * A disconnect is ignored.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            ((FloatWindowService.LocalBinder) service).showFloatWindow();
        }
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };

    /**
     * Builds a call-record payload for the code: 1 hang up with duration, 2 and 4 cancelled, 3
     * refused, 5 no answer. The payload is then sent as a chat message, stored and broadcast, only
     * when this side placed the call. It also sets callStatus for reportCallLog.
     */
    public void sendCallRecord(int i){
        com.alibaba.fastjson.JSONObject jsonObject=new com.alibaba.fastjson.JSONObject();
        messageBuffer.delete(0, messageBuffer.length());
        if(isFriendCallId){
            jsonObject.put("MeAppEmoji", "[我挂断-视频]");
            jsonObject.put("FriendAppEmoji", "[你挂断-视频]");
            jsonObject.put("PcEmoji", "[视频]");
            // Any code outside 1 to 5 sends a payload with only the three emoji fields and leaves
            // callStatus unchanged.
            if (i == 1) {
                callStatus = "4";
                messageBuffer.append("通话时间 ").append(callTimeBuffer.toString()).append(" [我挂断-视频]");
                messageBuffer.delete(0, messageBuffer.length());
                messageBuffer.append("[你挂断-视频] ").append("通话时间 ").append(callTimeBuffer.toString());
                jsonObject.put("MeCallType", "4");
                jsonObject.put("FriendCallType", "4");
                // Only code 1 carries the call duration. The other codes send an empty CallTime.
                jsonObject.put("CallTime", callTimeBuffer.toString());
            } else if (i == 2) {
                callStatus = "1";
                messageBuffer.append("已取消 ").append("[我挂断-视频]");
                messageBuffer.delete(0, messageBuffer.length());
                messageBuffer.append("[你挂断-视频] ").append("对方已取消");
                jsonObject.put("MeCallType", "1");
                jsonObject.put("FriendCallType", "1");
                jsonObject.put("CallTime", "");
            } else if (i == 3) {
                callStatus = "2";
                messageBuffer.append("对方已拒绝 ").append("[我挂断-视频]");
                messageBuffer.delete(0, messageBuffer.length());
                messageBuffer.append("[你挂断-视频] ").append("已拒绝");
                jsonObject.put("MeCallType", "2");
                jsonObject.put("FriendCallType", "2");
                jsonObject.put("CallTime", "");
            } else if (i == 4) {
                callStatus = "1";
                messageBuffer.append("已取消 ").append("[我挂断-视频]");
                messageBuffer.delete(0, messageBuffer.length());
                messageBuffer.append("[你挂断-视频] ").append("对方已取消");
                jsonObject.put("MeCallType", "1");
                jsonObject.put("FriendCallType", "1");
                jsonObject.put("CallTime", "");
            }else if (i == 5) {
                callStatus = "3";
                messageBuffer.append("对方无应答 ").append("[我挂断-视频]");
                messageBuffer.delete(0, messageBuffer.length());
                messageBuffer.append("[你挂断-视频] ").append("对方已取消");
                jsonObject.put("MeCallType", "3");
                jsonObject.put("FriendCallType", "3");
                jsonObject.put("CallTime", "");
            }

            // The payload is handled on the IO scheduler, so sending and the database insert stay
            // off the UI thread.
            Observable.just(jsonObject.toString()).observeOn(Schedulers
                    .io()).subscribe(new Action1() {
                @Override
                public void call(Object jsonMsg) {

                    try {
                        String jsonStr = (String) jsonMsg;
                        // If friend info has not loaded, friendUsername is null. This line then
                        // throws inside the try block, and the failure is only logged.
                        Chat mChat = CardManager.getInstance().getChat(friendUsername.toLowerCase() + "@" + CardManager.getServiceName());

                        // When the user has no extension set, a fixed value is used instead, so
                        // moreMsg always has four comma-separated parts.
                        String usernameAndEmail = TextUtils.isEmpty(CurrentUser.getExtension()) ? "30567" : CurrentUser.getExtension();
                        String moreMsg = CurrentUser.getEmpNo() + "," + CurrentUser.getNickname() + "," + usernameAndEmail + ",app";

                        String sendTime = DateHelper.now();

                        // The same sendTime goes into the sent message and the stored copy, so
                        // both carry one timestamp.
                        SmackExt.sendMessageText(mChat, jsonStr, "17", moreMsg, null, null, null, sendTime,new MoreValueBean().toString());
                        ChatMessage sendMessage = new ChatMessage(MessageType.MESSAGE_TYPE_CALL_RECORD.value(), true);

                        sendMessage.setFriendNickname(friendName);
                        sendMessage.setFriendUsername(friendUsername);
                        sendMessage.setMeUsername(CurrentUser.getEmpNo().toLowerCase());
                        sendMessage.setMeNickname(CurrentUser.getNickname());
                        sendMessage.setMoreMsg(moreMsg);
                        sendMessage.setmSendTime(sendTime);
                        sendMessage.setDatetime(DateHelper.toDatetime(sendTime));
                        sendMessage.setJsonMsg(new MoreValueBean().toString());
                        sendMessage.setContent(jsonStr);
                        sendMessage.setSendOk(true);
                        // This local variable sets the stored message's status to "2" and does not
                        // touch the callStatus field that reportCallLog sends.
                        String callStatus = "2";
                        sendMessage.setMsgStatus(callStatus);

                        // The record is saved to the database and to MessageStore, then posted on
                        // EventBus so subscribers can show the new chat entry.
                        MessageDatabase.getInstance().getChatMessageDao().insert(sendMessage);
                        MessageStore.save(sendMessage);

                        EventBus.getDefault().post(sendMessage);
                  } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.error(getClass(), "send message failure");
                    }
                }
            });
            }

        }
    /**
     * Moves the canvas's view to the other container and sets overlay mode to match. The small
     * container needs true, the full-size one false. A null canvas or a detached view leaves
     * everything unchanged.
     */
    private void switchCanvasContainer(VideoCanvas canvas) {
        ViewGroup detach = detachFromParent(canvas);
        if (detach == localViewContainer) {
            if(canvas.view instanceof SurfaceView)
                ((SurfaceView) canvas.view).setZOrderMediaOverlay(false);
            remoteViewContainer.addView(canvas.view);
        } else if (detach == remoteViewContainer) {
            if(canvas.view instanceof SurfaceView)
                ((SurfaceView) canvas.view).setZOrderMediaOverlay(true);
            localViewContainer.addView(canvas.view);
        }
    }

    /**
     * Returns the container the view was removed from, or null if the canvas is null or its view
     * has no parent. switchCanvasContainer uses that container to decide where the view goes.
     */
    private ViewGroup detachFromParent(VideoCanvas canvas) {
        if (canvas != null) {
            ViewParent parent = canvas.view.getParent();
            if (parent != null ) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(canvas.view);
                return group;
            }
        }
        return null;
    }

    /**
     * Accepting only tells the RTM call manager. Both callbacks just log, and nothing here joins
     * the channel or changes the UI.
     */
    private void acceptInvitation()
    {
        if(MsgHomeFragment.rtmCallManager == null)
        {
            return;
        }
        if(MsgHomeFragment.remoteInvitation == null)
        {
            return;
        }
	    // The callbacks read MsgHomeFragment.remoteInvitation again when they run, so they see
	    // whatever that static field holds at that moment.
	    MsgHomeFragment.rtmCallManager.acceptRemoteInvitation(MsgHomeFragment.remoteInvitation, new ResultCallback<Void>()
        {
            @Override
            public void onSuccess(Void responseInfo)
            {
                String[] ids=splitChannelId(MsgHomeFragment.remoteInvitation.getChannelId());
                Log.e(logTag, String.format("User:%s接受%s呼叫邀请成功",ids[1],ids[0]));
            }

            @Override
            public void onFailure(ErrorInfo ErrorInfo)
            {
                String[] ids=splitChannelId(MsgHomeFragment.remoteInvitation.getChannelId());
                Log.e(logTag, String.format("User:%s接受%s呼叫邀请!%s",ids[1],ids[0],ErrorInfo.toString()));
            }
        });
    }

    /**
     * Returns without doing anything when the call manager or the local invitation is missing.
     * Otherwise it swaps the canvases and cancels through RTM, and both results are only logged.
     */
    private void cancelInvitation() {
        if (MsgHomeFragment.rtmCallManager == null) {
            return;
        }
        if (MsgHomeFragment.localInvitation == null) {
            return;
        }

        switchCanvasContainer(localCanvas);
        switchCanvasContainer(remoteCanvas);
        MsgHomeFragment.rtmCallManager.cancelLocalInvitation(MsgHomeFragment.localInvitation, new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void responseInfo) {
                String[] ids=splitChannelId(MsgHomeFragment.localInvitation.getChannelId());
                Log.e(logTag, String.format("User:%s取消%s呼叫邀请成功",ids[0],ids[1]));
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                String[] ids=splitChannelId(MsgHomeFragment.localInvitation.getChannelId());
                Log.e(logTag, String.format("User:%s取消%s呼叫邀请!%s",ids[0],ids[1],errorInfo.toString()));
            }
        });
    }


    /**
     * The canvases are swapped before the null checks, so the layout changes even when the refusal
     * itself is skipped.
     */
    public void refuseInvitation() {

        switchCanvasContainer(localCanvas);
        switchCanvasContainer(remoteCanvas);

        if (MsgHomeFragment.rtmCallManager == null) {
            return;
        }
        if (MsgHomeFragment.remoteInvitation == null) {
            return;
        }
        MsgHomeFragment.rtmCallManager.refuseRemoteInvitation(MsgHomeFragment.remoteInvitation, new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void responseInfo) {
                String[] ids=splitChannelId(MsgHomeFragment.remoteInvitation.getChannelId());
                Log.e(logTag, String.format("User:%s拒绝%s呼叫邀请成功",ids[1],ids[0]));
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                String[] ids=splitChannelId(MsgHomeFragment.remoteInvitation.getChannelId());
                Log.e(logTag, String.format("User:%s拒绝%s呼叫邀请!%s",ids[1],ids[0],errorInfo.toString()));
            }
        });

    }

    /**
     * The selected state means muted. The flag flips first and the engine then receives the new
     * value, so the icon and the audio state stay in step.
     */
    public void toggleMute() {
        if (rtcEngine!=null) {
            if (muteButton.isSelected()) {
                muteButton.setSelected(false);
                muteButton.setImageResource(R.mipmap.mute_close);
            }else {
                muteButton.setSelected(true);
                muteButton.setImageResource(R.mipmap.mute_open);
            }
            rtcEngine.muteLocalAudioStream(muteButton.isSelected());
        }
    }

    /**
     * switchCamera flips between the device cameras. The selected state only chooses the icon and
     * is not passed to the engine.
     */
    public void toggleCamera() {
        if (rtcEngine!=null) {
            if (switchCameraButton.isSelected()) {
                switchCameraButton.setSelected(false);
                switchCameraButton.setImageResource(R.mipmap.camera_close);
            }else {
                switchCameraButton.setSelected(true);
                switchCameraButton.setImageResource(R.mipmap.camera_open);
            }
            rtcEngine.switchCamera();
        }
    }

    /**
     * Null or empty input returns {"0","0"}. Otherwise the result is whatever split("&&")
     * produces, so an id with no separator gives a single element.
     */
    private String[] splitChannelId(String channelId ) {
        String[] ids=new String[]{"0","0"};
        if (channelId == null||TextUtils.isEmpty(channelId))
            return ids;
             ids= channelId.split("&&");
        return ids;
    }


    /**
     * Posts to the UI thread and uses the application context, so it can be called from engine
     * callbacks.
     */
    public final void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),text,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * super.finish() runs first so that isFinishing() is true during releaseEngine. Cleanup then
     * runs in order: report the call log, stop the ringtone, unbind the service, cancel the timer,
     * release the engine, clear the static call state.
     */
    @Override
    public void finish() {
        super.finish();
        reportCallLog();
        stopRingtone();
        if (isServiceBound) {
            unbindService(serviceConnection);
            isServiceBound = false ;
        }
        if (timer != null) {
            timer.cancel();
        }
        releaseEngine();
        // Clearing the static invitations lets the next call activity start with no invitation
        // from this call.
        MsgHomeFragment.localInvitation=null;
        MsgHomeFragment.remoteInvitation=null;
        MsgHomeFragment.videoActivity=null;
    }

    /**
     * Sends the call log asynchronously with the current callStatus, marked as a single call, an
     * end event and video. The results are only logged.
     */
    private void reportCallLog() {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-Voice-addVoiceVideoLog");
        params.put("EmpNo", CurrentUser.getEmpNo());
        // Falls back to an empty CallObj when friend info never loaded. Otherwise the username is
        // upper-cased.
        params.put("CallObj", friendUsername == null ? "" : friendUsername.toUpperCase());
        params.put("SingleOrGroup", "1");
        params.put("StartOrEnd", "2");
        params.put("VoiceOrVideo", "2");
        params.put("CallStatus", callStatus);
        NetworkClient.builder().params(params).apiKey("YOUR_CALL_LOG_API_KEY").async(true).success(new NetSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    LogUtil.info("Voice-addVoiceVideoLog", "success："+ CryptoUtil.decrypt(response));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).exception(new ExceptionCallback() {
            @Override
            public void onException() {
                LogUtil.info("Voice-addVoiceVideoLog", "failure");
            }
        }).failure(new FailureCallback() {
            @Override
            public void onFailure(int code, String msg) {
                LogUtil.info("Voice-addVoiceVideoLog", "error："+ msg);
            }
        }).build().post();
    }

    /**
     * The player is created when needed and loops until stopped. Because stopRingtone releases and
     * clears it, a later start creates a new player.
     */
    private void startRingtone() {
        if (ringPlayer == null) {
            ringPlayer = MediaPlayer.create(this, R.raw.wxmusic);
            ringPlayer.setLooping(true);
        }
        ringPlayer.start();
    }

    /**
     * stop, reset and release free the player, and nulling the field makes startRingtone create a
     * fresh one. Calling this again is a no-op.
     */
    private void stopRingtone() {
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.reset();
            ringPlayer.release();
            ringPlayer = null;
        }
    }



    /**
     * Unbinds only if finish() or onResume has not done it already.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
         if (isServiceBound) {
             unbindService(serviceConnection);
             isServiceBound = false ;
         }
    }

    /**
     * Returning while the float window is bound means the call was minimized. The service is
     * unbound and a new remote surface is attached.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isServiceBound) {
             unbindService(serviceConnection);
             isServiceBound = false ;

            // As in setupRemoteView, the remote surface goes into whichever container does not
            // hold the local view.
            ViewGroup parent = remoteViewContainer;
          if (parent.indexOfChild(localCanvas.view) > -1) {
                parent=localViewContainer;
          }

            final SurfaceView surfaceView = RtcEngine.CreateRendererView(getBaseContext());
            parent.addView(surfaceView);
            // The remote uid here comes from friendCallId, which must be numeric or parseInt
            // throws.
            remoteCanvas = new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, Integer.parseInt(friendCallId));

            rtcEngine.setupRemoteVideo(remoteCanvas);

            // swap twice so both views are re-attached in their swapped places
            if (isLocalSwapped){
                switchCanvasContainer(localCanvas);
                switchCanvasContainer(remoteCanvas);
                switchCanvasContainer(localCanvas);
                switchCanvasContainer(remoteCanvas);
            }
        }

    }

}
