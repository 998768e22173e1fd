/*
 * Runs the voice-call screen for a SIP call. It reads both parties from the launching intent,
 * reacts to call-stage events posted through EventBus, and lets the user answer, hang up, mute,
 * switch to speaker or minimize to a floating window run by ConnectService. onPhoneStageListener
 * and onResume both scan the Linphone core for the pending call and keep it in currentCall. Once
 * the call connects, a one-second Timer fills durationBuffer. finish does the teardown, and for
 * SIP-account calls it marks the number free and re-registers the extension. When an outgoing chat
 * call ends, sendCallSummary uses durationBuffer to send and store a hang-up message.
 */
package com.zentaria.dallas_mo.linphone;

import com.zentaria.dallas_core.smack.SmackExt;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.service.ConnectService;

import app.chat.service.ChatServices;
import app.util.DateUtils;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.common2.BitmapUtils;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.chat.invite.ChatRecordHelper;
import app.chat.invite.XmppManager;
import app.callrecord.EventBusHelper;
import app.callrecord.LinPhoneManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * The activity is the click listener for every call control, and onClick dispatches by view id.
 */
public class VoiceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The activity itself, used as the Context for Glide, toasts and resource lookups.
     */
    public Context context = this;
    public TextView nameText;
    public ImageView collapseButton;
    public TextView timeTitleText;
    public TextView timeText;
    public ImageView muteButton;
    public ImageView speakerButton;
    public ImageView openButton;


    public ImageView friendHeadImage;
    /**
     * The pending Linphone call, found by scanning core.getCalls() in onResume or on
     * INCOMING_CALL. Answer and hang-up act on it, and it stays null when no call is in an
     * outgoing or incoming pre-answer state.
     */
    public Call currentCall;

    /**
     * Set by that same scan: true when the matched call was incoming, false when it was outgoing.
     * It picks toasts in the stage handler and decides whether the remote party is looked up.
     */
    public boolean isIncoming = false;
    /**
     * Looping ringtone player, created lazily by playRingtone and released and nulled by
     * stopRingtone.
     */
    public MediaPlayer ringPlayer;

    // 远程sip号码
    public String remoteSipAccount;

    // 界面创建时间
    public long callStartTime;
    /**
     * Started by startCallTimer when the call connects and cancelled in finish.
     */
    public Timer timer;
    /**
     * Set when the user asks to minimize, and rechecked on each timer tick so the move completes
     * once ConnectService is running. onResume and INCOMING_CALL clear it.
     */
    public boolean isMinimizeRequested = false;
    /**
     * A default MoreValueBean whose toString result is attached to the hang-up message as its JSON
     * extra.
     */
    public MoreValueBean moreValue = new MoreValueBean();

    public boolean isOutgoing;
    public String friendUsername;
    public String friendNickname;
    public String meUsername;
    public String meNickname;
    /**
     * Chat session with the friend, fetched in onCreate only for outgoing calls; sendCallSummary
     * needs it to send anything.
     */
    public Chat chat;
    /**
     * Shared mm:ss call length, written by timer ticks and read by sendCallSummary. It starts at
     * "00:00", so a call that never connects reads as cancelled.
     */
    public StringBuffer durationBuffer = new StringBuffer("00:00");
    /**
     * Reusable scratch buffer for the hang-up message text, cleared before each use.
     */
    public StringBuffer messageBuffer = new StringBuffer();

    public AudioManager audioManager;
    /**
     * Linphone core taken from LinPhoneManager on resume or on an incoming call; toggleMute does
     * nothing while it is null.
     */
    public Core core;

    /**
     * Avatar styling: center crop, then corners rounded with a radius of 20 pixels.
     */
    public RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    /**
     * 和电话事件相关的回调
     *
     * @param linPhoneStage 当前电话状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPhoneStageListener(LinPhoneStage linPhoneStage) {
        // The subscription is sticky and runs on the main thread. When onCreate registers at its
        // end, the latest stage already posted is delivered at once, then each later stage as it
        // is posted.
        Log.d("全局状态监听", linPhoneStage.toString());
        switch (linPhoneStage) {
            case OUT_GOING_RINGING:
                DebugLog.logDebugTagged("语音通话", "去电");
                break;
            case OutgoingEarlyMedia:
                DebugLog.logDebugTagged("语音通话", "对方接到去电请求");
                break;

            case INCOMING_CALL:
                DebugLog.logDebugTagged("语音通话", "来电");
                // The invitation text, answer button and ringtone are shown before the call
                // lookup, so they appear even when the lookup below closes the screen.
                timeTitleText.setText("邀请你语音通话");
                openButton.setVisibility(View.VISIBLE);
                playRingtone();
                // The lookup runs only while no call is held yet, and it mirrors the scan in
                // onResume.
                if (currentCall == null) {
                    notifyConnectService();
                    isMinimizeRequested = false;
                    core = LinPhoneManager.getCore();
                    if (core != null) {
                        Call[] calls = core.getCalls();
                        // Calls are checked in order. A call that is already streaming returns
                        // from the handler at once. Otherwise currentCall is reset, and the first
                        // call in an outgoing or incoming pre-answer state is taken, with its
                        // direction stored in isIncoming.
                        for (Call call : calls) {
                            Call.State onGoingCallState = call.getState();
                            if (Call.State.StreamsRunning == onGoingCallState) {
                                return;
                            }
                            currentCall = null;
                            if (Call.State.OutgoingInit == onGoingCallState || Call.State.OutgoingProgress == onGoingCallState || Call.State.OutgoingRinging == onGoingCallState || Call.State.OutgoingEarlyMedia == onGoingCallState) {
                                currentCall = call;
                                isIncoming = false;
                                break;
                            } else if (Call.State.IncomingReceived == onGoingCallState || Call.State.IncomingEarlyMedia == onGoingCallState) {
                                currentCall = call;
                                isIncoming = true;
                                break;
                            }
                        }
                    }
                    // When no call matched, the toast wording follows isIncoming as it stands, and
                    // the screen closes.
                    if (currentCall == null) {
                        DebugLog.logErrorTagged("语音通话", "电话异常2");
                        ToastUtils.showShort(VoiceActivity.this, (isIncoming ? "来电异常" : "找不到打出的电话"));
                        finish();
                        break;
                    }

                    // For incoming calls the caller's SIP username, with every "Extension "
                    // removed, is the employee number for the profile lookup; e.g. "Extension
                    // 1234" becomes "1234".
                    if (isIncoming) {
                        String userName = currentCall.getRemoteAddress().getUsername();
                        if (!TextUtils.isEmpty(userName)) {
                            userName = userName.replaceAll("Extension ", "");
                        }
                        loadAccountInfo(userName);
                    }
                }
                break;
            case DENIAL_OF_SERVICE:
                DebugLog.logDebugTagged("语音通话", "来去电拒接");
                // A rejected call closes the screen in both directions, but only the caller side
                // gets the end-of-call toast.
                if (!isIncoming) {
                    ToastUtils.showShort(VoiceActivity.this, "结束通话");
                }
                finish();
                break;
            // Connection reveals the minimize button and starts the duration timer, which also
            // shows the mute and speaker controls.
            case CONNECTED:
                DebugLog.logDebugTagged("语音通话", "来去电接通");
                collapseButton.setVisibility(View.VISIBLE);
                startCallTimer();
                break;
            case OUT_IN_OVER:
                // An end event within the first 1000 ms after onCreate is ignored and leaves the
                // screen open. Later, the summary is sent before finish tears the screen down.
                if ((System.currentTimeMillis() - callStartTime) > 1000) {
                    DebugLog.logDebugTagged("语音通话", "结束通话");
                    sendCallSummary();
                    finish();
                }
                break;
            case OUT_GOING_RINGING_TIME_OUT:
                DebugLog.logDebugTagged("语音通话", "去电超时");
                ToastUtils.showShort(VoiceActivity.this, "结束通话");
                finish();
                break;
            case CANCEL_CALL:
                // A cancel closes the screen only on the receiving side. For the caller it is just
                // logged, and the screen stays until another stage or a hang-up.
                if (isIncoming) {
                    DebugLog.logDebugTagged("语音通话", "来电对方已取消拨打,结束通话");
                    ToastUtils.showShort(VoiceActivity.this, "结束通话");
                    finish();
                } else {
                    DebugLog.logDebugTagged("语音通话", "取消拨打,结束通话");
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint({"SetTextI18n", "CheckResult"})
    public final void initViews() {
        nameText = findViewById(R.id.people_name_tv);
        // Starts with the nickname from the intent, which applyAccountInfo may replace for
        // incoming calls.
        nameText.setText(friendNickname);

        collapseButton = findViewById(R.id.iv_shouqi);
        friendHeadImage = findViewById(R.id.iv_friend_head_pic);
        timeTitleText = findViewById(R.id.time_title_tv);
        timeText = findViewById(R.id.time_tv);
        // 设置静音按钮
        muteButton = findViewById(R.id.stop_iv1);
        // 设置免提按钮
        speakerButton = findViewById(R.id.stop_iv2);
        // 设置接听按钮
        openButton = findViewById(R.id.open_iv);
        // 设置挂断按钮
        findViewById(R.id.close_iv).setOnClickListener(this);
        openButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        collapseButton.setOnClickListener(this);


        if (isOutgoing) {
            // When a remote SIP account was passed, the default head image is shown and the
            // cached-avatar lookup is skipped.
            if (remoteSipAccount != null && !remoteSipAccount.equals("") && !remoteSipAccount.equalsIgnoreCase("null")) {
                Glide.with(context).load(R.mipmap.image_user_head).apply(requestOptions)
                        .into(friendHeadImage);
                return;
            }

            // Avatars are cached as files named by the lowercased username. A missing or
            // undecodable file gives null and falls back to BitmapUtils.loadImage.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getHeadImageDir() + "/" + friendUsername.toLowerCase());

            if (bitmap == null) {
                BitmapUtils.loadImage(friendUsername,
                        friendHeadImage, requestOptions, context);
            } else {
                Glide.with(context).load(bitmap).apply(requestOptions).into(friendHeadImage);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read and views bound before super.onCreate. The start time recorded here
        // drives the one-second guard on OUT_IN_OVER.
        setContentView(R.layout.activity_voice);
        callStartTime = System.currentTimeMillis();
        MoApplication.setCallStatusText("等待接听");
        meUsername = getIntent().getStringExtra("mMeUsername");
        meNickname = getIntent().getStringExtra("mMeNickname");
        friendUsername = getIntent().getStringExtra("mFriendUsername");
        friendNickname = getIntent().getStringExtra("mFriendNickname");
        // The direction extra defaults to true, so a launch without it is treated as outgoing.
        isOutgoing = getIntent().getBooleanExtra("mIsMeSend", true);
        remoteSipAccount = getIntent().getStringExtra("yuanchengSipAccount");
        if (isOutgoing) {
            chat = XmppManager.getInstance().getChat(friendUsername);
        }
        initViews();
        super.onCreate(savedInstanceState);

        audioManager = LinPhoneManager.getAudioManager();

        // 权限
        int mRecordAudioPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        // 请求权限
        if (mRecordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is matched in onRequestPermissionsResult, which closes the screen
            // if the microphone is refused.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
        }
        // 将sip号码置为使用中
        if (remoteSipAccount != null && !remoteSipAccount.equals("") && !remoteSipAccount.equalsIgnoreCase("null")) {
            // A non-empty remote SIP account other than the text "null" is marked in use ("1") on
            // the server; finish marks it free again with "0".
            updateSipPhoneStatus("1");
        }
        // Registered last, so sticky stage events arrive after the views and intent fields are
        // set.
        EventBusHelper.registerSubscriber(this);
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    /**
     * 播放铃声
     */
    public final void playRingtone() {
        // The player is created once and reused while it exists, and start is called every time
        // this method runs.
        if (ringPlayer == null) {
            ringPlayer = MediaPlayer.create(this, R.raw.goldcoin_five);
            ringPlayer.setLooping(true);
        }
        ringPlayer.start();

    }

    public final void stopRingtone() {
        if (ringPlayer != null) {
            // It is stopped and then released, so the next playRingtone creates a new one.
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    /**
     * 通话时长定时器
     */
    public final void startCallTimer() {
        muteButton.setVisibility(View.VISIBLE);
        speakerButton.setVisibility(View.VISIBLE);
        timeTitleText.setVisibility(View.GONE);
        timeText.setVisibility(View.VISIBLE);
        // The counters live in one-element arrays so the anonymous TimerTask can change them.
        // Second starts at -1, so the first tick, fired immediately, shows 00:00.
        final int[] minute = {0};
        final int[] second = {-1};
        timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // 秒
                if (second[0] == 59) {
                    second[0] = 0;
                    minute[0]++;
                } else {
                    second[0]++;
                }
                String minuteStr = minute[0] < 10 ? "0" + minute[0] : "" + minute[0];
                String secondStr = second[0] < 10 ? "0" + second[0] : "" + second[0];

                // Ticks run on the Timer's background thread, so the buffer, the label and the
                // app-wide status text are updated on the UI thread.
                runOnUiThread(() -> {
                    durationBuffer.delete(0, durationBuffer.length());
                    durationBuffer.append(minuteStr).append(":").append(secondStr);
                    timeText.setText(durationBuffer.toString());
                    MoApplication.setCallStatusText(durationBuffer.toString());
                    // While a minimize is pending, every tick retries toggleConnectService, which
                    // completes the move once ConnectService reports it is running.
                    if (isMinimizeRequested) {
                        toggleConnectService();
                    }
                });

            }
        };

        // The first tick fires at once, then one every 1000 ms until finish cancels the timer.
        timer.schedule(timerTask, 0, 1000);
    }


    @Override
    @SuppressLint("SetTextI18n")
    public void onResume() {
        super.onResume();
        // Returning to the screen hides the floating window and clears any pending minimize before
        // the call is looked up again.
        notifyConnectService();
        isMinimizeRequested = false;
        core = LinPhoneManager.getCore();
        if (core != null) {
            Call[] calls = core.getCalls();
            // Same scan as on INCOMING_CALL: a streaming call ends onResume early; otherwise the
            // first outgoing or incoming pre-answer call becomes currentCall.
            for (Call call : calls) {
                Call.State onGoingCallState = call.getState();
                if (Call.State.StreamsRunning == onGoingCallState) {
                    return;
                }
                currentCall = null;
                if (Call.State.OutgoingInit == onGoingCallState || Call.State.OutgoingProgress == onGoingCallState || Call.State.OutgoingRinging == onGoingCallState || Call.State.OutgoingEarlyMedia == onGoingCallState) {
                    currentCall = call;
                    isIncoming = false;
                    break;
                }

                if (Call.State.IncomingReceived == onGoingCallState || Call.State.IncomingEarlyMedia == onGoingCallState) {
                    currentCall = call;
                    isIncoming = true;
                    break;
                }
            }
        }
        // Unlike the stage handler, a missing call here is only logged, and the screen stays open.
        if (currentCall == null) {
            DebugLog.logErrorTagged("语音通话", "电话异常1");
            return;
        } else {
            if (isIncoming) {
                String userName = currentCall.getRemoteAddress().getUsername();
                if (!TextUtils.isEmpty(userName)) {
                    userName = userName.replaceAll("Extension ", "");
                }
                loadAccountInfo(userName);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Hang-up terminates the held call if there is one, and finish runs in every case.
        if (viewId == R.id.close_iv) {
            if (currentCall != null) {
                currentCall.terminate();
            }
            finish();
        } else if (viewId == R.id.open_iv) {
            openButton.setVisibility(View.GONE);
            muteButton.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.VISIBLE);
            stopRingtone();
            // 接通电话
            if (!CallManager.acceptCall(currentCall)) {
                ToastUtils.showShort(VoiceActivity.this, "来电接通出错");
                if (currentCall != null) {
                    currentCall.terminate();
                }
                finish();
            }
        } else if (viewId == R.id.stop_iv1) {
            toggleMute();
        } else if (viewId == R.id.stop_iv2) {
            toggleSpeaker();
        } else if (viewId == R.id.iv_shouqi) {
            //进行最小化操作
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //设备版本6.0及以上
                if (Settings.canDrawOverlays(this)) {
                    isMinimizeRequested = true;
                    toggleConnectService();
                } else {
                    Uri uri = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
                    startActivity(intent);
                }
            } else {
                isMinimizeRequested = true;
                toggleConnectService();
            }
        }
    }

    /**
     * With ConnectService running, this asks the service to show the floating window, marks the
     * call as not in the foreground and sends the task to the back. Otherwise it only starts the
     * service, and the next timer tick retries while isMinimizeRequested is set.
     */
    public final void toggleConnectService() {
        if (ConnectService.running) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ConnectService.actionShowFloating));
            MoApplication.setCallInForeground(false);
            moveTaskToBack(true);

        } else {
            startService(new Intent(VoiceActivity.this, ConnectService.class));
        }
    }

    /**
     * The button's selected state mirrors mute: selected means the microphone is disabled. Nothing
     * happens until core has been fetched in onResume or on an incoming call.
     */
    public final void toggleMute() {
        if (core == null) {
            return;
        }
        if (muteButton.isSelected()) {
            muteButton.setSelected(false);
            muteButton.setImageResource(R.mipmap.mute_close);
            core.enableMic(true);
        } else {
            muteButton.setSelected(true);
            muteButton.setImageResource(R.mipmap.mute_open);
            core.enableMic(false);
        }
    }

    /**
     * The selected state mirrors speakerphone on. The AudioManager comes from LinPhoneManager in
     * onCreate, and a null one makes this a no-op.
     */
    public final void toggleSpeaker() {
        if (audioManager == null) {
            return;
        }
        if (speakerButton.isSelected()) {
            speakerButton.setSelected(false);
            speakerButton.setImageResource(R.mipmap.speaker_close);
            audioManager.setSpeakerphoneOn(false);
        } else {
            speakerButton.setSelected(true);
            speakerButton.setImageResource(R.mipmap.speaker_open);
            audioManager.setSpeakerphoneOn(true);
        }
    }


    /**
     * 更新sip号码的使用状态
     */
    public final void updateSipPhoneStatus(String inUse) {
        // Posts the employee number, the remote SIP number and the in-use flag ("1" from onCreate,
        // "0" from finish). The response, result and failure handlers are empty, so nothing here
        // reacts to the outcome.
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("EmpNo", AppPrefs.getEmpNo());
        map.put("Telphone", remoteSipAccount);
        map.put("Inuse", inUse);
        map.put("Func", "聊天业务-Sip-updateSipPhone");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(map);
        builder.setTag("YOUR_SIP_PHONE_API_KEY");
        builder.setResponseHandler(response -> {

        });
        builder.setResultHandler(() -> {

        });
        builder.setCallback((code, msg) -> {

        });
        builder.build().post();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty result array, as when the request is interrupted, is treated like a denial
            // and closes the screen.
            if ((grantResults.length <= 0)
                    || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                //判断拒绝了麦克风权限
                Toast.makeText(context, "请先开启权限", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void finish() {
        // Every exit through finish clears the app-wide call status, hides the floating window,
        // stops the ringtone and the timer, and unregisters from EventBus.
        MoApplication.setCallStatusText("");
        MoApplication.setCallInForeground(false);
        super.finish();
        notifyConnectService();
        stopRingtone();
        if (timer != null) {
            timer.cancel();
        }
        EventBusHelper.unregisterSubscriber(this);
        //语音通话结束,切换为可用状态
        if (remoteSipAccount != null && !remoteSipAccount.equals("") && !remoteSipAccount.equalsIgnoreCase("null")) {
            // Only calls with a remote SIP account free the number on the server and re-register
            // the user's own extension.
            updateSipPhoneStatus("0");
            //结束电话后重新登录分机
            loginExtension();
        }

    }

    /**
     * Registers the user's extension kept as XxtDialNumber (the home setting's SipId); after a call
     * and, through LinphoneManager.start, when the chat service starts.
     */
    public static void loginExtension() {
        // A null, empty or literal "null" stored value skips registration.
        String dialNumber = AppPrefs.getXxtDialNumber();
        if (dialNumber != null && !dialNumber.equals("") && !dialNumber.equalsIgnoreCase("null")) {
            // The stored dial number must have exactly 6 '|'-separated fields, or
            // re-registration is skipped. For "a|b|c|d|e|f", the outer network (MoApplication's
            // flag) passes "d:f" and otherwise "c:e", with "a" and "b" as the first two arguments.
            String[] split = dialNumber.split("\\|");
            if (split.length == 6) {
                Log.e("全局状态监听", "回归语音通话");
                if (MoApplication.isIntranet()) {
                    LinPhoneManager.registerAccount(split[0], split[1], split[3] + ":" + split[5], AppPrefs.getEmpName());
                } else {
                    LinPhoneManager.registerAccount(split[0], split[1], split[2] + ":" + split[4], AppPrefs.getEmpName());
                }
            }
        }
    }

    /**
     * 发送挂断消息,写入数据库和发送事件
     */
    public final void sendCallSummary() {
        // Nothing is recorded for calls with a remote SIP account, for incoming calls, or when no
        // chat session was found.
        if (remoteSipAccount != null && !remoteSipAccount.equals("") && !remoteSipAccount.equalsIgnoreCase("null")) {
            return;
        }
        if (isOutgoing) {
            if (chat != null) {
                String id = AppPrefs.getRoleId();
                // Falls back to a fixed role id when none is stored.
                if (TextUtils.isEmpty(id)) {
                    id = "30567";
                }
                // The extension field has the form "empNo,empName,roleId,app". It is sent with the
                // message and stored as the local copy's more-message field.
                String extendId = AppPrefs.getEmpNo()+","+AppPrefs.getEmpName()+","+id+",app";
                String utcTime = DateUtils.utcNowIso();
                messageBuffer.delete(0, messageBuffer.length());
                // A duration of 00:00 or 00:01 counts as cancelled; otherwise the duration is
                // included, e.g. "03:25" gives the sent text "[你挂断-语音] 通话时间 03:25".
                if ("00:00".equals(durationBuffer.toString()) || "00:01".equals(durationBuffer.toString())) {
                    messageBuffer.append("[你挂断-语音] ").append("通话已取消");
                } else {
                    messageBuffer.append("[你挂断-语音] ").append("通话时间 ").append(durationBuffer.toString());
                }
                boolean sent = false;
                // A NotConnectedException leaves sent false. The message is still stored locally,
                // with its send flag false.
                try {
                    SmackExt.sendMessageText(chat, messageBuffer.toString(), "0", extendId, null, null, null, utcTime, moreValue.toString());
                    sent = true;
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
                ChatMessage tempMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                tempMessage.setFriendNickname(friendNickname);
                tempMessage.setFriendUsername(friendUsername);
                tempMessage.setMeUsername(meUsername);
                tempMessage.setMeNickname(meNickname);
                tempMessage.setmSendTime(utcTime);
                tempMessage.setDatetime(DateUtils.formatIsoToLocal(utcTime));
                tempMessage.setJsonMsg(moreValue.toString());
                tempMessage.setMoreMsg(extendId);
                // The local copy uses a different wording and order, e.g. "通话时间 03:25 [我挂断-语音]".
                messageBuffer.delete(0, messageBuffer.length());
                if ("00:00".equals(durationBuffer.toString()) || "00:01".equals(durationBuffer.toString())) {
                    messageBuffer.append("通话已取消 ").append("[我挂断-语音]");
                } else {
                    messageBuffer.append("通话时间 ").append(durationBuffer.toString()).append(" [我挂断-语音]");
                }
                tempMessage.setContent(messageBuffer.toString());
                tempMessage.setSendOk(sent);
                tempMessage.setMsgStatus("2");
                //保存聊天记录
                ChatServices.getInstance().getChatDatabase().insertMessage(tempMessage);
                tempMessage.setContent("[语音通话]");
                ChatRecordHelper.updateExistingRecord(tempMessage);
                tempMessage.setContent(messageBuffer.toString());
                EventBus.getDefault().post(tempMessage);
            }
        }

    }

    /**
     * Asks a running ConnectService to remove its floating window, and does nothing when the
     * service is not running.
     */
    public final void notifyConnectService() {
        if (ConnectService.running) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ConnectService.actionDismissFloating));
        }
    }

    /**
     * Looks up the remote party by employee number with TypeId 3. The reply is handled by
     * applyAccountInfo, and the failure handlers do nothing.
     */
    public final void loadAccountInfo(String phone) {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("EmpNo", phone);
        map.put("TypeId", "3");
        map.put("Func", "框架-Account-getEispAccountInfo");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(map);
        builder.setTag("YOUR_ACCOUNT_INFO_API_KEY");
        builder.setResponseHandler(res -> applyAccountInfo(res));
        builder.setCallback((code, msg) -> {

        });
        builder.setResultHandler(() -> {

        });
        builder.build().post();

    }

    private void applyAccountInfo(String response) {
        try {
            // The response is decrypted and parsed. Any failure, including a missing JSON key
            // since getString throws, is caught below and stops the update at that point.
            String responseString = AesCipher.decryptResponse(response);
            JSONObject jsonObject = new JSONObject(responseString);
            String iOK = jsonObject.getString("IsOK");
            if ("1".equals(iOK)) {
                JSONArray jsonArray = jsonObject.getJSONArray("List");
                // Only the first entry of List is used, and only when its EmpNo is non-empty.
                // friendUsername is stored lowercased to match avatar file names.
                if (jsonArray.length() != 0) {
                    JSONObject jsonobj = jsonArray.getJSONObject(0);
                    if (!TextUtils.isEmpty(jsonobj.getString("EmpNo"))) {
                        friendNickname = jsonobj.getString("EmpName");
                        friendUsername = jsonobj.getString("EmpNo").toLowerCase();
                        //设置头像
                        if (!isOutgoing) {
                            Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getHeadImageDir() + "/" + friendUsername.toLowerCase());
                            if (bitmap == null) {
                                BitmapUtils.loadImage(friendUsername,
                                        friendHeadImage, requestOptions, context);
                            } else {
                                Glide.with(context).load(bitmap).apply(requestOptions).into(friendHeadImage);
                            }
                        }

                        // The displayed name follows the app language setting: ChineseName for
                        // simplified Chinese and for any unknown setting, EnName for English,
                        // EmpName for traditional Chinese.
                        switch (AppPrefs.getLanguageType()) {
                            case "SimplifiedChinese":
                                nameText.setText(jsonobj.getString("ChineseName"));
                                break;
                            case "English":
                                nameText.setText(jsonobj.getString("EnName"));
                                break;
                            case "TraditionalChinese":
                                nameText.setText(jsonobj.getString("EmpName"));
                                break;
                            case "FollowSystem":
                                // 获取系统语言以及区域
                                String languageCountry = context.getResources().getConfiguration().locale.getLanguage()
                                        + context.getResources().getConfiguration().locale.getCountry();

                                // When following the system, language and country are joined with
                                // no separator, e.g. "zh" and "TW" give "zhTW", which selects
                                // EmpName; unmatched locales use ChineseName.
                                if (TextUtils.equals(languageCountry, "zhCN")) {
                                    // 中文简体
                                    nameText.setText(jsonobj.getString("ChineseName"));
                                } else if (TextUtils.equals(languageCountry, "zhTW")) {
                                    // 中文繁体
                                    nameText.setText(jsonobj.getString("EmpName"));

                                } else if (TextUtils.equals(languageCountry, "enUS")) {
                                    // 英文
                                    nameText.setText(jsonobj.getString("EnName"));
                                } else {
                                    // 默认
                                    nameText.setText(jsonobj.getString("ChineseName"));
                                }
                                break;
                            default:
                                nameText.setText(jsonobj.getString("ChineseName"));
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
