/*
 * Runs a group voice call. Nine avatar slots show the participants, an RTC engine carries the
 * audio, and call-state notices go out over the room chat, as RTM peer messages and as a locally
 * stored chat record. onCreate builds the slots and asks for the microphone and then the camera
 * permission; only then does it create the engine and run the caller or callee setup, which parses
 * a participant list, sizes the slots and binds people to them. Each bound slot is tagged with
 * that person's callId, and this tag is how RTC uids from engine callbacks are matched back to
 * slots. Engine callbacks are posted with runOnUiThread to mark joins, light speaking icons and
 * drop departed users. Leaving the channel either ends the call for everyone or announces only the
 * local user's departure, and finish clears the call fields shared through MsgHomeFragment.
 */
package com.zentaria.dallas_mo.agora;

import com.zentaria.dallas_core.smack.SmackExt;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.xmpp.CardManager;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.net.NetworkClient;
import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.util.toast.ToastUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.MsgHomeFragment;
import com.zentaria.dallas_mo.message.MultiChatFragment;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupChatBean2;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.service.ConnectService;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多人语音
 */
public class GroupAudioActivity extends AppCompatActivity implements View.OnClickListener {

    private String logTag = "GroupAudioAgora"; // 日志tag

    // 请求RTC权限
    public static final String[] PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    /**
     * Created in initRtcEngine only after the permission chain succeeds. finish sets it back to
     * null after leaving the channel, so code that runs before the grant or after finish finds no
     * engine.
     */
    private RtcEngine rtcEngine;

