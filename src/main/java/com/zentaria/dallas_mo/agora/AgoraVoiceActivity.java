/*
 * Runs one voice call screen on Agora RTC. An outgoing call starts from a friendCallId extra; an
 * incoming call comes from the static remote invitation on MsgHomeFragment. onCreate registers the
 * screen as the current call and loops a ringtone. A granted RECORD_AUDIO request leads to
 * initAndJoin, which creates the engine and joins the channel named by the pending invitation,
 * whose id carries both user ids joined by &&. Engine callbacks arrive off the main thread and are
 * posted to the UI: a successful join starts a one-second timer and shows the mute and speaker
 * controls, and the other side quitting or dropping tears the engine down. Hang-up paths set
 * callStatus and, on the caller side only, send a call-record chat message; finish uploads
 * callStatus, releases the engine, clears the static invitation state and sends the dismiss
 * broadcast.
 */
package com.zentaria.dallas_mo.agora;

import com.zentaria.dallas_core.smack.SmackExt;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.xmpp.MessageNotifier;
import com.zentaria.dallas_core.xmpp.CardManager;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.database.msgdatabase.util.MessageTimeUtil;
import com.zentaria.dallas_core.net.NetworkClient;
import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.MsgHomeFragment;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.service.ConnectService;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.chat.Chat;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for every call button; onClick dispatches on the view id.
 */
public class AgoraVoiceActivity extends AppCompatActivity implements View.OnClickListener {

    private  String logTag = "AgoraVoiceActivity";
    private RtcEngine rtcEngine;

    public  final int recordAudioRequestCode = 22;
    private TextView nameView,timeTitleView,timeView;
    private ImageView avatarView,muteButton,openButton,speakerButton;
    /**
     * Avatar styling applies a center crop first, then rounded corners of radius 20 pixels, on
     * both the cached-bitmap path and the AvatarLoader path.
     */
    private RequestOptions imageOptions = new RequestOptions().transform(new Transformation[]{new CenterCrop(),new RoundedCorners(20)});
    /**
     * timeBuffer holds the mm:ss text shown while connected and starts at 00:00, so a record
     * written before any timer tick carries that value.
     */
    private StringBuffer messageBuffer = new StringBuffer(),timeBuffer = new StringBuffer("00:00");
    /**
     * Set when the user minimizes and cleared in onResume; while it is true, each timer tick calls
     * minimizeToBackground again.
     */
    private boolean isMinimized = false;