    /**
     * Avatar transform shared by both load paths in bindFriendView: center crop, then corners
     * rounded with a radius of 1 pixel.
     */
    private RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(1));

    /**
     * Starts as the RoomId intent extra, and initCalled replaces it with a pending invitation's
     * channel id. It names the RTC channel, is the RoomId sent in every notice and request, and is
     * the key passed to MoApplication.getGroupCallMsg.
     */
    private String roomId = "";
    /**
     * Group chat address taken from the parsed call message. The part before "@" is compared with
     * ChatMessage friend usernames to pick this room's events, and it is written into stored
     * records. When the address is empty, those records get no friend username.
     */
    private String roomJid = "";
    /**
     * Participants of the call, including the local user. Its size picks the tile size and the
     * slot mapping, and its order decides which slot each person gets. Chat events and RTC offline
     * callbacks add or remove entries, and the slots are rebuilt after each change.
     */
    private List<GroupVideoBean.FriendsListBean> friendsList = new ArrayList<>();
    /**
     * This list and the five below are parallel: index i holds the views of slot i, whose ids end
     * in i + 1. initViews gives each of them nine entries.
     */
    private List<FrameLayout> frameLayouts = new ArrayList<>();
    private List<ImageView> headImages = new ArrayList<>();
    private List<TextView> nameViews = new ArrayList<>();
    private List<ImageView> audioStateImages = new ArrayList<>();
    private List<View> loadingBgViews = new ArrayList<>();
    private List<ImageView> loadingImages = new ArrayList<>();

    private TextView msgView;
    private TextView timeView;

    private LinearLayout muteLayout;
    private View muteView;

    private LinearLayout answerLayout;
    private ImageView answerButton;
    private View answerView;

    private LinearLayout speakLayout;
    private ImageView muteButton;
    private ImageView speakerButton;
    private ImageView minimizeButton;

    /**
     * The local user's RTC uid as a string, copied in bindFriendView from the participant whose
     * EmpNo matches the current user. joinChannel parses it with Integer.parseInt, so it must be a
     * decimal number in int range. It is also compared with slot tags to find the local slot.
     */
    private String callId = "";
    /**
     * Reused to build each "EmpName(EnName)" label; it is emptied before every label.
     */
    private StringBuffer nameBuffer = new StringBuffer();
    private StringBuffer timeBuffer = new StringBuffer();
    /**
     * Set on the first remote join, so the call timer starts once no matter how many users join
     * later.
     */
    private boolean timerStarted = false;
    private Timer callTimer;
    /**
     * True while the call is shown as a floating window. While it is set, each timer tick calls
     * minimizeCall again, which refreshes the window and also retries showing it if the service
     * was only just started. onResume clears it.
     */
    private boolean minimized = false;

    /**
     * Room chat used for group notices. It can be null when roomJid was unknown at setup, so the
     * end and leave paths look it up again from the stored call message before sending.
     */
    private MultiUserChat groupChat;
    private JSONArray friendsJson = new JSONArray();
    /**
     * The employee number, user name, company id and the word "app", joined with commas. It is
     * attached to every Smack message and stored record this screen creates.
     */
    private String moreMsg = "";
    private MoreValueBean jsonMsg = new MoreValueBean();
    /**
     * One timestamp shared by a Smack send, the JSON SendDate field and the stored ChatMessage, so
     * all three carry the same value. It is overwritten before each send, including from RTM
     * invitation callbacks.
     */
    private String sendDate;
    /**
     * Gates all notice logic in onLeaveChannel. removeUser clears it after sending the end notice
     * itself.
     */
    private boolean inCall = true;
    /**
     * All room members from loadRoomMembers, flattened from the grouped response. It is the
     * recipient list for RTM peer messages and the list handed to the invite screen. It stays
     * empty until the request returns, so peer messages sent before then reach nobody.
     */
    private List<GroupChatItemBean> members = new ArrayList<>();

    /**
     * Main-thread handler for the speaking-icon timeout. handleVolumeInfo keeps rescheduling
     * message 200 with a 600 ms delay. If volume callbacks stop for that long, the message is
     * delivered and the icons of occupied slots are hidden.
     */
    @SuppressLint("HandlerLeak")
    private Handler volumeHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 200) {
                // 超过指定时长未收到音量回调，则清除说话状态显示
                clearSpeakingIndicators();
            }
        }
    };

    /**
     * Views are looked up before the engine is created, because both setup paths write to them.
     * The engine is created here only when the microphone permission is already granted; otherwise
     * onRequestPermissionsResult continues the chain. When the microphone is granted up front,
     * this path never requests the camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_group_audio);
        // 沉浸式状态栏
        ActivityHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.call_bg));
        // Static reference that lets MsgHomeFragment reach the running call screen; finish sets it
        // back to null.
        MsgHomeFragment.callActivity = this;
        roomId = getIntent().getStringExtra("RoomId");
        initViews();
        if (checkPermission(PERMISSIONS[0], 22)) {
            initRtcEngine();
        }
    }

    // 初始化UI
    private void initViews() {
        // EventBus throws when the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Resources resources = getResources();
        // Slot views are found by name, from "fl_calling1" to "fl_calling9" and likewise for the
        // other five views, so list index 0 holds the views whose names end in 1.
        for (int i = 1; i <= 9; i++) {
            FrameLayout layout = findViewById(resources.getIdentifier("fl_calling" + i, "id", getPackageName()));
            frameLayouts.add(layout);

            ImageView iv_call_head = findViewById(resources.getIdentifier("iv_call_head" + i, "id", getPackageName()));
            headImages.add(iv_call_head);

            ImageView iv_audio_state = findViewById(resources.getIdentifier("iv_audio_state" + i, "id", getPackageName()));
            audioStateImages.add(iv_audio_state);

            TextView tv_call_name = findViewById(resources.getIdentifier("tv_call_name" + i, "id", getPackageName()));
            nameViews.add(tv_call_name);

            View v_call_loading_bg = findViewById(resources.getIdentifier("v_call_loading_bg" + i, "id", getPackageName()));
            loadingBgViews.add(v_call_loading_bg);

            ImageView iv_call_loading = findViewById(resources.getIdentifier("iv_call_loading" + i, "id", getPackageName()));
            loadingImages.add(iv_call_loading);
        }

        msgView = findViewById(R.id.tv_msg);
        timeView = findViewById(R.id.tv_time);

        // 禁麦
        muteLayout = findViewById(R.id.ll_mute);
        muteView = findViewById(R.id.v_mute);

        // 接听语音
        answerLayout = findViewById(R.id.ll_answer);
        speakLayout = findViewById(R.id.ll_speack);
        answerButton = findViewById(R.id.iv_answer);
        answerView = findViewById(R.id.v_answer);
        // Answer, hang-up, minimize, mute and speaker get listeners here. The add-member button is
        // wired in showAnswerControls, once the local user is in the channel.
        answerButton.setOnClickListener(this);

        // 挂断
        findViewById(R.id.iv_hang_up).setOnClickListener(this);

        // 禁麦
        muteButton = findViewById(R.id.iv_mute);
        // The selected state of this button and of the speaker button is the on/off state that
        // onClick toggles and passes to the engine.
        muteButton.setSelected(false);

        // 扬声器
        speakerButton = findViewById(R.id.iv_speack);
        speakerButton.setSelected(false);

        minimizeButton = findViewById(R.id.iv_shouqi);

        minimizeButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);

        // Falls back to a fixed company id when the current user has none.
        String companyID = TextUtils.isEmpty(CurrentUser.getCompanyId()) ? "30567" : CurrentUser.getCompanyId();
        moreMsg = CurrentUser.getEmpNo() + "," + CurrentUser.getUserName() + "," + companyID + "," + "app";

        jsonMsg.setEnname(CurrentUser.getEnName());
    }

    /**
     * 动态申请必须权限
     */
    public boolean checkPermission(String permission, int requestCode) {
        // Returns true when the permission is already held. Otherwise it starts the asynchronous
        // system request and returns false, and the answer arrives in onRequestPermissionsResult
        // with the same request code.
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e(logTag, "checkSelfPermission " + permission + " " + requestCode);
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }

    /**
     * 申请权限回调
     *
     * @param requestCode  申请权限时传入的requestCode
     * @param permissions  权限数组
     * @param grantResults 用户操作后产生的状态数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request code 22 is the microphone step and 23 the camera step. A granted microphone
        // leads to the camera check, and the engine is created once the camera is granted or
        // already held. A denial at either step closes the screen, and other request codes are
        // ignored.
        if (requestCode == 22) {
            // An empty result array is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (checkPermission(PERMISSIONS[1], 23)) {
                    initRtcEngine();
                }
            } else {
                finish();
            }
        } else if (requestCode == 23) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initRtcEngine();
            } else {
                finish();
            }
        }
    }

    /**
     * 初始化RTC引擎，并开启音量提示功能
     */
    private void initRtcEngine() {
        // The event handler passed here is a field set when the activity is constructed, so it
        // already exists at this point. Volume reports are requested every 500 ms with a smoothing
        // factor of 5. If neither the caller extra nor the callee extra is "Y", the engine is
        // created but no participant is shown and no channel is joined.
        try {
            rtcEngine = RtcEngine.create(getBaseContext(), MoApplication.appId, rtcEventHandler);
            // 每500ms回调一次说话者音量
            rtcEngine.enableAudioVolumeIndication(500, 5, false);

            if ("Y".equals(getIntent().getStringExtra("initViewCaller"))) // 主动呼叫
                initCaller();
            else if ("Y".equals(getIntent().getStringExtra("initViewCalled")))// 被动呼叫
                initCalled();
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
            // Any failure during creation or setup is logged and rethrown as an unchecked
            // exception, which crashes the app rather than leaving a screen without an engine.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error：" + Log.getStackTraceString(e));
        }
    }

    /**
     * 主动呼叫方初始化
     */
    public void initCaller() {

        // The member request is asynchronous, so members stays empty until it answers. The caller
        // has nothing to accept, so the answer button is hidden. When the FriendsList extra is
        // missing or empty, no slot is bound and the channel is never joined.
        loadRoomMembers(roomId);
        answerButton.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("FriendsList"))) {
            msgView.setVisibility(View.VISIBLE);
            GroupVideoBean callMsg = JSON.parseObject(getIntent().getStringExtra("FriendsList"),
                    GroupVideoBean.class);
            if (callMsg != null)
                roomJid = callMsg.getRoomJid();

            // The room chat is looked up even when callMsg is null; roomJid then keeps its
            // previous value.
            groupChat = CardManager.getInstance().getRoomChat(roomJid);

            if (callMsg != null)
                friendsList = callMsg.getFriendsList();

            // Slots are sized before binding. On the caller side, binding the local user into slot
            // 0 is what joins the channel.
            layoutCallViews();
            showFriendViews();
        }
    }

    /**
     * 被动呼叫方初始化
     */
    public void initCalled() {
        // A pending RTM invitation, held in a static field of MsgHomeFragment, takes priority over
        // the stored group call message. With an invitation the answer controls are shown. The
        // channel is then joined either by the answer button or by bindFriendView when the local
        // user lands in slot 0.
        if (MsgHomeFragment.remoteInvitation != null) {
            answerLayout.setVisibility(View.VISIBLE);
            answerView.setVisibility(View.VISIBLE);
            roomId = MsgHomeFragment.remoteInvitation.getChannelId();
            loadRoomMembers(roomId);
            // The invitation content is parsed as a call message, and its participant list is used
            // first.
            friendsList = JSON.parseObject(MsgHomeFragment.remoteInvitation.getContent(),
                    GroupVideoBean.class).getFriendsList();
            if (!TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId))) {
                GroupVideoBean callMsg = JSON.parseObject(MoApplication.getGroupCallMsg(roomId), GroupVideoBean.class);
                roomJid = callMsg.getRoomJid();
                groupChat = CardManager.getInstance().getRoomChat(roomJid);
                // An invitation list that is null or has fewer than two people, for example one
                // holding only the caller, is replaced by the stored message's list.
                if (friendsList == null || friendsList.size() == 0 || friendsList.size() == 1)
                    friendsList = callMsg.getFriendsList();
            }
            layoutCallViews();
            showFriendViews();
        } else {
            // Without a pending invitation the screen goes on only when a stored call message
            // exists for roomId. In that case it joins the channel right away instead of waiting
            // for the answer button; otherwise nothing is shown.
            if (!TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId))) {
                loadRoomMembers(roomId);
                answerLayout.setVisibility(View.VISIBLE);
                answerView.setVisibility(View.VISIBLE);
                GroupVideoBean callMsg = JSON.parseObject(MoApplication.getGroupCallMsg(roomId), GroupVideoBean.class);
                roomJid = callMsg.getRoomJid();

                groupChat = CardManager.getInstance().getRoomChat(roomJid);

                friendsList = callMsg.getFriendsList();

                layoutCallViews();
                showFriendViews();
                joinChannel();
            }
        }
    }

    /**
     * 获取群聊成员
     */
    private void loadRoomMembers(String roomId) {
        // Requests the room's members and fills members when the decrypted reply has IsOK "1". The
        // reply holds groups, each with its own list, and all inner lists are flattened in order,
        // so groups of 3 and 2 members give 5 entries. Exceptions and failures are ignored.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "AppRoomGroup-getRoomGroupMembers2");
        params.put("EmpNo", CurrentUser.getEmpNo());
        params.put("RoomId", roomId);

        NetworkClient.getInstance()
                .params(params)
                .apiKey("ffff-1625705359089-10195227226-0207")
                .showLoading(true)
                .onSuccess(new NetSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            response = CryptoUtil.decrypt(response);

                            GroupChatBean2 groupChatBean2 = JSON.parseObject(response, GroupChatBean2.class);
                            // Cleared only after decryption and parsing succeed. A reply whose
                            // IsOK is not "1" leaves members empty, while a reply that fails to
                            // decrypt or parse leaves it unchanged.
                            members.clear();
                            if (groupChatBean2 != null && groupChatBean2.getIsOK() != null && groupChatBean2.getIsOK().equals("1")) {
                                if (groupChatBean2.getList() != null)
                                    for (int i = 0; i < groupChatBean2.getList().size(); i++) {
                                        if (groupChatBean2.getList().get(i).getList() != null)
                                            for (int i_ = 0; i_ < groupChatBean2.getList().get(i).getList().size(); i_++) {
                                                members.add(groupChatBean2.getList().get(i).getList().get(i_));
                                            }
                                    }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .onException(new ExceptionCallback() {
                    @Override
                    public void onException() {
                    }
                })
                .onFailure(new FailureCallback() {
                    @Override
                    public void onFailure(int code, String errorMsg) {
                    }
                })
                .build()
                .execute();
    }

    /**
     * 根据人数重新计算头像区域的大小
     */
    private void layoutCallViews() {
        // All nine frames are resized, whether shown or not. Two to four participants get tiles
        // half the screen width, and any other count gets a third. On a 1080-pixel-wide screen,
        // three people get 540-pixel tiles and five get 360-pixel tiles.
        int avatarsize;
        if (friendsList.size() == 2 || friendsList.size() == 3 || friendsList.size() == 4)
            avatarsize = LanguageUtil.screenWidth(this) / 2;
        else
            avatarsize = LanguageUtil.screenWidth(this) / 3;
        for (int i = 0; i < headImages.size(); i++) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) frameLayouts.get(i).getLayoutParams();
            params.width = avatarsize;
            params.height = avatarsize;
            frameLayouts.get(i).setLayoutParams(params);
        }
    }

    private void showFriendViews() {
        // Fills slots in list order, except that with three or four people slot 2 is skipped and
        // the third person goes to slot 3. Only the first nine people get a slot. With fewer than
        // two people nothing is bound, so joinChannel is not reached from here.
        if (friendsList.size() == 2) {
            bindFriendView(0, friendsList.get(0));
            bindFriendView(1, friendsList.get(1));
        } else if (friendsList.size() == 3) {
            bindFriendView(0, friendsList.get(0));
            bindFriendView(1, friendsList.get(1));
            bindFriendView(3, friendsList.get(2));
        } else if (friendsList.size() == 4) {
            bindFriendView(0, friendsList.get(0));
            bindFriendView(1, friendsList.get(1));
            bindFriendView(3, friendsList.get(2));
            bindFriendView(4, friendsList.get(3));
        } else if (friendsList.size() == 5) {
            bindFriendView(0, friendsList.get(0));
            bindFriendView(1, friendsList.get(1));
            bindFriendView(2, friendsList.get(2));
            bindFriendView(3, friendsList.get(3));
            bindFriendView(4, friendsList.get(4));
        } else if (friendsList.size() == 6) {
            bindFriendView(0, friendsList.get(0));
            bindFriendView(1, friendsList.get(1));
            bindFriendView(2, friendsList.get(2));
            bindFriendView(3, friendsList.get(3));
            bindFriendView(4, friendsList.get(4));
            bindFriendView(5, friendsList.get(5));
        } else if (friendsList.size() == 7) {
            bindFriendView(0, friendsList.get(0));
            bindFriendView(1, friendsList.get(1));
            bindFriendView(2, friendsList.get(2));
            bindFriendView(3, friendsList.get(3));
            bindFriendView(4, friendsList.get(4));
            bindFriendView(5, friendsList.get(5));
            bindFriendView(6, friendsList.get(6));
        } else if (friendsList.size() == 8) {
            bindFriendView(0, friendsList.get(0));
            bindFriendView(1, friendsList.get(1));
            bindFriendView(2, friendsList.get(2));
            bindFriendView(3, friendsList.get(3));
            bindFriendView(4, friendsList.get(4));
            bindFriendView(5, friendsList.get(5));
            bindFriendView(6, friendsList.get(6));
            bindFriendView(7, friendsList.get(7));
        } else if (friendsList.size() >= 9) {
            bindFriendView(0, friendsList.get(0));
            bindFriendView(1, friendsList.get(1));
            bindFriendView(2, friendsList.get(2));
            bindFriendView(3, friendsList.get(3));
            bindFriendView(4, friendsList.get(4));
            bindFriendView(5, friendsList.get(5));
            bindFriendView(6, friendsList.get(6));
            bindFriendView(7, friendsList.get(7));
            bindFriendView(8, friendsList.get(8));
        }
    }

    /**
     * Shows the slot, tags it and sets the avatar and label. The avatar comes from a file in the
     * avatar directory named by the lower-cased EmpNo; when that file can't be decoded,
     * AvatarLoader loads it instead. The local user's slot skips the loading overlay, and binding
     * the local user into slot 0 joins the channel.
     */
    private void bindFriendView(int index, GroupVideoBean.FriendsListBean item) {
        frameLayouts.get(index).setVisibility(View.VISIBLE);
        // The tag links RTC uids back to slots: the volume, join and removal code compare it with
        // the uid written as a string.
        frameLayouts.get(index).setTag(item.getCallId());
        Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/"
                + item.getEmpNo()
                .toLowerCase());
        if (bitmap == null) {
            AvatarLoader.loadAvatar(item.getEmpNo()
                    , headImages.get(index), requestOptions, this);
        } else {
            Glide.with(this).load(bitmap).apply(requestOptions).into(headImages.get(index));
        }
        headImages.get(index).setVisibility(View.VISIBLE);
        if (item.getEmpNo().equals(CurrentUser.getEmpNo())) {
            loadingBgViews.get(index).setVisibility(View.GONE);
            loadingImages.get(index).setVisibility(View.GONE);
            callId = item.getCallId(); // 获取自己的相关信息
            if (index == 0)
                joinChannel();
        }
        // The label has the form "EmpName(EnName)", so an EmpName of "A" and an EnName of "B" give
        // "A(B)".
        nameBuffer.delete(0, nameBuffer.length());
        nameBuffer.append(item.getEmpName()).append("(").append(item.getEnName()).append(")");
        nameViews.get(index).setText(nameBuffer.toString());
    }

    public void joinChannel() {
        // Routes audio to the earpiece by default before joining, then joins roomId with callId as
        // the uid. An empty callId means the local user was not found among the participants, so a
        // toast is shown and the screen closes.
        rtcEngine.setDefaultAudioRoutetoSpeakerphone(false);
        if (!TextUtils.isEmpty(callId))
            rtcEngine.joinChannel("", roomId, "Extra Optional Data", Integer.parseInt(callId));
        else {
            ToastUtil.showToast(this, "数据异常，请重新进入群聊");
            finish();
        }
    }

    /**
     * Returns all nine slots to the unbound state: hidden, with the loading overlay showing and no
     * tag. showFriendViews can then bind the changed list from scratch. Callers afterwards hide
     * the overlay again for people whose isCalling flag is set, because this reset loses that
     * display state.
     */
    private void resetCallViews() {
        for (int i = 0; i < 9; i++) {
            frameLayouts.get(i).setVisibility(View.GONE);
            headImages.get(i).setVisibility(View.VISIBLE);
            audioStateImages.get(i).setVisibility(View.INVISIBLE);
            loadingBgViews.get(i).setVisibility(View.VISIBLE);
            loadingImages.get(i).setVisibility(View.VISIBLE);
            frameLayouts.get(i).setTag(null);
        }
    }

    /**
     * Sends the same text to each loaded member except the local user, who is matched by EmpNo
     * ignoring case. Each message goes through the static RTM client, addressed by the member's
     * callId, with offline messaging enabled; results are only logged.
     */
    private void sendRtmMessages(String msg) {
        for (GroupChatItemBean item : members)
            if (!item.getEmpNo().equalsIgnoreCase(CurrentUser.getEmpNo()) &&
                    !item.getEmpNo().equalsIgnoreCase(CurrentUser.getEmpNo())) {
                RtmMessage message = MsgHomeFragment.rtmClient.createMessage();
                message.setText(msg);
                SendMessageOptions options = new SendMessageOptions();
                options.enableOfflineMessaging = true;
                MsgHomeFragment.rtmClient.sendMessageToPeer(item.getCallId(), message,
                        options, new ResultCallback() {
                            @Override
                            public void onSuccess(Object responseInfo) {
                                Log.e("agoraSendMessageToPeer", "success");
                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {
                                Log.e("agoraSendMessageToPeer", errorInfo.toString());
                            }
                        });
            }
    }

    /**
     * Sends the invitation notice to the room chat, then adds SendDate to the JSON. The room chat
     * copy therefore lacks that field, while the local handling and the RTM copies carry it.
     * MoApplication.handleGroupCallMsg receives the JSON once for each members entry whose EmpNo
     * matches the current user. Exceptions are logged and swallowed.
     */
    private void sendInviteNotice(JSONObject json) {
        try {
            sendDate = DateUtil.now();
            SmackExt.sendMessage(groupChat, json.toString(), "16"
                    , moreMsg, null, null, null, sendDate,
                    jsonMsg.toString());
            json.put("SendDate", sendDate);
            for (GroupChatItemBean rtm : members) {
                if (rtm.getEmpNo().equalsIgnoreCase(CurrentUser.getEmpNo())) {
                    MoApplication.handleGroupCallMsg(json.toString());
                }
            }
            sendRtmMessages(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleVolumeInfo(IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        // Each volume callback pushes the 600ms timeout back. Each callback also clears the
        // indicators before lighting the current speakers, and the timeout clears them when the
        // callbacks stop.
        volumeHandler.removeMessages(200);
        volumeHandler.sendEmptyMessageDelayed(200, 600);
        clearSpeakingIndicators();
        // An empty report still clears the icons and rearms the timeout above.
        if (speakers == null || speakers.length == 0) {
            return;
        }
        // Only volumes above 15 light an icon. In these reports uid 0 stands for the local user,
        // whose slot is found through callId; remote speakers are found by comparing slot tags
        // with their uid. For example, reports {uid 0, volume 40} and {uid 1234, volume 10} light
        // only the local slot.
        for (IRtcEngineEventHandler.AudioVolumeInfo one : speakers) {
            if (one.volume > 15) {
                if ("0".equals("" + one.uid)) {
                    for (int i = 0; i < frameLayouts.size(); i++)
                        if (frameLayouts.get(i).getTag() != null)
                            if (frameLayouts.get(i).getTag().equals(callId)) {
                                //代表自己在说话
                                audioStateImages.get(i).setVisibility(View.VISIBLE);
                                break;
                            }
                } else {
                    for (int i = 0; i < frameLayouts.size(); i++)
                        if (frameLayouts.get(i).getTag() != null)
                            if (frameLayouts.get(i).getTag().equals("" + one.uid)) {
                                //正在说话
                                audioStateImages.get(i).setVisibility(View.VISIBLE);
                                break;
                            }
                }
            }
        }
    }

    /**
     * Hides the icon only in slots that have a tag, that is, slots bound to a participant.
     */
    private void clearSpeakingIndicators() {
        for (int i = 0; i < frameLayouts.size(); i++)
            if (frameLayouts.get(i).getTag() != null)
                audioStateImages.get(i).setVisibility(View.INVISIBLE);
    }

    /**
     * Drops the first participant whose callId equals the departed uid. When fewer than two people
     * remain, the call ends for everyone: a CallType 5 notice goes to the room chat and over RTM,
     * the same JSON is stored and posted on EventBus, status "1" is reported, and the screen
     * closes. Otherwise the slots are rebuilt; with four people and one leaving, three remain and
     * get half-width tiles.
     */
    private void removeUser(int uid) {
        for (int i = 0; i < friendsList.size(); i++)
            if (friendsList.get(i).getCallId().equals("" + uid)) {
                friendsList.remove(i);
                break;
            }
        // 只剩自己时结束通话
        if (friendsList.size() < 2) {
            try {
                JSONObject json = new JSONObject();
                json.put("CallType", "5");
                json.put("RoomJid", roomJid);
                json.put("RoomId", roomId);
                sendDate = DateUtil.now();
                json.put("SendDate", sendDate);
                // When groupChat is null it is looked up from the stored call message. If there is
                // no stored message, nothing is sent, but the record is still stored and the
                // screen still closes. When groupChat exists but the stored message is gone, the
                // screen closes at once without storing a record or reporting.
                if (groupChat == null) {
                    if (!TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId))) {
                        GroupVideoBean callMsg = JSON.parseObject(MoApplication.getGroupCallMsg(roomId)
                                , GroupVideoBean.class);
                        roomJid = callMsg.getRoomJid();
                        groupChat = CardManager.getInstance().getRoomChat(roomJid);
                        SmackExt.sendMessage(groupChat, json.toString(), "16", moreMsg, null, null, null, sendDate, jsonMsg.toString());
                        sendRtmMessages(json.toString());
                    }
                } else {
                    if (!TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId)))
                        SmackExt.sendMessage(groupChat, json.toString(), "16", moreMsg, null, null, null, sendDate, jsonMsg.toString());
                    else {
                        finish();
                        return;
                    }
                    sendRtmMessages(json.toString());
                }
                // The stored record mirrors the notice. Sender names come from the local user's
                // participant entry, the friend username is the room part of roomJid, and the
                // content is the notice JSON including its SendDate.
                ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_CALL_STATE.value(),
                        true);
                // 显示聊天发送人界面名
                for (GroupVideoBean.FriendsListBean item : friendsList)
                    if (item.getCallId().equals(callId)) {
                        chatMessage.setFriendNickname(item.getEmpName());
                        chatMessage.setMeNickname(item.getEmpName());
                        chatMessage.setMeUsername(item.getEmpNo().toLowerCase());
                        break;
                    }
                // 防止roomJid为“”时数组长度为0，数组越界
                if (!TextUtils.isEmpty(roomJid)) {
                    String[] jids = roomJid.split("@");
                    if (jids.length != 0)
                        chatMessage.setFriendUsername(jids[0]);
                }
                chatMessage.setmSendTime(sendDate);
                chatMessage.setDatetime(DateUtil.formatDatetime(sendDate));
                chatMessage.setMoreMsg(moreMsg);
                chatMessage.setJsonMsg(jsonMsg.toString());
                chatMessage.setMulti(true);
                chatMessage.setContent(json.toString());
                chatMessage.setSendOk(true);
                chatMessage.setMsgStatus("2");
                MessageDatabase.getInstance().getDao().insert(chatMessage);
                EventBus.getDefault().post(chatMessage);
            } catch (JSONException | SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
            reportCallStatus("1");
            inCall = false;// 防止onLeaveChannel中再次发送取消消息
            finish();
        } else {
            // More than one person remains, so the slots are rebuilt, and people already connected
            // lose the loading overlay again.
            resetCallViews();
            layoutCallViews();
            showFriendViews();
            for (int i = 0; i < frameLayouts.size(); i++)
                if (frameLayouts.get(i).getVisibility() != View.GONE) {
                    for (GroupVideoBean.FriendsListBean friend : friendsList)
                        if (frameLayouts.get(i).getTag().equals(friend.getCallId())) {
                            if (friend.isCalling()) {
                                loadingBgViews.get(i).setVisibility(View.GONE);
                                loadingImages.get(i).setVisibility(View.GONE);
                            }
                            break;
                        }
                }
        }
    }

    private void reportCallStatus(String type) {
        // Posts a call log entry for this room with fixed SingleOrGroup, StartOrEnd and
        // VoiceOrVideo values and the given CallStatus. removeUser passes "1", and the end path in
        // onLeaveChannel passes "4". Success, exception and failure are only logged.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-Voice-addVoiceVideoLog");
        params.put("EmpNo", CurrentUser.getEmpNo());
        params.put("CallObj", roomId);
        params.put("SingleOrGroup", "2");
        params.put("StartOrEnd", "2");
        params.put("VoiceOrVideo", "1");
        params.put("CallStatus", type);
        NetworkClient.getInstance()
                .params(params)
                .apiKey("ffff-1641374751551-10195227226-5423")
                .showLoading(true)
                .onSuccess(new NetSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            LogUtil.log("Voice-addVoiceVideoLog", "success：" + CryptoUtil.decrypt(response));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onException(new ExceptionCallback() {
                    @Override
                    public void onException() {
                        LogUtil.log("Voice-addVoiceVideoLog", "failure");
                    }
                })
                .onFailure(new FailureCallback() {
                    @Override
                    public void onFailure(int code, String errorMsg) {
                        LogUtil.log("Voice-addVoiceVideoLog", "error：" + errorMsg);
                    }
                })
                .build()
                .execute();
    }


    @Override
    public void onClick(View v) {
        // Dispatches the six buttons by view id.
        int id = v.getId();
        if (id == R.id.iv_shouqi) {
            // 最小化为悬浮窗，需要悬浮窗权限
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without the overlay permission, the system settings page for it opens and
                // minimized stays false, so the user must tap again after granting. Below API 23
                // no permission is needed.
                if (Settings.canDrawOverlays(this)) {
                    minimized = true;
                    minimizeCall();
                } else {
                    startActivity(new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                }
            } else {
                minimized = true;
                minimizeCall();
            }
        } else if (id == R.id.tv_add_friend) {
            // 邀请更多成员
            Intent intent = new Intent(this, OptManyPeopleActivity.class);
            // members is an ArrayList, which is Serializable, so the cast lets it travel as an
            // intent extra.
            intent.putExtra("pList", (Serializable) members);
            intent.putExtra("RoomId", roomId);
            startActivity(intent);
        } else if (id == R.id.iv_answer) { // 接听
            // A pending invitation is accepted when both RTM fields are set, and the result is
            // only logged. joinChannel runs right after, without waiting for that result.
            if (MsgHomeFragment.rtmCallManager != null && MsgHomeFragment.remoteInvitation != null)
                MsgHomeFragment.rtmCallManager.acceptRemoteInvitation(MsgHomeFragment.remoteInvitation, new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        Log.e(logTag, String.format("User:%s接受%s呼叫邀请成功",
                                callId, roomId));
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Log.e(logTag, String.format("User:%s接受%s呼叫邀请!%s",
                                callId, roomId, errorInfo.toString()));
                    }
                });
            joinChannel();
        } else if (id == R.id.iv_hang_up) {// 挂断或拒绝
            // Refuses a pending invitation, logging the result only, and closes the screen. finish
            // leaves the channel, which leads to onLeaveChannel, where the end or leave notices
            // are built.
            sendDate = DateUtil.now();
            if (MsgHomeFragment.rtmCallManager != null && MsgHomeFragment.remoteInvitation != null)
                MsgHomeFragment.rtmCallManager.refuseRemoteInvitation(MsgHomeFragment.remoteInvitation,
                        new ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                Log.e(logTag, String.format("User:%s拒绝%s呼叫邀请成功",
                                        callId, roomId));
                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {
                                Log.e(logTag, String.format("User:%s拒绝%s呼叫邀请!%s",
                                        callId, roomId, errorInfo.toString()));
                            }
                        });
            finish();
        } else if (id == R.id.iv_mute) {
            if (muteButton.isSelected()) { //是否禁MIC
                muteButton.setSelected(false);
                muteButton.setImageResource(R.mipmap.mute_close);
            } else {
                muteButton.setSelected(true);
                muteButton.setImageResource(R.mipmap.mute_open);
            }
            // The selected state doubles as the muted flag: selected means the local audio stream
            // is muted.
            rtcEngine.muteLocalAudioStream(muteButton.isSelected());// 关闭/打开MIC
        } else if (id == R.id.iv_speack) {//扬声器
            // Selected means the speakerphone is on; joinChannel made the earpiece the default
            // route.
            if (rtcEngine == null) return;
            if (speakerButton.isSelected()) {
                speakerButton.setSelected(false);
                speakerButton.setImageResource(R.mipmap.speaker_close);
            } else {
                speakerButton.setSelected(true);
                speakerButton.setImageResource(R.mipmap.speaker_open);
            }
            rtcEngine.setEnableSpeakerphone(speakerButton.isSelected());//关闭/打开扬声器
        }
    }

    /**
     * 选人界面选完成员后，邀请新成员加入通话
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOptManyPeopleListener(List<ContactEntityAddress> pContactEntityAddressList) {
        // Acts on a contact selection only when MultiChatFragment.actionCode is "continueCode",
        // and resets it at once so the same code can't start a second invitation round. The
        // current participants come from the stored call message for roomId. If that message is
        // missing, reading its list throws, and the catch below ends the round.
        if (MultiChatFragment.actionCode.equals("continueCode")) {
            MultiChatFragment.actionCode = "";
            JSONObject json = new JSONObject();
            try {
                List<GroupVideoBean.FriendsListBean> list = JSON.parseObject(MoApplication
                        .getGroupCallMsg(roomId), GroupVideoBean.class).getFriendsList();
                // 去掉已在通话中的成员
                for (int i = 0; i < pContactEntityAddressList.size(); i++) {
                    // Selected contacts already in the call are removed from the event's own list,
                    // matched by EmpNo ignoring case.
                    for (int t = 0; t < list.size(); t++) {
                        if (pContactEntityAddressList.get(i).getEmpNo().equalsIgnoreCase(list.get(t).getEmpNo())) {
                            // Stepping i back after a removal keeps the next contact, which has
                            // shifted into index i, from being skipped. For example, removing
                            // index 1 of [a, b, c] moves c to index 1.
                            pContactEntityAddressList.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                // friendsJson is replaced here. onLeaveChannel builds its own list when the local
                // user leaves alone.
                friendsJson = new JSONArray();
                for (ContactEntityAddress item : pContactEntityAddressList) {
                    JSONObject jo = new JSONObject();

                    try {
                        jo.put("CallId", item.getCallId());
                        jo.put("EmpNo", item.getEmpNo());
                        jo.put("EmpName", item.getEmpName());
                        jo.put("EnName", item.getEnName());
                        jo.put("ChineseName", item.getChineseName());
                        friendsJson.put(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The CallType 13 notice lists only the newly invited people;
                // onReceiveChatMessageEvent handles this type by appending the listed people.
                json.put("CallType", "13");
                json.put("FriendsList", friendsJson);
                json.put("RoomId", roomId);
                json.put("RoomJid", roomJid);
                // The success flag is an array so the callbacks can set it. The first successful
                // invitation sends the group notice once, on the main thread.
                final boolean[] isSendRTMInvitationSuccess = {false};
                // Each remaining contact gets its own RTM call invitation on channel roomId,
                // carrying the notice JSON.
                for (int i = 0; i < pContactEntityAddressList.size(); i++) {
                    String imId = pContactEntityAddressList.get(i).getCallId();

                    LocalInvitation localInvitation = MsgHomeFragment.rtmCallManager.createLocalInvitation(imId);
                    localInvitation.setContent(json.toString());
                    localInvitation.setChannelId(roomId);

                    int finalI = i;
                    MsgHomeFragment.rtmCallManager.sendLocalInvitation(localInvitation, new ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            Log.e("callFriendAgora", String.format("User: %s发送呼叫邀请成功", imId));
                            // The flag is checked and set inside runOnUiThread, so all checks
                            // happen on the main thread one after another. Even when several
                            // invitations succeed, the group notice is sent only once.
                            runOnUiThread(() -> {
                                if (!isSendRTMInvitationSuccess[0]) {
                                    isSendRTMInvitationSuccess[0] = true;
                                    sendInviteNotice(json);
                                }
                            });
                            // Each invitee whose invitation succeeded also gets a direct chat
                            // text, addressed to the lower-cased EmpNo at the chat domain. This
                            // runs inside the success callback.
                            try {
                                Chat chat = CardManager.getInstance()
                                        .getSingleChat(pContactEntityAddressList.get(finalI)
                                                .getEmpNo().toLowerCase()
                                                + "@" + CardManager.getDomain());
                                sendDate = DateUtil.now();
                                SmackExt.sendMessageText(chat, "群语音通话", "12", moreMsg, null,
                                        null, null, sendDate, jsonMsg.toString());
                            } catch (SmackException.NotConnectedException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            Log.e("callFriendAgora", String.format("User: %s 发送呼叫邀请!%s", imId, errorInfo.toString()));
                        }
                    });
                    // The local record is written once, on the last contact. The group notice is
                    // sent by the first successful invitation. With an empty selection the loop
                    // never runs and nothing is written.
                    if (pContactEntityAddressList.size() - 1 == i) {
                        // The record is written right after the last invitation is handed to RTM,
                        // before any result is known. It is a CALL_STATE record for this room with
                        // CallType 13, so posting it lets onReceiveChatMessageEvent here add the
                        // new people to the local slots.
                        sendDate = DateUtil.now();
                        ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_CALL_STATE.value(),
                                true);
                        // 显示聊天发送人界面名
                        for (GroupVideoBean.FriendsListBean item : friendsList)
                            if (item.getCallId().equals(callId)) {
                                chatMessage.setFriendNickname(item.getEmpName());
                                chatMessage.setMeNickname(item.getEmpName());
                                chatMessage.setMeUsername(item.getEmpNo().toLowerCase());
                                break;
                            }
                        if (!TextUtils.isEmpty(roomJid)) {
                            String[] jids = roomJid.split("@");
                            if (jids.length != 0)
                                chatMessage.setFriendUsername(jids[0]);
                        }
                        chatMessage.setmSendTime(sendDate);
                        chatMessage.setDatetime(DateUtil.formatDatetime(sendDate));
                        chatMessage.setMoreMsg(moreMsg);
                        chatMessage.setJsonMsg(jsonMsg.toString());
                        chatMessage.setMulti(true);
                        chatMessage.setContent(json.toString());
                        chatMessage.setSendOk(true);
                        chatMessage.setMsgStatus("2");
                        MessageDatabase.getInstance().getDao().insert(chatMessage);
                        EventBus.getDefault().post(chatMessage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMessageEvent(ChatMessage chatMessage) {
        // Accepts only multi-user CALL_STATE records with content, for this room, by matching the
        // part of roomJid before "@" against the friend username. CallTypes 9 and 13 append the
        // listed people, CallType 11 removes them by EmpNo, and other types are ignored. Records
        // this screen posts itself also arrive here.
        if (roomJid.split("@")[0].equals(chatMessage.getFriendUsername()) && chatMessage.isMulti()
                && chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_CALL_STATE.value()
                && !TextUtils.isEmpty(chatMessage.getContent())) {
            GroupVideoBean callMsg = JSON.parseObject(chatMessage.getContent()
                    , GroupVideoBean.class);
            if ("9".equals(callMsg.getCallType()) || "13".equals(callMsg.getCallType())) {
                // 有新成员被邀请
                if (callMsg.getFriendsList() != null && callMsg.getFriendsList().size() != 0) {
                    // The listed people are appended without checking for entries already present.
                    // The slots are then rebuilt, and the overlay is hidden again for everyone
                    // already connected.
                    friendsList.addAll(callMsg.getFriendsList());
                    resetCallViews();
                    layoutCallViews();
                    showFriendViews();
                    for (int i = 0; i < frameLayouts.size(); i++)
                        if (frameLayouts.get(i).getVisibility() != View.GONE) {
                            for (GroupVideoBean.FriendsListBean item : friendsList)
                                if (frameLayouts.get(i).getTag().equals(item.getCallId())) {
                                    if (item.isCalling()) {
                                        loadingBgViews.get(i).setVisibility(View.GONE);
                                        loadingImages.get(i).setVisibility(View.GONE);
                                    }
                                    break;
                                }
                        }
                }
            } else {
                if ("11".equals(callMsg.getCallType())) {  // 有成员退出
                    if (callMsg.getFriendsList() != null && callMsg.getFriendsList().size() != 0)
                        for (GroupVideoBean.FriendsListBean item_ : callMsg.getFriendsList())
                            for (int t = 0; t < friendsList.size(); t++)
                                if (item_.getEmpNo().equals(friendsList.get(t).getEmpNo())) {
                                    // For each listed person, only the first entry with a matching
                                    // EmpNo is removed, and the slots are rebuilt after each
                                    // removal.
                                    friendsList.remove(t);
                                    resetCallViews();
                                    layoutCallViews();
                                    showFriendViews();
                                    for (int i = 0; i < frameLayouts.size(); i++)
                                        if (frameLayouts.get(i).getVisibility() != View.GONE) {
                                            for (GroupVideoBean.FriendsListBean item : friendsList)
                                                if (frameLayouts.get(i).getTag().equals(item.getCallId())) {
                                                    if (item.isCalling()) {
                                                        loadingBgViews.get(i).setVisibility(View.GONE);
                                                        loadingImages.get(i).setVisibility(View.GONE);
                                                    }
                                                    break;
                                                }
                                        }
                                    break;
                                }
                }
            }
        }
    }

    // RTC通话事件回调
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        /**
         * 自己成功加入频道
         */
        @SuppressLint("DefaultLocale")
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // can't access view in sub thread
            Log.e(logTag, String.format("用户%d已进入%s房间，用时%sms", uid, channel, elapsed));
            // Clearing the static pending invitation means initCalled on a later screen finds
            // none. View changes go through runOnUiThread.
            rtcEngine.muteLocalVideoStream(true);// 不发送本地视频
            MsgHomeFragment.pendingCallData = null;
            MsgHomeFragment.remoteInvitation = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAnswerControls();// 显示通话中的操作按钮
                    // Marks the local participant as connected, so rebuilt slots treat it as such.
                    for (GroupVideoBean.FriendsListBean item : friendsList)
                        if (item.getCallId().equals(String.valueOf(uid))) {
                            item.setCalling(true);
                            break;
                        }
                }
            });

        }

        /**
         * 远端用户加入频道
         *
         * @param elapsed 从自己加入频道到该回调触发的时间(毫秒)
         */
        @Override
        public void onUserJoined(int uid, int elapsed) {
            // can't access view in sub thread
            Log.e(logTag, String.format("远端用户%d已进入房间，用时%sms", uid, elapsed));
            // onUserJoinedView handles the join on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onUserJoinedView(uid);
                }
            });

        }

        /**
         * 说话者的音频音量回调
         */
        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            // can't access view in sub thread
            runOnUiThread(() -> handleVolumeInfo(speakers));
        }

        /**
         * 有人离开时收到回调
         *
         * @param uid    离开用户ID
         * @param reason 离开原因
         */
        @Override
        public void onUserOffline(final int uid, int reason) {
            // can't access view in sub thread
            Log.e(logTag, String.format("用户%d已离开", uid));
            // Removal runs on the main thread, because it rebuilds the slots and may end the call.
            runOnUiThread(() -> removeUser(uid));
        }


        /**
         * 自己离开频道，返回本次通话时长和频道内人数
         */
        @SuppressLint("DefaultLocale")
        @Override
        public void onLeaveChannel(RtcStats stats) {
            // Connected people are counted as visible slots whose loading image is hidden, which
            // includes the local slot. Zero or one connected, or exactly two with at most two
            // participants, ends the call for everyone with CallType 5. Otherwise only the local
            // user's departure is announced, with CallType 11. For example, two participants with
            // two connected end the call, while four participants with two connected give the
            // leave notice.
            int time = stats.totalDuration;// 本次通话时长
            int aliveUserNum = stats.users; // 频道内有多少人
            Log.e(logTag, String.format("本次通话时长：%ds，当前房间内剩余人数：%d人", time, aliveUserNum - 1));// 不含自己

            if (inCall) {
                int idledOfflineCount = 0;// 统计已接通的人数
                for (int i = 0; i < frameLayouts.size(); i++) {
                    FrameLayout frameLayout = frameLayouts.get(i);
                    ImageView loadingIamge = loadingImages.get(i);
                    if (frameLayout.getVisibility() == View.VISIBLE && loadingIamge.getVisibility() == View.GONE) {
                        idledOfflineCount++;
                    }
                }
                // The condition holds when the count is below two, or when it is exactly two and
                // there are at most two participants.
                if (idledOfflineCount <= 2 && (friendsList.size() <= 2 || idledOfflineCount != 2)) {
                    // 通话结束，通知所有人
                    try {
                        JSONObject json = new JSONObject();
                        json.put("CallType", "5");
                        json.put("RoomJid", roomJid);
                        json.put("RoomId", roomId);
                        sendDate = DateUtil.now();
                        json.put("SendDate", sendDate);
                        // Same lookup and send rules as removeUser: a missing groupChat is fetched
                        // from the stored call message. An existing groupChat without a stored
                        // message closes the screen before anything is stored.
                        if (groupChat == null) {
                            if (!TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId))) {
                                GroupVideoBean callMsg = JSON.parseObject(MoApplication.getGroupCallMsg(roomId)
                                        , GroupVideoBean.class);
                                roomJid = callMsg.getRoomJid();
                                groupChat = CardManager.getInstance().getRoomChat(roomJid);
                                SmackExt.sendMessage(groupChat, json.toString(), "16"
                                        , moreMsg, null, null, null, sendDate,
                                        jsonMsg.toString());
                                sendRtmMessages(json.toString());
                            }
                        } else {
                            if (!TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId)))
                                SmackExt.sendMessage(groupChat, json.toString(), "16"
                                        , moreMsg, null, null, null, sendDate,
                                        jsonMsg.toString());
                            else {
                                finish();
                                return;
                            }
                            sendRtmMessages(json.toString());
                        }
                        ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_CALL_STATE.value(),
                                true);
                        // 显示聊天发送人界面名
                        for (GroupVideoBean.FriendsListBean item : friendsList)
                            if (item.getCallId().equals(callId)) {
                                chatMessage.setFriendNickname(item.getEmpName());
                                chatMessage.setMeNickname(item.getEmpName());
                                chatMessage.setMeUsername(item.getEmpNo().toLowerCase());
                                break;
                            }
                        // 防止roomJid为“”时数组长度为0，数组越界
                        if (!TextUtils.isEmpty(roomJid)) {
                            String[] jids = roomJid.split("@");
                            if (jids.length != 0)
                                chatMessage.setFriendUsername(jids[0]);
                        }
                        chatMessage.setmSendTime(sendDate);
                        chatMessage.setDatetime(DateUtil.formatDatetime(sendDate));
                        chatMessage.setMoreMsg(moreMsg);
                        chatMessage.setJsonMsg(jsonMsg.toString());
                        chatMessage.setMulti(true);
                        chatMessage.setContent(json.toString());
                        chatMessage.setSendOk(true);
                        chatMessage.setMsgStatus("2");
                        MessageDatabase.getInstance().getDao().insert(chatMessage);
                        EventBus.getDefault().post(chatMessage);
                        // Status "4" is reported only on this path, after the record is stored; a
                        // JSON or connection exception skips the report.
                        reportCallStatus("4");
                    } catch (JSONException | SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                    finish();
                } else {
                    // 自己退出，其他人继续通话
                    try {
                        // The leave notice lists only the local user's entry, matched by callId,
                        // so friendsJson is rebuilt here from that single entry.
                        friendsJson = new JSONArray();
                        for (GroupVideoBean.FriendsListBean item : friendsList)
                            if (item.getCallId().equals(callId)) {
                                JSONObject jo = new JSONObject();
                                jo.put("CallId", item.getCallId());
                                jo.put("EmpNo", item.getEmpNo());
                                jo.put("EmpName", item.getEmpName());
                                jo.put("EnName", item.getEnName());
                                jo.put("ChineseName", item.getChineseName());
                                friendsJson.put(jo);
                                break;
                            }
                        JSONObject json = new JSONObject();
                        json.put("CallType", "11");
                        json.put("RoomJid", roomJid);
                        json.put("RoomId", roomId);
                        json.put("FriendsList", friendsJson);
                        sendDate = DateUtil.now();
                        json.put("SendDate", sendDate);
                        if (groupChat == null) {
                            if (!TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId))) {
                                GroupVideoBean callMsg = JSON.parseObject(MoApplication.getGroupCallMsg(roomId)
                                        , GroupVideoBean.class);
                                roomJid = callMsg.getRoomJid();
                                groupChat = CardManager.getInstance().getRoomChat(roomJid);
                                SmackExt.sendMessage(groupChat, json.toString(), "16"
                                        , moreMsg, null, null, null, sendDate,
                                        jsonMsg.toString());
                                sendRtmMessages(json.toString());
                            }
                        } else if (!TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId))) {
                            SmackExt.sendMessage(groupChat, json.toString(), "16"
                                    , moreMsg, null, null, null, sendDate,
                                    jsonMsg.toString());
                            sendRtmMessages(json.toString());
                        }
                        ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_CALL_STATE.value(),
                                true);
                        // 显示聊天发送人界面名
                        for (GroupVideoBean.FriendsListBean item : friendsList)
                            if (item.getCallId().equals(callId)) {
                                chatMessage.setFriendNickname(item.getEmpName());
                                chatMessage.setMeNickname(item.getEmpName());
                                chatMessage.setMeUsername(item.getEmpNo().toLowerCase());
                                break;
                            }
                        // 防止roomJid为“”时数组长度为0，数组越界
                        if (!TextUtils.isEmpty(roomJid)) {
                            String[] jids = roomJid.split("@");
                            if (jids.length != 0)
                                chatMessage.setFriendUsername(jids[0]);
                        }
                        chatMessage.setmSendTime(sendDate);
                        chatMessage.setDatetime(DateUtil.formatDatetime(sendDate));
                        chatMessage.setMoreMsg(moreMsg);
                        chatMessage.setJsonMsg(jsonMsg.toString());
                        chatMessage.setMulti(true);
                        chatMessage.setContent(json.toString());
                        chatMessage.setSendOk(true);
                        chatMessage.setMsgStatus("2");
                        MessageDatabase.getInstance().getDao().insert(chatMessage);
                        EventBus.getDefault().post(chatMessage);
                    } catch (JSONException | SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /***
     * 进入通话后，隐藏接听布局，显示通话中的操作按钮
     */
    private void showAnswerControls() {
        // Runs once the local user is in the channel; the add-member button only responds to taps
        // from here on.
        answerLayout.setVisibility(View.GONE);// 隐藏接听布局
        minimizeButton.setVisibility(View.VISIBLE);// 最小化按钮
        muteView.setVisibility(View.VISIBLE);
        muteLayout.setVisibility(View.VISIBLE);// 禁麦
        speakLayout.setVisibility(View.VISIBLE);// 扬声器
        answerView.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_add_friend).setOnClickListener(this);
    }


    /**
     * The first remote join starts the call timer and swaps the waiting text for the duration. The
     * joining user's slot loses its loading overlay, and their entry is marked as calling. Later
     * rebuilds then keep that overlay hidden, which the connected count in onLeaveChannel relies
     * on.
     */
    private void onUserJoinedView(int uid) {
        // 只有第一个加入的人员，进行计时
        if (!timerStarted) {
            timerStarted = true;
            msgView.setVisibility(View.GONE);// 隐藏等待提示语
            timeView.setVisibility(View.VISIBLE);// 显示通话时长
            startCallTimer();
        }
        for (int i = 0; i < frameLayouts.size(); i++)
            if (frameLayouts.get(i).getTag() != null)
                if (frameLayouts.get(i).getTag().equals(String.valueOf(uid))) {
                    loadingBgViews.get(i).setVisibility(View.GONE);
                    loadingImages.get(i).setVisibility(View.GONE);
                    break;
                }
        for (GroupVideoBean.FriendsListBean item : friendsList)
            if (item.getCallId().equals(String.valueOf(uid))) {
                item.setCalling(true);
                break;
            }
    }


    /***
     * 通话计时器，每秒刷新一次界面上的通话时长
     */
    private void startCallTimer() {
        // The counters live in one-element arrays so the TimerTask can change them. Seconds start
        // at -1 and the first tick runs at once, so the first display is 00:00. Tick n shows n - 1
        // seconds, so tick 61 shows 01:00. Minutes do not wrap, so past 99 minutes the minute
        // field grows to three digits.
        final int[] min = {0};
        final int[] sec = {-1};
        callTimer = new Timer();
        TimerTask task = new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (sec[0] == 59) {
                    sec[0] = 0;
                    min[0]++;
                } else
                    sec[0]++;
                String minStr = min[0] < 10 ? "0" + min[0] : "" + min[0];
                String secStr = sec[0] < 10 ? "0" + sec[0] : "" + sec[0];
                // UI更新需在主线程
                runOnUiThread(
                        () -> {
                            timeBuffer.delete(0, timeBuffer.length()); // 生成 minStr:secStr
                            timeBuffer.append(minStr).append(":").append(secStr);
                            timeView.setText(timeBuffer.toString());
                            // The same text is also handed to MoApplication.setWaitingText each
                            // second.
                            MoApplication.setWaitingText(timeBuffer.toString());
                            if (minimized) // 最小化后同步刷新悬浮窗
                                minimizeCall();
                        });
            }
        };
        // The first tick runs at once and then one runs every 1000 ms on the Timer's thread. The
        // task only counts and posts the text update to the main thread.
        callTimer.schedule(task, 0, 1000);
    }

    /**
     * When ConnectService is running, a broadcast asks it to show the floating window, the task
     * moves to the background and the call type is recorded. When the service is not running, it
     * is only started and the screen stays in front; while minimized is set, the next timer tick
     * calls this method again.
     */
    private void minimizeCall() {
        if (ConnectService.running) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ConnectService.actionShowFloating));
            this.moveTaskToBack(true);
            ConnectService.currentCallType = "GroupAudio";
        } else {
            startService(new Intent(this, ConnectService.class));
        }
    }

    /**
     * Asks a running ConnectService to dismiss the floating window; nothing is sent when it isn't
     * running.
     */
    private void notifyServiceHidden() {
        if (ConnectService.running) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ConnectService.actionDismissFloating));
        }
    }

    /**
     * Tears down the call: hides the floating window, stops the timer, leaves the channel and
     * drops the engine, clears the call fields shared through MsgHomeFragment, and unregisters
     * from EventBus. Leaving the channel is what triggers onLeaveChannel. Because the engine is
     * nulled, a second finish skips leaveChannel.
     */
    @Override
    public void finish() {
        super.finish();
        notifyServiceHidden();  // 通知服务隐藏悬浮窗
        if (callTimer != null) callTimer.cancel();
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine = null;
            MsgHomeFragment.pendingCallData = null;
            MsgHomeFragment.remoteInvitation = null;
            MsgHomeFragment.callActivity = null;
            Log.e(logTag, "mRtcEngine已销毁");
        } else {
            MsgHomeFragment.pendingCallData = null;
            MsgHomeFragment.remoteInvitation = null;
            MsgHomeFragment.callActivity = null;
        }
        // EventBus only logs a warning for a subscriber that is not registered, so a second finish
        // does not throw here.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (callTimer != null) callTimer.cancel();
        // Releases the engine instance created in initRtcEngine; finish has already left the
        // channel by this point.
        RtcEngine.destroy();
    }

    /**
     * Returning to the screen stops the timer ticks from calling minimizeCall.
     */
    @Override
    protected void onResume() {
        super.onResume();
        minimized = false;  // 标识：界面处于可见状态
    }
}