    /**
     * friendId comes from the intent and is empty or null for an incoming call. friendName and
     * friendUsername stay null until loadFriendInfo succeeds, and friendUsername is stored
     * lower-cased.
     */
    private String friendId = "",friendName,friendUsername;
    private Timer timer;
    /**
     * True only on the outgoing side; sendCallRecord does nothing when it is false.
     */
    private boolean isCallingFriend;
    private MediaPlayer ringPlayer;
    /**
     * Status sent by uploadCallLog. It stays 3 unless sendCallRecord picks another value, so the
     * incoming side, where sendCallRecord returns early, always uploads 3.
     */
    private String callStatus = "3";
    /**
     * Agora calls these handlers on its own thread, so each handler that touches views posts its
     * work through runOnUiThread; the handlers that only log do not.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleUserOffline(uid, reason);
                }
            });
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleUserMuteAudio(uid, muted);
                }
            });
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.e(logTag, String.format("用户%d已进入%s房间，用时%sms", uid, channel, elapsed));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // showConnectedControls posts to the UI thread again, which only queues one
                    // more step because this block already runs there.
                    startTimer();
                    showConnectedControls();
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.e(logTag, String.format("远端用户%d已进入房间，用时%sms", uid, elapsed));
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.e(logTag, String.format("用户%d已重连%s房间，用时%sms", uid, channel, elapsed));
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onLeaveChannel(RtcStats stats) {
            int totalDuration = stats.totalDuration;
            int users = stats.users;
            int lastmileDelay = stats.lastmileDelay;
            int gatewayRtt = stats.gatewayRtt;
            Log.e(logTag, String.format("本次通话时长：%ds", totalDuration));
            Log.e(logTag, String.format("当前房间内剩余人数：%d人", users - 1));
            Log.e(logTag, String.format("客户端到服务器的延迟：%dms", lastmileDelay));
            Log.e(logTag, String.format("客户端到本地路由器的往返时延：%dms", gatewayRtt));
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_agora_voice);
        ActivityHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.call_bg));
        // Static hook to the live call screen; finish sets it back to null.
        MsgHomeFragment.currentCallActivity = this;
        initViews();
        // The ringtone loops until joinChannel or finish stops it.
        startRingtone();
    }

    private void initViews(){
        // A non-empty friendCallId marks an outgoing call; otherwise the screen expects a pending
        // remote invitation.
        friendId = getIntent().getStringExtra("friendCallId");
        nameView = (TextView) findViewById(R.id.tv_people_name);
        avatarView = (ImageView) findViewById(R.id.iv_friend_head_pic);
        timeTitleView = (TextView) findViewById(R.id.tv_time_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        //mute button
        muteButton = (ImageView) findViewById(R.id.iv_mute);
        muteButton.setSelected(false);
        openButton = (ImageView) findViewById(R.id.iv_open);
        speakerButton = (ImageView) findViewById(R.id.iv_speack);
        speakerButton.setSelected(false);
        openButton.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_shouqi).setOnClickListener(this);
        if (!TextUtils.isEmpty(friendId)){
            isCallingFriend = true;
            loadFriendInfo(friendId);
        }else if (MsgHomeFragment.remoteInvitation != null){
            isCallingFriend = false;
            // For an incoming call the channel id is inviter&&invitee, so ids[0] is the caller
            // whose profile is shown. For example, 1001&&2002 loads 1001.
            String[] ids = splitChannelIds(MsgHomeFragment.remoteInvitation.getChannelId());
            timeTitleView.setText("邀请你语音通话");
            loadFriendInfo(ids[0]);
            //open button
            muteButton.setVisibility(View.GONE);
            // Before answering, only the accept and close buttons are visible;
            // showConnectedControls swaps in mute and speaker after the join.
            openButton.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up one employee by id over the network. On success it fills in the name, username and
     * avatar that the rest of the screen uses.
     */
    private void loadFriendInfo(String id){
        WeakHashMap<String, Object> objectWeakHashMap = new WeakHashMap<>();
        objectWeakHashMap.put("EmpNo",id);
        objectWeakHashMap.put("TypeId","2");
        objectWeakHashMap.put("Func","框架-Account-getEispAccountInfo");
        // The response body is encrypted and is decrypted before parsing. The error and exception
        // callbacks are empty, so a failed lookup leaves the name blank and friendUsername null.
        NetworkClient.getInstance().params(objectWeakHashMap).apiKey("ffff-1610350249255-10195227226-2015").onSuccess(new NetSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String decrypt = CryptoUtil.decrypt(response);
                    JSONObject jsonObject = new JSONObject(decrypt);
                    String isOk = jsonObject.getString("IsOK");
                    if ("1".equals(isOk)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        // An empty List leaves the screen unchanged.
                        if (jsonArray.length() == 0) {
                            return;
                        }
                        JSONObject empObject = jsonArray.getJSONObject(0);
                        if (!TextUtils.isEmpty(empObject.getString("EmpNo"))){
                            friendName = empObject.getString("EmpName");
                            // Lower-cased because it becomes the avatar file name and the XMPP
                            // address in sendCallRecord; uploadCallLog upper-cases it again for
                            // CallObj.
                            friendUsername = empObject.getString("EmpNo").toLowerCase();
                            // A cached avatar file named after the username is preferred.
                            // decodeFile returns null when that file is absent or unreadable, and
                            // AvatarLoader fetches the avatar instead.
                            Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + friendUsername.toLowerCase());
                            if (bitmap == null){
                                AvatarLoader.load(friendUsername,avatarView,imageOptions,AgoraVoiceActivity.this);
                            }else {
                                Glide.with(AgoraVoiceActivity.this).load(bitmap).apply(imageOptions).into(avatarView);
                            }
                            //名称显示
                            if (CurrentUser.getLanguage().equals("English")){
                                nameView.setText(empObject.getString("EnName"));
                            }else if (CurrentUser.getLanguage().equals("TraditionalChinese")){
                                nameView.setText(empObject.getString("EmpName"));
                            }else if (CurrentUser.getLanguage().equals("SimplifiedChinese")){
                                nameView.setText(empObject.getString("ChineseName"));
                            }else if (CurrentUser.getLanguage().equals("FollowSystem")) {
                                // FollowSystem joins the locale's language and country codes, so
                                // Chinese in Taiwan gives zhTW and picks EmpName. Any unlisted
                                // locale falls back to ChineseName, as does any unknown language
                                // setting.
                                String language = getResources().getConfiguration().locale.getLanguage() + getResources().getConfiguration().locale.getCountry();
                                if (TextUtils.equals(language, "zhCN")) {
                                    nameView.setText(empObject.getString("ChineseName"));
                                } else if (TextUtils.equals(language, "zhTW")) {
                                    nameView.setText(empObject.getString("EmpName"));
                                } else if (TextUtils.equals(language, "enUS")) {
                                    nameView.setText(empObject.getString("EnName"));
                                } else {
                                    nameView.setText(empObject.getString("ChineseName"));
                                }
                            }else {
                                nameView.setText(empObject.getString("ChineseName"));
                            }
                        }
                    }
                }catch (Exception exception){
                    // A missing JSON key or a decrypt failure lands here and only prints the stack
                    // trace, leaving the view as it was.
                    exception.printStackTrace();
                }
            }
        }).onError(new FailureCallback() {
            @Override
            public void onError(int errCode, String errMsg) {

            }
        }).onException(new ExceptionCallback() {
            @Override
            public void onException() {

            }
        }).build().execute();
    }

    /**
     * @brief 检查权限
     * @return 是否已经拥有权限
     */
    public boolean checkPermission(String permission, int requestCode) {
        // Returns true at once when the permission is granted. Otherwise it starts the system
        // request and returns false, and the answer arrives later in onRequestPermissionsResult
        // under the same request code.
        boolean flag = true;
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.e(logTag, "checkSelfPermission " + permission + " " + requestCode);
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            flag = false;
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only recordAudioRequestCode is handled. A grant starts the call; a denial or an empty
        // result, such as a cancelled dialog, shows a toast and closes the screen.
        if (requestCode == recordAudioRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                initAndJoin();
            }else {
                showToast("No permission for " + Manifest.permission.RECORD_AUDIO);
                finish();
            }
        }
    }

    //初始化并且加入房间
    public void initAndJoin(){
        // Order matters: joinChannel uses rtcEngine, which createRtcEngine sets.
        createRtcEngine();
        joinChannel();
    }

    private void createRtcEngine(){
        try {
            // Binding rtcEventHandler here routes every channel event to the handlers above.
            rtcEngine = RtcEngine.create(getBaseContext(),
                    MoApplication.appId, //相应的appid
                    rtcEventHandler  //RTC事件处理对象
            );
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
            // An init failure is rethrown as an unchecked exception, so the app stops instead of
            // going on with a null engine.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error：" + Log.getStackTraceString(e));
        }
    }

    private void joinChannel(){
        // Joining ends the ringing on both sides of the call.
        stopRingtone();
        // Communication profile, in which every participant both sends and receives audio.
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        // The side is chosen by which invitation is still pending. The inviter joins with the
        // first part of the channel id and the invitee with the second, so for channel 1001&&2002
        // the caller joins as uid 1001 and the callee as uid 2002. Integer.parseInt throws if that
        // part is not a number.
        if (MsgHomeFragment.localInvitation != null){
            String[] ids = splitChannelIds(MsgHomeFragment.localInvitation.getChannelId());
            String extraInfo = "Extra Optional Data";
            rtcEngine.joinChannel("",
                    MsgHomeFragment.localInvitation.getChannelId(),
                    extraInfo,
                    Integer.parseInt(ids[0])); //分配给用户的uid
        }else if (MsgHomeFragment.remoteInvitation != null){
            String[] ids = splitChannelIds(MsgHomeFragment.remoteInvitation.getChannelId());
            String extraInfo = "Extra Optional Data";
            rtcEngine.joinChannel("",
                    MsgHomeFragment.remoteInvitation.getChannelId(),
                    extraInfo,
                    Integer.parseInt(ids[1])); //分配给用户的uid
        }
        // Both invitations are cleared after joining. From then on acceptInvitation,
        // cancelInvitation and refuseInvitation return without acting, and the close button takes
        // its live-engine branch.
        MsgHomeFragment.localInvitation = null;
        MsgHomeFragment.remoteInvitation = null;
    }

    /**
     * @brief 用户下线
     *
     * @param uid 下线用户的uid
     * @param reason 下线原因
     */
    @SuppressLint("DefaultLocale")
    private void handleUserOffline(int uid, int reason) {
        // A clean quit ends the call: the outgoing side records a connected call with its
        // duration, then releaseRtcEngine closes the screen through finish. A drop also closes it,
        // with a network toast and no record. A switch to audience only shows the toast.
        if(reason == Constants.USER_OFFLINE_QUIT){
            Log.e(logTag, String.format("用户%d已离开",uid ));
            if (isCallingFriend){
                sendCallRecord(1);
            }
            releaseRtcEngine();
        }else if(reason == Constants.USER_OFFLINE_DROPPED){
            Log.e(logTag, String.format("用户%d已掉线",uid ));
            showToast("网络异常");
            releaseRtcEngine();
        }else if(reason == Constants.USER_OFFLINE_BECOME_AUDIENCE){
            showToast("网络异常");
            Log.e(logTag,String.format("用户%d从主播切换为观众",uid ));
        }
    }

    @SuppressLint("DefaultLocale")
    private void handleUserMuteAudio(int uid, boolean muted){
        if(muted){
            Log.e(logTag, String.format("用户%d已开启静音",uid));
        }else{
            Log.e(logTag, String.format("用户%d已关闭静音",uid));
        }
    }

    private void startTimer(){
        timeTitleView.setVisibility(View.GONE);
        timeView.setVisibility(View.VISIBLE);
        // One-element arrays let the TimerTask change the counters, because captured locals must
        // be effectively final. second starts at -1, so the first tick, which runs at once, shows
        // 00:00.
        int[] minute = {0};
        int[] second = {-1};
        timer = new Timer();
        TimerTask timerTask = new TimerTask(){
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Rolls over after 59: after 60 ticks the display reads 00:59, and the 61st tick
                // gives 01:00. Minutes are not capped, so a long call shows 60:00 and beyond.
                if (second[0] == 59){
                    second[0] = 0;
                    minute[0]++;
                }else {
                    second[0]++;
                }
                // Padded to two digits on the timer thread; these locals are never reassigned
                // after this block, so the UI runnable below can capture them.
                String minuteString,secondString;
                if (minute[0] < 10){
                    minuteString = "0" + minute[0];
                }else {
                    minuteString = minute[0] + "";
                }
                if (second[0] < 10){
                    secondString = "0" + second[0];
                }else {
                    secondString = second[0] + "";
                }
                // The buffer and view are updated on the UI thread, and MoApplication receives the
                // same text each second.
                AgoraVoiceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeBuffer.delete(0,timeBuffer.length());
                        timeBuffer.append(minuteString).append(":").append(secondString);
                        timeView.setText(timeBuffer.toString());
                        MoApplication.setWaitingText(timeBuffer.toString());
                        // While minimized, this repeats minimizeToBackground every second. If the
                        // service was only starting on an earlier tick, a later tick sends the
                        // show broadcast once the service reports running.
                        if(isMinimized){
                            minimizeToBackground();
                        }
                    }
                });
            }
        };
        // The first tick runs with no delay, then one runs each second until finish cancels the
        // timer.
        timer.schedule(timerTask,0,1000);
    }

    /**
     * Swaps the accept button for mute and speaker after the join. Their click listeners are
     * attached only here, so those buttons do not respond before the channel is joined.
     */
    public void showConnectedControls(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                muteButton.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
                speakerButton.setVisibility(View.VISIBLE);
                muteButton.setOnClickListener(AgoraVoiceActivity.this);
                speakerButton.setOnClickListener(AgoraVoiceActivity.this);
            }
        });
    }

    /**
     * rtcEngine is set to null first. Only a live engine leads to finish() from here, and only
     * when the screen is not finishing already, so finish() itself runs its teardown once.
     */
    private void releaseRtcEngine(){
        if (rtcEngine != null){
            rtcEngine.leaveChannel();
            // destroy is static and tears down the engine created in createRtcEngine. The field is
            // then nulled, so toggleMute, toggleSpeaker and onClick treat the call as over.
            RtcEngine.destroy();
            rtcEngine = null;
            Log.e(logTag,"mRtcEngine已销毁");
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_open) {
            acceptInvitation();
        } else if (viewId == R.id.iv_close) {
            // Close takes the first matching state: a connected call, a pending outgoing
            // invitation, a pending incoming invitation, or nothing pending. Record codes 1, 2 and
            // 4 set callStatus to 4, 1 and 1 in sendCallRecord.
            if (rtcEngine != null){
                showToast("通话结束");
                //上传记录
                sendCallRecord(1);
                releaseRtcEngine();
            }else if(MsgHomeFragment.localInvitation != null){
                // The outgoing side records code 2 and withdraws the invitation through
                // callManager.
                sendCallRecord(2);
                cancelInvitation();
            }else if(MsgHomeFragment.remoteInvitation != null){
                // The incoming side declines the invitation. No record is sent, since
                // sendCallRecord acts only for the caller.
                refuseInvitation();
            }else {
                sendCallRecord(4);//已取消
                finish();
            }
        } else if (viewId == R.id.iv_mute) {
            toggleMute();
        } else if (viewId == R.id.iv_speack) {
            toggleSpeaker();
        } else if (viewId == R.id.iv_shouqi) {
            // From Android 6.0 the overlay permission is required. Without it the settings screen
            // opens and nothing is minimized until the user taps again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    return;
                } else {
                    isMinimized = true;
                    minimizeToBackground();
                }
            }else {
                isMinimized = true;
                minimizeToBackground();
            }
        }
    }

    /**
     * Builds a JSON call record, sends it to the friend over XMPP and saves the same record
     * locally; it runs only on the outgoing side. calNo picks the value written to callStatus,
     * MeCallType and FriendCallType: 1 gives 4 with the current duration in CallTime, 2 and 4 give
     * 1, 3 gives 2, and 5 gives 3. Any other value sends the JSON with only the emoji keys and
     * leaves callStatus unchanged.
     */
    public void sendCallRecord(int calNo){
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        messageBuffer.delete(0,messageBuffer.length());
        if (isCallingFriend){
            jsonObject.put("MeAppEmoji","[我挂断-语音]");
            jsonObject.put("FriendAppEmoji","[你挂断-语音]");
            jsonObject.put("PcEmoji","[语音]");
            if (calNo == 1){
                callStatus = "4";
                messageBuffer.append("通话时间 ").append(timeBuffer.toString()).append(" [我挂断-语音]");
                messageBuffer.delete(0,messageBuffer.length());
                messageBuffer.append("[你挂断-语音] ").append("通话时间 ").append(timeBuffer.toString());
                jsonObject.put("MeCallType","4");
                jsonObject.put("FriendCallType","4");
                // CallTime reads timeBuffer, so it is 00:00 if the timer never ticked.
                jsonObject.put("CallTime",timeBuffer.toString());
            }else if(calNo == 2){
                callStatus = "1";
                messageBuffer.append("已取消 ").append("[我挂断-语音]");
                messageBuffer.delete(0,messageBuffer.length());
                messageBuffer.append("[你挂断-语音] ").append("对方已取消");
                jsonObject.put("MeCallType","1");
                jsonObject.put("FriendCallType","1");
                jsonObject.put("CallTime","");
            }else if (calNo == 3){
                callStatus = "2";
                messageBuffer.append("对方已拒绝 ").append("[我挂断-语音]");
                messageBuffer.delete(0,messageBuffer.length());
                messageBuffer.append("[你挂断-语音] ").append("已拒绝");
                jsonObject.put("MeCallType","2");
                jsonObject.put("FriendCallType","2");
                jsonObject.put("CallTime","");
            }else if(calNo == 4){
                callStatus = "1";
                messageBuffer.append("已取消 ").append("[我挂断-语音]");
                messageBuffer.delete(0,messageBuffer.length());
                messageBuffer.append("[你挂断-语音] ").append("对方已取消");
                jsonObject.put("MeCallType","1");
                jsonObject.put("FriendCallType","1");
                jsonObject.put("CallTime","");
            }else if(calNo == 5){
                callStatus = "3";
                messageBuffer.append("对方无应答 ").append("[我挂断-视频]");
                messageBuffer.delete(0,messageBuffer.length());
                messageBuffer.append("[你挂断-视频] ").append("对方已取消");
                jsonObject.put("MeCallType","3");
                jsonObject.put("FriendCallType","3");
                jsonObject.put("CallTime","");
            }
            // observeOn moves the send and the database write onto the io scheduler, off the UI
            // thread.
            rx.Observable.just(jsonObject.toString()).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    try {
                        // The chat goes to friendUsername at the server's domain. If the friend
                        // lookup never succeeded, friendUsername is null and the exception lands
                        // in the catch below, so nothing is sent or stored.
                        Chat chat = CardManager.getInstance().getChat(friendUsername.toLowerCase() + "@" + CardManager.getServerName());
                        // Falls back to a fixed extension when the user has none. moreMsg joins
                        // the employee number, nickname, extension and the app marker with commas.
                        String extension = TextUtils.isEmpty(CurrentUser.getExtension()) ? "30567" : CurrentUser.getExtension();
                        String moreMsg = CurrentUser.getEmpNo() + "," + CurrentUser.getNickname() + "," + extension + ",app";
                        String mSendTime = MessageTimeUtil.nowTime();
                        String messageType = "17";
                        MoreValueBean moreValue = new MoreValueBean();
                        // Message type 17 carries the JSON as its body.
                        SmackExt.sendMessageText(chat, s, messageType, moreMsg, null, null, null, mSendTime, moreValue.toString());
                        // The local copy is marked as sent with status 2, inserted into the
                        // message database, then passed to MessageNotifier and posted on EventBus.
                        ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_CALL_RECORD.value(), true);
                        chatMessage.setFriendNickname(friendName);
                        chatMessage.setFriendUsername(friendUsername);
                        chatMessage.setMeUsername(CurrentUser.getEmpNo().toLowerCase());
                        chatMessage.setMeNickname(CurrentUser.getNickname());
                        chatMessage.setMoreMsg(moreMsg);
                        chatMessage.setmSendTime(mSendTime);
                        chatMessage.setDatetime(MessageTimeUtil.toDatetime(mSendTime));
                        chatMessage.setJsonMsg(new MoreValueBean().toString());
                        chatMessage.setContent(s);
                        chatMessage.setSendOk(true);
                        chatMessage.setMsgStatus("2");
                        MessageDatabase.getInstance().getDao().insert(chatMessage);
                        MessageNotifier.notifyMessage(chatMessage);
                        EventBus.getDefault().post(chatMessage);
                    }catch (Exception exception){
                        exception.printStackTrace();
                        LogUtil.error(getClass(),"send message failure");
                    }
                }
            });
        }
    }

    /**
     * Accepts the pending incoming invitation through callManager. Both callbacks only log, with
     * ids[1] as the accepting user and ids[0] as the inviter.
     */
    private void acceptInvitation(){
        if (MsgHomeFragment.callManager != null && MsgHomeFragment.remoteInvitation != null){
            MsgHomeFragment.callManager.acceptRemoteInvitation(MsgHomeFragment.remoteInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    String[] ids = splitChannelIds(MsgHomeFragment.remoteInvitation.getChannelId());
                    Log.e(logTag, String.format("User:%s接受%s呼叫邀请成功",ids[1],ids[0]));
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    String[] ids = splitChannelIds(MsgHomeFragment.remoteInvitation.getChannelId());
                    Log.e(logTag, String.format("User:%s接受%s呼叫邀请!%s",ids[1],ids[0],errorInfo.toString()));
                }
            });
        }
    }

    /**
     * With the service running, it sends the show-floating broadcast, moves the task behind other
     * apps and tags the call as Voice. Otherwise it only starts the service, and a later timer
     * tick does the rest while isMinimized stays true.
     */
    private void minimizeToBackground(){
        if (ConnectService.running) {
            Intent intent = new Intent(ConnectService.actionShowFloating);
            LocalBroadcastManager.getInstance(AgoraVoiceActivity.this)
                    .sendBroadcast(intent);
            moveTaskToBack(true);
            ConnectService.currentCallType = "Voice";
        } else {
            Intent intent = new Intent(AgoraVoiceActivity.this, ConnectService.class);
            startService(intent);
        }
    }

    /**
     * Sends the dismiss broadcast only when the service is running; finish calls it.
     */
    private void notifyServiceCallEnd () {
        if (ConnectService.running) {
            Intent intent = new Intent(ConnectService.actionDismissFloating);
            LocalBroadcastManager.getInstance(AgoraVoiceActivity.this)
                    .sendBroadcast(intent);
        }
    }

    /**
     * Withdraws the pending outgoing invitation. The callbacks only log, here with ids[0] as the
     * caller and ids[1] as the invitee.
     */
    private void cancelInvitation(){
        if (MsgHomeFragment.callManager != null && MsgHomeFragment.localInvitation != null){
            MsgHomeFragment.callManager.cancelLocalInvitation(MsgHomeFragment.localInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    String[] ids = splitChannelIds(MsgHomeFragment.localInvitation.getChannelId());
                    Log.e(logTag, String.format("User:%s取消%s呼叫邀请成功", ids[0], ids[1]));
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    String[] ids = splitChannelIds(MsgHomeFragment.localInvitation.getChannelId());
                    Log.e(logTag, String.format("User:%s取消%s呼叫邀请!%s",ids[0],ids[1],errorInfo.toString()));
                }
            });
        }
    }

    /**
     * Declines the pending incoming invitation. The callbacks only log, with ids[1] as the
     * declining user and ids[0] as the inviter.
     */
    public void refuseInvitation(){
        if (MsgHomeFragment.callManager != null && MsgHomeFragment.remoteInvitation != null){
            MsgHomeFragment.callManager.refuseRemoteInvitation(MsgHomeFragment.remoteInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    String[] ids = splitChannelIds(MsgHomeFragment.remoteInvitation.getChannelId());
                    Log.e(logTag, String.format("User:%s拒绝%s呼叫邀请成功", ids[1], ids[0]));
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    String[] ids = splitChannelIds(MsgHomeFragment.remoteInvitation.getChannelId());
                    Log.e(logTag, String.format("User:%s拒绝%s呼叫邀请!%s",ids[1],ids[0],errorInfo.toString()));
                }
            });
        }
    }

    /**
     * The button's selected state is the mute flag. Each tap flips it, swaps the icon and passes
     * it to muteLocalAudioStream, so true stops sending the local microphone. Nothing happens
     * without an engine.
     */
    public void toggleMute(){
        if (rtcEngine != null){
            if(muteButton.isSelected()){
                muteButton.setSelected(false);
                muteButton.setImageResource(R.mipmap.mute_close);
            }else{
                muteButton.setSelected(true);
                muteButton.setImageResource(R.mipmap.mute_open);
            }
            rtcEngine.muteLocalAudioStream(muteButton.isSelected());
        }
    }

    /**
     * Same pattern for audio routing: selected means the loudspeaker is on. Nothing happens
     * without an engine.
     */
    public void toggleSpeaker(){
        if (rtcEngine != null){
            if(speakerButton.isSelected()){
                speakerButton.setSelected(false);
                speakerButton.setImageResource(R.mipmap.speaker_close);
            }else{
                speakerButton.setSelected(true);
                speakerButton.setImageResource(R.mipmap.speaker_open);
            }
            rtcEngine.setEnableSpeakerphone(speakerButton.isSelected());
        }
    }

    /**
     * Channel ids have the form first&&second. Null or empty input gives two zeros, so callers can
     * index both parts. An id without && yields a single element, and reading ids[1] then throws.
     */
    private String[] splitChannelIds(String channelId){
        if (channelId == null || TextUtils.isEmpty(channelId)){
            return new String[]{"0","0"};
        }
        return channelId.split("&&");
    }

    /**
     * Posts to the UI thread so engine callbacks can call it. It uses the application context and
     * the long duration.
     */
    public final void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AgoraVoiceActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * super.finish() runs first, so releaseRtcEngine does not call finish() again and the call log
     * is uploaded once. Static call state is cleared here so the next call starts fresh.
     */
    @Override
    public void finish () {
        super.finish();
        // Uploads the callStatus set by the last sendCallRecord, or the default 3.
        uploadCallLog();
        stopRingtone();
        releaseRtcEngine();
        MsgHomeFragment.currentCallActivity = null;
        MsgHomeFragment.localInvitation = null;
        MsgHomeFragment.remoteInvitation = null;
        notifyServiceCallEnd();
        // timer is still null when the channel was never joined.
        if(timer != null){
            timer.cancel();
        }
    }

    /**
     * Reports the ended call to the server with callStatus and the friend's username upper-cased,
     * or empty when the lookup never finished. The response is decrypted only so it can be logged,
     * and every outcome is just logged.
     */
    private void uploadCallLog(){
        WeakHashMap<String, Object> objectObjectHashMap = new WeakHashMap<>();
        objectObjectHashMap.put("Func", "聊天业务-Voice-addVoiceVideoLog");
        objectObjectHashMap.put("EmpNo",CurrentUser.getEmpNo());
        objectObjectHashMap.put("CallObj",friendUsername == null ? "" : friendUsername.toUpperCase());
        objectObjectHashMap.put("SingleOrGroup", "1");
        objectObjectHashMap.put("StartOrEnd", "2");
        objectObjectHashMap.put("VoiceOrVideo", "1");
        objectObjectHashMap.put("CallStatus", callStatus);
        NetworkClient.getInstance().params(objectObjectHashMap).apiKey("ffff-1641374751551-10195227226-5423").setShowLoading(true).onSuccess(new NetSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    LogUtil.info("Voice-addVoiceVideoLog","success：" + CryptoUtil.decrypt(response));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).onException(new ExceptionCallback() {
            @Override
            public void onException() {
                LogUtil.info("Voice-addVoiceVideoLog","failure");
            }
        }).onError(new FailureCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                LogUtil.info("Voice-addVoiceVideoLog","error：" + errMsg);
            }
        }).build().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen stops the timer from minimizing it again.
        isMinimized = false;
    }

    private void startRingtone(){
        // Creates the looping player once and reuses it on later calls.
        if (ringPlayer == null){
            ringPlayer = MediaPlayer.create(this, R.raw.wxmusic);
            ringPlayer.setLooping(true);
        }
        ringPlayer.start();
    }

    /**
     * The player is released and cleared, so a later startRingtone creates a new one.
     */
    private void stopRingtone(){
        if (ringPlayer != null){
            ringPlayer.stop();
            ringPlayer.reset();
            ringPlayer.release();
            ringPlayer = null;
        }
    }
}
