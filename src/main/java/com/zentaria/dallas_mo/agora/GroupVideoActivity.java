/*
 * Runs a group video call of up to nine tiles on the Agora RTC engine, with Agora RTM for
 * invitations and peer notices and XMPP group chat for call-state messages. onCreate asks for
 * microphone and camera permission and then creates the engine. The caller or called path reads
 * the roster into friendsList, sizes the tiles and binds each member, and binding the local user
 * in the first slot joins the channel. Engine callbacks are posted to the UI thread, where they
 * update tiles, the call timer and the speaking icons. Roster changes from the engine, from picked
 * contacts and from EventBus chat records redraw the tiles, and when fewer than two members remain
 * the call ends with a notice, a local record and a status report.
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
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.xmpp.CardManager;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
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
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.MsgHomeFragment;
import com.zentaria.dallas_mo.message.MultiChatFragment;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupChatBean2;
import com.zentaria.dallas_mo.message.bean.GroupChatFItemBean;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.service.ConnectService;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.SendMessageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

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
 * The tiles live in seven parallel lists, each indexed 0 to 8 for the same tile. A tile's
 * FrameLayout tag holds the call id string of the member shown there, and a null tag marks an
 * empty tile, so every lookup by uid compares against these tags.
 */
public class GroupVideoActivity extends AppCompatActivity implements View.OnClickListener {
    private String logTag = "GroupVideoAgora";
    /**
     * Both buffers are reused: each use clears them first and then builds a tile label or the
     * "mm:ss" timer text.
     */
    private StringBuffer nameBuffer, timeBuffer;
    /**
     * Set on the first remote join, so the timer starts once however many members join afterwards.
     */
    private boolean timerStarted;
    /**
     * roomId is the RTC channel name, the RTM invitation channel and the key for
     * MoApplication.getGroupCallMsg. sendDate is overwritten before each outgoing message.
     */
    private String roomId = "", sendDate;
    /**
     * The group room address. Its part before "@" identifies this room in local chat records and
     * in onReceiveChatMessageEvent.
     */
    private String roomJid = "";
    private Timer callTimer;
    private ImageView answerButton, cameraOpenButton,
            muteButton, speakerButton, collapseButton, switchCameraButton;
    private TextView msgText, timeText;
    private View muteView, answerView;
    /**
     * This can still be null when no roster bean was parsed, so the exit paths reload it from the
     * stored group call message before they send.
     */
    private MultiUserChat roomChat;
    private RtcEngine rtcEngine;
    /**
     * The participants in display order. Its size picks the tile size and slot pattern, and each
     * entry's calling and openCamera flags let the tiles be rebuilt after every roster change.
     */
    private List<GroupVideoBean.FriendsListBean> friendsList = new ArrayList<>();
    private List<FrameLayout> callingLayouts = new ArrayList<>();
    private List<ImageView> headViews = new ArrayList<>();
    private List<RelativeLayout> callingViewLayouts = new ArrayList<>();
    private List<ImageView> audioStateViews = new ArrayList<>();
    private List<TextView> nameViews = new ArrayList<>();
    private List<View> loadingBgViews = new ArrayList<>();
    private List<ImageView> loadingViews = new ArrayList<>();
    private LinearLayout answerLayout, muteLayout, speakLayout;

    /**
     * Filled by bindFriendView when it binds the current user's entry. joinChannel and the camera
     * toggle parse it as an int, so it must hold a numeric id before either runs.
     */
    private String selfCallId = "";

    /**
     * Set when the call is collapsed to the floating window and cleared in onResume. While it is
     * true, each timer tick calls minimizeCall again.
     */
    private boolean inBackground;

    /**
     * Rebuilt before each invite or leave notice, so it never carries entries from an earlier one.
     */
    private JSONArray invitedFriends = new JSONArray();
    /**
     * Built once in initViews and attached to every group-chat send and every local record.
     */
    private String moreMsg = "";
    private MoreValueBean moreValue = new MoreValueBean();
    /**
     * removeMember clears this before finish, so onLeaveChannel does not send a second exit notice
     * for the same call.
     */
    private boolean callActive = true;

    /**
     * Applies a centre crop and 1 px rounded corners to every avatar loaded into a tile.
     */
    private RequestOptions glideOptions = new RequestOptions()
            .transform(new CenterCrop(), new RoundedCorners(1));

    /**
     * Filled asynchronously by loadGroupMembers. It stays empty until the response arrives, so
     * peer fan-out and the add-people picker see no members before then.
     */
    private List<GroupChatItemBean> groupMembers = new ArrayList<>();

    /**
     * Index 0 is requested with code 22 and index 1 with code 23, and onRequestPermissionsResult
     * relies on that pairing.
     */
    public static final String[] requiredPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_group_video);
        ActivityHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.call_bg));
        // Publishes this screen in a static field so other code can reach the active call. finish
        // clears it.
        MsgHomeFragment.callActivity = this;
        nameBuffer = new StringBuffer();
        timeBuffer = new StringBuffer();
        timerStarted = false;
        inBackground = false;
        roomId = getIntent().getStringExtra("RoomId");
        initViews();
        // The && short-circuits. If audio is missing, its request is sent and the camera is not
        // checked yet; onRequestPermissionsResult continues the chain, so the engine starts only
        // after both are granted.
        if (requestPermissionIfNeeded(requiredPermissions[0], 22)
                && requestPermissionIfNeeded(requiredPermissions[1], 23)) {
            initRtcEngine();
        }
    }

    private void initViews() {
        // EventBus throws when the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Resources resources = getResources();
        // Looks up the nine tiles by composed ids such as "fl_calling1" to "fl_calling9". Tile n
        // goes to list index n-1, which keeps all seven lists aligned.
        for (int i = 1; i <= 9; i++) {
            FrameLayout callingLayout = findViewById(resources.getIdentifier("fl_calling" + i, "id", getPackageName()));
            callingLayouts.add(callingLayout);
            ImageView headView = findViewById(resources.getIdentifier("iv_call_head" + i, "id", getPackageName()));
            headViews.add(headView);
            RelativeLayout callingViewLayout = findViewById(resources.getIdentifier("rl_calling_view" + i, "id", getPackageName()));
            callingViewLayouts.add(callingViewLayout);
            ImageView audioStateView = findViewById(resources.getIdentifier("iv_audio_state" + i, "id", getPackageName()));
            audioStateViews.add(audioStateView);
            TextView nameView = findViewById(resources.getIdentifier("tv_call_name" + i, "id", getPackageName()));
            nameViews.add(nameView);
            View loadingBgView = findViewById(resources.getIdentifier("v_call_loading_bg" + i, "id", getPackageName()));
            loadingBgViews.add(loadingBgView);
            ImageView loadingView = findViewById(resources.getIdentifier("iv_call_loading" + i, "id", getPackageName()));
            loadingViews.add(loadingView);
        }
        msgText = findViewById(R.id.tv_msg);
        timeText = findViewById(R.id.tv_time);
        muteLayout = findViewById(R.id.ll_mute);
        muteView = findViewById(R.id.v_mute);
        answerLayout = findViewById(R.id.ll_answer);
        speakLayout = findViewById(R.id.ll_speack);
        answerButton = findViewById(R.id.iv_answer);
        answerView = findViewById(R.id.v_answer);
        answerButton.setOnClickListener(this);
        findViewById(R.id.iv_hang_up).setOnClickListener(this);
        muteButton = findViewById(R.id.iv_mute);
        muteButton.setSelected(false);
        speakerButton = findViewById(R.id.iv_speack);
        speakerButton.setSelected(false);
        collapseButton = findViewById(R.id.iv_shouqi);
        switchCameraButton = findViewById(R.id.iv_switch_camera);
        switchCameraButton.setSelected(false);
        cameraOpenButton = findViewById(R.id.iv_group_camera_open);
        cameraOpenButton.setSelected(true);
        collapseButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        // Falls back to a fixed company code literal when the current user has none.
        String companyId = TextUtils.isEmpty(CurrentUser.getCompanyCode()) ? "30567" : CurrentUser.getCompanyCode();
        // Produces "empNo,deptCode,companyId,app". For example, with emp E1, dept D2 and company
        // C3 it gives "E1,D2,C3,app".
        moreMsg = new StringBuilder().append(CurrentUser.getEmpNo()).append(",")
                .append(CurrentUser.getDeptCode()).append(",").append(companyId).append(",app").toString();
        moreValue.setEnname(CurrentUser.getEnglishName());

    }

    /**
     * Returns true only when the permission is already held. Otherwise it starts an asynchronous
     * request and returns false, and the answer arrives later in onRequestPermissionsResult under
     * the same request code.
     */
    public boolean requestPermissionIfNeeded(String permission, int requestCode) {
        boolean hasPermission = false;
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e(logTag, "checkSelfPermission " + permission + " " + requestCode);
            ActivityCompat.requestPermissions(this,
                    new String[]{permission}, requestCode);
        } else {
            hasPermission = true;
        }

        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 22 is the microphone. When it is granted, the camera is checked next and may
        // trigger code 23. A refusal closes the screen.
        if (requestCode == 22) {
            // The system can deliver an empty array when the request is interrupted; that is
            // treated as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestPermissionIfNeeded(requiredPermissions[1], 23)) {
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
     * Creates the engine with rtcEventHandler, so all engine events below flow through that
     * handler. It asks for volume reports every 500 ms with smoothing 5 and sets a 640x360, 15
     * fps, fixed-portrait encoder with bitrate 0, which the SDK treats as its standard bitrate.
     * Which side of the call is built depends on the "Y" extras; with neither extra, no tiles are
     * laid out. Any failure is rethrown and crashes the screen.
     */
    private void initRtcEngine() {
        try {
            rtcEngine = RtcEngine.create(getBaseContext(), MoApplication.appId, rtcEventHandler);
            rtcEngine.enableVideo();
            rtcEngine.enableAudioVolumeIndication(500, 5, false);//返回音量大小
            rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
            if ("Y".equals(getIntent().getStringExtra("initViewCaller"))) {
                initCallerView();
            } else if ("Y".equals(getIntent().getStringExtra("initViewCalled"))) {
                initCalledView();
            }
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error：" + Log.getStackTraceString(e));
        }
    }

    /**
     * The side that started the call. The roster comes from the FriendsList extra, and the channel
     * is joined from bindFriendView only when the current user lands in slot 0.
     */
    public void initCallerView() {
        loadGroupMembers(roomId);
        answerButton.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("FriendsList"))) {
            msgText.setVisibility(View.VISIBLE);
            GroupVideoBean bean = JSON.parseObject(getIntent().getStringExtra("FriendsList"), GroupVideoBean.class);
            // When parsing gives null, friendsList keeps its previous value, which is empty on a
            // fresh screen, and no tiles are bound.
            if (bean != null) {
                roomJid = bean.getRoomJid();
                roomChat = CardManager.getInstance().getMultiUserChat(roomJid);
                friendsList = bean.getFriendsList();
            }
            resizeCallingViews();
            layoutFriends();
        }
    }

    /**
     * The answering side. With a pending RTM invitation, the invitation's channel id becomes
     * roomId and its content supplies the roster, and the answer button later joins the channel.
     * Without an invitation but with a stored group call message, that message supplies everything
     * and the channel is joined right away.
     */
    public void initCalledView() {
        if (MsgHomeFragment.remoteInvitation != null) {
            answerView.setVisibility(View.VISIBLE);
            answerLayout.setVisibility(View.VISIBLE);
            roomId = MsgHomeFragment.remoteInvitation.getChannelId();
            loadGroupMembers(roomId);
            friendsList = JSON.parseObject(MsgHomeFragment.remoteInvitation.getContent(), GroupVideoBean.class).getFriendsList();
            if (!TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId))) {
                GroupVideoBean bean = JSON.parseObject(MoApplication.getGroupCallMsg(roomId), GroupVideoBean.class);
                roomJid = bean.getRoomJid();
                roomChat = CardManager.getInstance().getMultiUserChat(roomJid);
                // The stored message replaces the invitation's roster when the invitation lists at
                // most one member. For example, if the invitation lists one member and the stored
                // message lists four, all four are shown.
                if (friendsList == null || friendsList.size() == 0 || friendsList.size() == 1) {
                    friendsList = bean.getFriendsList();
                }
            }
            resizeCallingViews();
            layoutFriends();

        } else if (!TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId))) {
            loadGroupMembers(roomId);
            answerView.setVisibility(View.VISIBLE);
            answerLayout.setVisibility(View.VISIBLE);
            GroupVideoBean bean = JSON.parseObject(MoApplication.getGroupCallMsg(roomId), GroupVideoBean.class);
            roomJid = bean.getRoomJid();
            roomChat = CardManager.getInstance().getMultiUserChat(roomJid);
            friendsList = bean.getFriendsList();
            resizeCallingViews();
            layoutFriends();
            joinChannel();
        }
    }

    /**
     * Posts the member query. On success the decrypted response is parsed, and when IsOK is "1"
     * the nested lists are flattened into groupMembers. The list is cleared only inside the
     * success path, so a network failure keeps the previous contents, while a bad response leaves
     * it empty.
     */
    private void loadGroupMembers(String roomId) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "AppRoomGroup-getRoomGroupMembers2");
        params.put("EmpNo", CurrentUser.getEmpNo());
        params.put("RoomId", roomId);
        NetworkClient.getInstance().params(params).setRequestId("ffff-1625705359089-10195227226-0207").setShowLoading(true)
                .setSuccessCallback(new NetSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            GroupChatBean2 bean = JSON.parseObject(CryptoUtil.decrypt(response), GroupChatBean2.class);
                            groupMembers.clear();
                            if (bean != null) {
                                if (bean.getIsOK() != null) {
                                    if (bean.getIsOK().equals("1")) {
                                        if (bean.getList() != null) {
                                            for (int i = 0; i < bean.getList().size(); i++) {
                                                if (bean.getList().get(i).getList() != null) {
                                                    for (int j = 0; j < bean.getList().get(i).getList().size(); j++) {
                                                        groupMembers.add(bean.getList().get(i).getList().get(j));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setExceptionCallback(new ExceptionCallback() {
            @Override
            public void onException() {

            }
        }).setFailureCallback(new FailureCallback() {
            @Override
            public void onFailure(int code, String msg) {

            }
        })
                .build().execute();
    }

    /**
     * 动态调整视频窗口
     */
    private void resizeCallingViews() {
        // Two to four members get half-width square tiles; every other count, including 0 and 1,
        // gets one third. For example, on a 1080 px wide screen, three members get 540 px tiles
        // and five get 360 px.
        int length;
        if (friendsList.size() == 2 || friendsList.size() == 3 || friendsList.size() == 4) {
            length = LanguageUtil.getScreenWidth(this) / 2;//根据窗口参数设置窗口大小
        } else {
            length = LanguageUtil.getScreenWidth(this) / 3;
        }
        // All nine tiles are resized, hidden ones included, so a tile shown later already has the
        // right size.
        for (int i = 0; i < headViews.size(); i++) {//桌面窗口大小准备
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) callingLayouts.get(i).getLayoutParams();
            params.width = length;
            params.height = length;
            callingLayouts.get(i).setLayoutParams(params);//根据窗口大小设置窗口大小和头像显示
        }
    }

    /**
     * 按位置顺序填充桌面窗口信息
     */
    private void layoutFriends() {
        // Maps members to slots. Three and four members skip slot 2 and place the third member at
        // slot 3; five or more fill slots in order. Zero or one member binds nothing, and beyond
        // nine only the first nine are shown.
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
     * Tags the tile with the member's call id, loads the avatar, and attaches the local or remote
     * video surface. For the current user it also records selfCallId and hides the loading
     * overlay, since there is nothing to wait for.
     */
    private void bindFriendView(int position, GroupVideoBean.FriendsListBean friend) {
        callingLayouts.get(position).setVisibility(View.VISIBLE);
        callingLayouts.get(position).setTag(friend.getCallId());
        // The cached avatar file is named by the lower-cased EmpNo. decodeFile gives null when the
        // file is missing or unreadable, and AvatarLoader is then used instead.
        Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + friend.getEmpNo().toLowerCase());
        if (bitmap == null) {
            AvatarLoader.load(friend.getEmpNo(), headViews.get(position), glideOptions, this);
        } else {
            Glide.with(this).load(bitmap).apply(glideOptions).into(headViews.get(position));
        }
        headViews.get(position).setVisibility(View.VISIBLE);
        if (friend.getEmpNo().equals(CurrentUser.getEmpNo())) {
            loadingBgViews.get(position).setVisibility(View.GONE);
            loadingViews.get(position).setVisibility(View.GONE);
            selfCallId = friend.getCallId();
            addLocalVideo(callingViewLayouts.get(position));
            // layoutFriends runs again on every roster change, so this join is reached again
            // whenever the redrawn roster still has the current user first.
            if (position == 0) {//自己窗口处于第一副位置时加入Channel
                joinChannel();
            }
        } else {
            addRemoteVideo(callingViewLayouts.get(position), friend.getCallId());
        }
        // The buffer is cleared first because it is shared. The label reads "EmpName(EnName)".
        nameBuffer.delete(0, nameBuffer.length());
        nameBuffer.append(friend.getEmpName()).append("(").append(friend.getEnName()).append(")");
        nameViews.get(position).setText(nameBuffer.toString());
    }

    /**
     * A new SurfaceView replaces whatever the tile held. uid 0 in the canvas denotes the local
     * user.
     */
    private void addLocalVideo(RelativeLayout localVideoLayout) {
        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        localVideoLayout.removeAllViews();
        localVideoLayout.addView(surface);
        VideoCanvas videoCanvas = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0);
        rtcEngine.setupLocalVideo(videoCanvas);
    }

    /**
     * 加入声网房间
     */
    public void joinChannel() {
        // Audio starts on the earpiece; the speaker button switches it later through
        // setEnableSpeakerphone.
        rtcEngine.setDefaultAudioRoutetoSpeakerphone(false);
        // Joins with an empty token, roomId as the channel and selfCallId parsed as the uid. An
        // empty or non-numeric selfCallId throws NumberFormatException here.
        rtcEngine.joinChannel("", roomId, "Extra Optional Data", Integer.parseInt(selfCallId));
    }

    /**
     * The canvas is bound to the remote uid parsed from the member's call id, which must therefore
     * be numeric.
     */
    private void addRemoteVideo(RelativeLayout remoteVideoLayout, String remoteUid) {
        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        remoteVideoLayout.removeAllViews();
        remoteVideoLayout.addView(surface);
        VideoCanvas videoCanvas = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, Integer.parseInt(remoteUid));
        rtcEngine.setupRemoteVideo(videoCanvas);
    }

    /**
     * Hides all nine tiles, shows their loading overlays and clears their tags. Callers then lay
     * the tiles out again and restore each tile's state from the friendsList flags.
     */
    private void resetCallingViews() {
        for (int i = 0; i < 9; i++) {
            callingLayouts.get(i).setVisibility(View.GONE);
            headViews.get(i).setVisibility(View.VISIBLE);
            callingViewLayouts.get(i).setVisibility(View.GONE);
            audioStateViews.get(i).setVisibility(View.INVISIBLE);
            loadingBgViews.get(i).setVisibility(View.VISIBLE);
            loadingViews.get(i).setVisibility(View.VISIBLE);
            callingLayouts.get(i).setTag(null);
        }
    }

    /**
     * Sends the given text as an RTM peer message to each group member other than the current
     * user, matched by EmpNo ignoring case. Offline messaging is enabled so peers who are not
     * online can still receive it. Results are only logged.
     */
    private void sendRtmToMembers(String deleteMember) {
        for (GroupChatItemBean bean : groupMembers) {
            if (!bean.getEmpNo().equalsIgnoreCase(CurrentUser.getEmpNo())) {
                if (!bean.getEmpNo().equalsIgnoreCase(CurrentUser.getEmpNo())) {
                    io.agora.rtm.RtmMessage message = MsgHomeFragment.rtmClient.createMessage();
                    message.setText(deleteMember);
                    SendMessageOptions option = new SendMessageOptions();
                    option.enableOfflineMessaging = true;
                    MsgHomeFragment.rtmClient.sendMessageToPeer(bean.getCallId(), message, option, new ResultCallback() {
                        @Override
                        public void onSuccess(Object pVoid) {
                            Log.e("agoraSendMessageToPeer", "success");
                        }

                        @Override
                        public void onFailure(ErrorInfo pErrorInfo) {
                            Log.e("agoraSendMessageToPeer", pErrorInfo.toString());
                        }
                    });
                }
            }
        }
    }

    private void updateVolumeIndicators(IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        // Every volume report pushes back a single 600 ms timeout and clears the icons before
        // lighting the current speakers; the timeout clears them about 600 ms after the last
        // report. Removing the pending message first keeps at most one timeout queued.
        volumeHandler.removeMessages(200);
        volumeHandler.sendEmptyMessageDelayed(200, 600);
        hideVolumeIndicators();
        if (speakers == null || speakers.length == 0) {
            return;
        }

        for (IRtcEngineEventHandler.AudioVolumeInfo speaker : speakers) {
            Log.e(logTag, String.format("远端用户%d的音量为%d分贝", speaker.uid, speaker.volume));
            // Only volumes above 15 on the engine's 0–255 scale light an icon.
            if (speaker.volume > 15) {//音量超过15
                // Volume reports use uid 0 for the local user, so that entry lights the tile
                // tagged with selfCallId. Other uids are matched as strings against the tile tags.
                if ("0".equals(speaker.uid + "")) {
                    for (int i = 0; i < callingLayouts.size(); i++) {
                        if (callingLayouts.get(i).getTag() == null) {
                            continue;
                        }
                        if (callingLayouts.get(i).getTag().equals(selfCallId)) {
                            audioStateViews.get(i).setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < callingLayouts.size(); i++) {
                        if (callingLayouts.get(i).getTag() == null) {
                            continue;
                        }
                        if (callingLayouts.get(i).getTag().equals(speaker.uid + "")) {
                            audioStateViews.get(i).setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }

            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler volumeHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 200) {
                hideVolumeIndicators();
            }
        }
    };

    /**
     * Only tagged tiles are touched; empty tiles keep whatever state resetCallingViews gave them.
     */
    private void hideVolumeIndicators() {
        for (int i = 0; i < callingLayouts.size(); i++) {
            if (callingLayouts.get(i).getTag() == null)
                continue;
            audioStateViews.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the first roster entry with this call id. If fewer than two members remain, it sends
     * a CallType "6" notice to the room chat and to members, stores a local record, reports status
     * "1", clears callActive and finishes. Otherwise it redraws the tiles.
     */
    private void removeMember(int uid) {
        for (int i = 0; i < friendsList.size(); i++) {
            if (friendsList.get(i).getCallId().equals(uid + "")) {
                friendsList.remove(i);
                break;
            }
        }

        // For example, with three members one departure leaves two and the tiles are redrawn; the
        // next departure leaves one and the call ends.
        if (friendsList.size() < 2) {
            try {
                JSONObject exitData = new JSONObject();
                exitData.put("CallType", "6");
                exitData.put("RoomJid", roomJid);
                exitData.put("RoomId", roomId);
                sendDate = DateUtil.getCurrentTime();
                exitData.put("SendDate", sendDate);
                // With no room chat and no stored call message, nothing is sent, but the local
                // record below is still written.
                if (roomChat == null) {
                    if (!TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId))) {
                        GroupVideoBean bean = JSON.parseObject(MoApplication.getGroupCallMsg(roomId), GroupVideoBean.class);
                        roomJid = bean.getRoomJid();
                        roomChat = CardManager.getInstance().getMultiUserChat(roomJid);
                        SmackExt.sendMessage(roomChat, exitData.toString(), "16", moreMsg, null, null, null, sendDate, moreValue.toString());
                        sendRtmToMembers(exitData.toString());
                    }
                } else {
                    if (TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId))) {//通话信息已清除则直接结束
                        finish();
                        return;
                    }
                    SmackExt.sendMessage(roomChat, exitData.toString(), "16", moreMsg, null, null, null, sendDate, moreValue.toString());
                    sendRtmToMembers(exitData.toString());
                }
                //存入本地数据库
                ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_CALL_STATE.value(), true);
                // The nicknames come from the current user's entry. If that entry is not in the
                // list, they stay unset.
                for (GroupVideoBean.FriendsListBean bean : friendsList) {
                    if (bean.getCallId().equals(selfCallId)) {
                        chatMessage.setFriendNickname(bean.getEmpName());
                        chatMessage.setMeNickname(bean.getEmpName());
                        chatMessage.setMeUsername(bean.getEmpNo().toLowerCase());
                        break;
                    }
                }
                if (!TextUtils.isEmpty(roomJid)) {
                    // For example, "abc@x" gives "abc". The length check covers a jid made only of
                    // separators, such as "@", which splits into an empty array.
                    String[] ss = roomJid.split("@");
                    if (ss.length != 0) {
                        chatMessage.setFriendUsername(ss[0]);
                    }
                }
                chatMessage.setmSendTime(sendDate);
                chatMessage.setDatetime(DateUtil.formatDatetime(sendDate));
                chatMessage.setMoreMsg(moreMsg);
                chatMessage.setJsonMsg(moreValue.toString());
                chatMessage.setMulti(true);
                chatMessage.setContent(exitData.toString());
                chatMessage.setSendOk(true);
                chatMessage.setMsgStatus("2");
                MessageDatabase.getInstance().getMessageDao().insert(chatMessage);
                // This activity also receives the post in onReceiveChatMessageEvent, which ignores
                // CallType "6".
                EventBus.getDefault().post(chatMessage);

            } catch (JSONException | SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
            reportCallStatus("1");
            callActive = false;
            finish();
        } else {
            // resetCallingViews shows the loading overlay on every tile, so the loop below hides
            // it again for members already connected and shows video where their camera is on.
            resetCallingViews();
            resizeCallingViews();
            layoutFriends();
            for (int i = 0; i < callingLayouts.size(); i++) {
                FrameLayout callingLayout = callingLayouts.get(i);
                // Every visible tile was tagged by layoutFriends, so getTag is non-null past this
                // check.
                if (callingLayout.getVisibility() == View.GONE) {
                    continue;
                }
                for (GroupVideoBean.FriendsListBean bean : friendsList) {
                    if (callingLayout.getTag().equals(bean.getCallId())) {
                        if (bean.isCalling()) {
                            loadingBgViews.get(i).setVisibility(View.GONE);
                            loadingViews.get(i).setVisibility(View.GONE);
                            if (bean.isOpenCamera()) {
                                headViews.get(i).setVisibility(View.GONE);
                                callingViewLayouts.get(i).setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Posts a call log entry with group, end and video markers set to "2". removeMember passes
     * status "1" and onLeaveChannel passes "4". The outcome is only written to the log.
     */
    private void reportCallStatus(String callStatus) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-Voice-addVoiceVideoLog");
        params.put("EmpNo", CurrentUser.getEmpNo());
        params.put("CallObj", roomId);
        params.put("SingleOrGroup", "2");
        params.put("StartOrEnd", "2");
        params.put("VoiceOrVideo", "2");
        params.put("CallStatus", callStatus);
        NetworkClient.getInstance().params(params).setRequestId("ffff-1641374751551-10195227226-5423").setShowLoading(true)
                .setSuccessCallback(new NetSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            String json = CryptoUtil.decrypt(response);
                            LogUtil.write("Voice-addVoiceVideoLog", "success：" + json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setExceptionCallback(new ExceptionCallback() {
            @Override
            public void onException() {
                LogUtil.write("Voice-addVoiceVideoLog", "failure");
            }
        }).setFailureCallback(new FailureCallback() {
            @Override
            public void onFailure(int code, String msg) {
                LogUtil.write("Voice-addVoiceVideoLog", "error：" + msg);
            }
        })
                .build().execute();
    }

    /**
     * Switches to in-call controls. The camera and switch-camera buttons get their click listeners
     * only here, so they do nothing before the join succeeds.
     */
    private void showConnectedControls() {
        cameraOpenButton.setImageResource(R.mipmap.group_camera_close);
        cameraOpenButton.setBackground(getResources().getDrawable(R.drawable.round_white));
        cameraOpenButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        answerLayout.setVisibility(View.GONE);
        collapseButton.setVisibility(View.VISIBLE);
        muteView.setVisibility(View.VISIBLE);
        muteLayout.setVisibility(View.VISIBLE);
        speakLayout.setVisibility(View.VISIBLE);
        answerView.setVisibility(View.VISIBLE);

        findViewById(R.id.tv_add_friend).setOnClickListener(this);
    }

    /**
     * The first remote join replaces the status message with the running timer. Every join hides
     * that member's loading overlay and marks the entry as calling, so later redraws keep the
     * overlay hidden.
     */
    private void onRemoteUserJoined(int uid) {
        if (!timerStarted) {
            timerStarted = true;
            msgText.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            startCallTimer();
        }
        for (int i = 0; i < callingLayouts.size(); i++) {
            if (callingLayouts.get(i).getTag() == null) {
                continue;
            }
            if (callingLayouts.get(i).getTag().equals(uid + "")) {
                loadingBgViews.get(i).setVisibility(View.GONE);
                loadingViews.get(i).setVisibility(View.GONE);
                break;
            }
        }

        for (GroupVideoBean.FriendsListBean bean : friendsList) {
            if (bean.getCallId().equals(uid + "")) {
                bean.setCalling(true);
                break;
            }
        }
    }

    /**
     * Counters live in one-element arrays so the anonymous task can change them. second starts at
     * -1, so the first tick at delay 0 shows "00:00". After "00:59" the next tick shows "01:00".
     * Ticks run on the Timer thread, and the text is set on the UI thread.
     */
    private void startCallTimer() {
        final int[] minute = {0};
        final int[] second = {-1};
        callTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                int changeMinute = minute[0];
                int changeSecond = second[0];
                if (changeSecond == 59) {
                    changeSecond = 0;
                    changeMinute++;
                    second[0] = 0;
                    minute[0]++;
                } else {
                    changeSecond++;
                    second[0]++;
                }

                String minuteStr = changeMinute < 10 ? "0" + changeMinute : "" + changeMinute;
                String secondStr = changeSecond < 10 ? "0" + changeSecond : "" + changeSecond;
                String finalMinuteStr = minuteStr;
                String finalSecondStr = secondStr;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeBuffer.delete(0, timeBuffer.length());
                        timeBuffer.append(finalMinuteStr).append(":").append(finalSecondStr);
                        timeText.setText(timeBuffer.toString());
                        MoApplication.setWaitingText(timeBuffer.toString());
                        // While the call is collapsed, every tick calls minimizeCall again, which
                        // retries showing the floating window once the service is running.
                        if (inBackground) {
                            minimizeCall();
                        }
                    }
                });
            }
        };
        callTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * A muted stream shows the avatar and hides the video; an unmuted one does the reverse. The
     * openCamera flag is stored so redraws restore the same view.
     */
    private void updateCameraState(int uid, boolean muted) {
        for (int i = 0; i < callingLayouts.size(); i++) {
            if (callingLayouts.get(i).getTag() == null) {
                continue;
            }
            if (callingLayouts.get(i).getTag().equals(uid + "")) {
                if (muted) {
                    Log.e(logTag, "pic=visible");
                    callingViewLayouts.get(i).setVisibility(View.GONE);
                    headViews.get(i).setVisibility(View.VISIBLE);
                } else {
                    Log.e(logTag, "view=visible");
                    headViews.get(i).setVisibility(View.GONE);
                    callingViewLayouts.get(i).setVisibility(View.VISIBLE);
                }
                break;
            }
        }

        for (GroupVideoBean.FriendsListBean bean : friendsList) {
            if (bean.getCallId().equals(uid + "")) {
                bean.setOpenCamera(!muted);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_shouqi) {
            // From API 23 on, the floating window needs overlay permission. Without it, the
            // settings page opens and the call stays in front.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    inBackground = true;
                    minimizeCall();
                } else {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                }
            } else {
                inBackground = true;
                minimizeCall();
            }
        } else if (id == R.id.iv_switch_camera) {
            if (rtcEngine != null) {
                // The selected state only picks the icon. switchCamera flips the camera on every
                // press.
                if (switchCameraButton.isSelected()) {
                    switchCameraButton.setSelected(false);
                    switchCameraButton.setImageResource(R.mipmap.switch_camera_forward);
                    switchCameraButton.setBackground(null);
                } else {
                    switchCameraButton.setSelected(true);
                    switchCameraButton.setImageResource(R.mipmap.switch_camera_rear);
                    switchCameraButton.setBackground(getResources().getDrawable(R.drawable.round_white));
                }
                rtcEngine.switchCamera();
            }
        } else if (id == R.id.iv_group_camera_open) {
            if (rtcEngine != null) {
                // Selected means the camera is on, and the button starts selected. The local
                // stream is muted when unselected, and the user's own tile switches to the avatar
                // through updateCameraState.
                if (cameraOpenButton.isSelected()) {
                    cameraOpenButton.setSelected(false);
                    cameraOpenButton.setImageResource(R.mipmap.group_camera_open);
                    cameraOpenButton.setBackground(null);
                } else {
                    cameraOpenButton.setSelected(true);
                    cameraOpenButton.setImageResource(R.mipmap.group_camera_close);
                    cameraOpenButton.setBackground(getResources().getDrawable(R.drawable.round_white));
                }

                rtcEngine.muteLocalVideoStream(!cameraOpenButton.isSelected());
                updateCameraState(Integer.parseInt(selfCallId), !cameraOpenButton.isSelected());

            }
        } else if (id == R.id.tv_add_friend) {
            Intent intent = new Intent(GroupVideoActivity.this, OptManyPeopleActivity.class);//选择要加入通话的人员
            // ArrayList is Serializable, so the cast holds. The picked contacts come back through
            // onOptManyPeopleListener.
            intent.putExtra("pList", (Serializable) groupMembers);
            intent.putExtra("RoomId", roomId);
            startActivity(intent);
        } else if (id == R.id.iv_answer) {
            // The invitation is accepted only when both statics are present, but the channel is
            // joined in either case.
            if (MsgHomeFragment.rtmCallManager != null && MsgHomeFragment.remoteInvitation != null) {
                MsgHomeFragment.rtmCallManager.acceptRemoteInvitation(MsgHomeFragment.remoteInvitation, new ResultCallback() {
                    @Override
                    public void onSuccess(Object pVoid) {
                        Log.e(logTag, String.format("User:%s接受%s呼叫邀请成功", selfCallId, roomId));
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Log.e(logTag, String.format("User:%s接受%s呼叫邀请!%s", selfCallId, roomId, errorInfo.toString()));
                    }
                });
            }
            joinChannel();
        } else if (id == R.id.iv_hang_up) {
            // Any pending invitation is refused and the screen closes. Any notice to the others is
            // left to onLeaveChannel while callActive is still true.
            sendDate = DateUtil.getCurrentTime();
            if (MsgHomeFragment.rtmCallManager != null && MsgHomeFragment.remoteInvitation != null) {
                MsgHomeFragment.rtmCallManager.refuseRemoteInvitation(MsgHomeFragment.remoteInvitation, new ResultCallback() {
                    @Override
                    public void onSuccess(Object pVoid) {
                        Log.e(logTag, String.format("User:%s拒绝%s呼叫邀请成功", selfCallId, roomId));
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Log.e(logTag, String.format("User:%s拒绝%s呼叫邀请!%s", selfCallId, roomId, errorInfo.toString()));
                    }
                });
            }

            finish();
        } else if (id == R.id.iv_mute) {
            if (muteButton.isSelected()) {
                muteButton.setSelected(false);
                muteButton.setImageResource(R.mipmap.mute_close);
            } else {
                muteButton.setSelected(true);
                muteButton.setImageResource(R.mipmap.mute_open);
            }
            rtcEngine.muteLocalAudioStream(muteButton.isSelected());
        } else if (id == R.id.iv_speack) {
            if (rtcEngine != null) {
                if (speakerButton.isSelected()) {
                    speakerButton.setSelected(false);
                    speakerButton.setImageResource(R.mipmap.speaker_close);
                } else {
                    speakerButton.setSelected(true);
                    speakerButton.setImageResource(R.mipmap.speaker_open);
                }
                rtcEngine.setEnableSpeakerphone(speakerButton.isSelected());
            }
        }
    }

    /**
     * When the service is running, it shows the floating window, sends the task to the back and
     * records the call type. Otherwise it only starts the service, and the timer ticks retry while
     * inBackground stays true.
     */
    private void minimizeCall() {
        if (ConnectService.running) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ConnectService.actionShowFloating));
            moveTaskToBack(true);
            ConnectService.currentCallType = "GroupVideo";
        } else {
            startService(new Intent(this, ConnectService.class));
        }
    }

    private void closeFloatingCall() {
        if (ConnectService.running) {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent(ConnectService.actionDismissFloating));
        }
    }

    /**
     * The engine calls these methods off the UI thread, so each callback posts its view work with
     * runOnUiThread.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.e(logTag, String.format("用户%d已进入%s房间，用时%sms", uid, channel, elapsed));
            // Once joined, the pending call and invitation are cleared so they are not answered
            // again.
            MsgHomeFragment.pendingCall = null;
            MsgHomeFragment.remoteInvitation = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConnectedControls();
                    for (GroupVideoBean.FriendsListBean bean : friendsList) {
                        if (bean.getCallId().equals(uid + "")) {
                            bean.setCalling(true);
                            break;
                        }
                    }
                    // Video is unmuted on join and the tile for the joined uid switches to video,
                    // whatever state the camera button shows.
                    rtcEngine.muteLocalVideoStream(false);
                    updateCameraState(uid, false);
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.e(logTag, String.format("远端用户%d已进入房间，用时%sms", uid, elapsed));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserJoined(uid);
                    updateCameraState(uid, false);//显示视频画面
                }
            });
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            Log.e(logTag, String.format("混音后的总音量：%d", totalVolume));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateVolumeIndicators(speakers);
                }
            });
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            Log.e(logTag, String.format("远端用户%d已%s", uid, muted ? "取消发送视频流" : "恢复发送视频流"));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCameraState(uid, muted);
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Log.e(logTag, String.format("用户%d已离开", uid));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeMember(uid);
                }
            });
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onLeaveChannel(RtcStats stats) {
            int totalTime = stats.totalDuration;
            int userNum = stats.users;
            Log.e(logTag, String.format("本次通话时长：%ds，当前房间内剩余人数：%d人", totalTime, userNum - 1));
            // callActive is still true when the leave did not come from removeMember, for example
            // after hang-up.
            if (callActive) {//挂断电话
                // Counts visible tiles whose loading overlay is hidden, meaning connected members,
                // including the current user.
                int ringNumber = 0;//已接通的人数
                for (int i = 0; i < callingLayouts.size(); i++) {
                    FrameLayout callingLayout = callingLayouts.get(i);
                    ImageView loadingView = loadingViews.get(i);
                    if (callingLayout.getVisibility() == View.VISIBLE && loadingView.getVisibility() == View.GONE) {
                        ringNumber++;
                    }
                }
                // The call ends for everyone, with CallType "6" and status "4", when at most one
                // member is connected, or exactly two are connected and the roster has at most
                // two. Otherwise only this user leaves with a CallType "12" notice. For example,
                // four members with three connected, or with two connected, take the CallType "12"
                // path.
                if (ringNumber <= 2 && (friendsList.size() <= 2 || ringNumber != 2)) {
                    try {
                        JSONObject exitData = new JSONObject();
                        exitData.put("CallType", "6");
                        exitData.put("RoomJid", roomJid);
                        exitData.put("RoomId", roomId);
                        sendDate = DateUtil.getCurrentTime();
                        exitData.put("SendDate", sendDate);
                        if (roomChat == null) {
                            if (!TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId))) {
                                GroupVideoBean bean = JSON.parseObject(MoApplication.getGroupCallMsg(roomId), GroupVideoBean.class);
                                roomJid = bean.getRoomJid();
                                roomChat = CardManager.getInstance().getMultiUserChat(roomJid);
                                SmackExt.sendMessage(roomChat, exitData.toString(), "16", moreMsg, null, null, null, sendDate, moreValue.toString());
                                sendRtmToMembers(exitData.toString());
                            }
                        } else {
                            // Without a stored call message, the screen closes with no notice,
                            // record or status report.
                            if (TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId))) {//通话信息已清除则直接结束
                                finish();
                                return;
                            }
                            SmackExt.sendMessage(roomChat, exitData.toString(), "16", moreMsg, null, null, null, sendDate, moreValue.toString());
                            sendRtmToMembers(exitData.toString());
                        }
                        //存入本地数据库
                        ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_CALL_STATE.value(), true);
                        for (GroupVideoBean.FriendsListBean bean : friendsList) {
                            if (bean.getCallId().equals(selfCallId)) {
                                chatMessage.setFriendNickname(bean.getEmpName());
                                chatMessage.setMeNickname(bean.getEmpName());
                                chatMessage.setMeUsername(bean.getEmpNo().toLowerCase());
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(roomJid)) {
                            String[] ss = roomJid.split("@");
                            if (ss.length != 0) {
                                chatMessage.setFriendUsername(ss[0]);
                            }
                        }
                        chatMessage.setmSendTime(sendDate);
                        chatMessage.setDatetime(DateUtil.formatDatetime(sendDate));
                        chatMessage.setMoreMsg(moreMsg);
                        chatMessage.setJsonMsg(moreValue.toString());
                        chatMessage.setMulti(true);
                        chatMessage.setContent(exitData.toString());
                        chatMessage.setSendOk(true);
                        chatMessage.setMsgStatus("2");
                        MessageDatabase.getInstance().getMessageDao().insert(chatMessage);
                        EventBus.getDefault().post(chatMessage);
                        reportCallStatus("4");
                    } catch (JSONException | SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                    finish();
                } else {
                    try {
                        // The departure list holds only the current user's entry, so receivers
                        // remove just this user.
                        invitedFriends = new JSONArray();
                        for (GroupVideoBean.FriendsListBean bean : friendsList) {
                            if (bean.getCallId().equals(selfCallId)) {
                                JSONObject friendObj = new JSONObject();
                                friendObj.put("CallId", bean.getCallId());
                                friendObj.put("EmpNo", bean.getEmpNo());
                                friendObj.put("EmpName", bean.getEmpName());
                                friendObj.put("EnName", bean.getEnName());
                                friendObj.put("ChineseName", bean.getChineseName());
                                invitedFriends.put(friendObj);
                                break;
                            }
                        }
                        JSONObject invitedFriend = new JSONObject();
                        invitedFriend.put("CallType", "12");
                        invitedFriend.put("RoomJid", roomJid);
                        invitedFriend.put("RoomId", roomId);
                        invitedFriend.put("FriendsList", invitedFriends);
                        sendDate = DateUtil.getCurrentTime();
                        invitedFriend.put("SendDate", sendDate);
                        if (roomChat == null) {
                            if (!TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId))) {
                                GroupVideoBean bean = JSON.parseObject(MoApplication.getGroupCallMsg(roomId), GroupVideoBean.class);
                                roomJid = bean.getRoomJid();
                                roomChat = CardManager.getInstance().getMultiUserChat(roomJid);
                                SmackExt.sendMessage(roomChat, invitedFriend.toString(), "16", moreMsg, null, null, null, sendDate, moreValue.toString());
                                sendRtmToMembers(invitedFriend.toString());
                            }

                        } else {
                            // Unlike the end-of-call path, a missing stored message here skips
                            // sending but still writes the record below.
                            if (!TextUtils.isEmpty(MoApplication.getGroupCallMsg(roomId))) {
                                SmackExt.sendMessage(roomChat, invitedFriend.toString(), "16", moreMsg, null, null, null, sendDate, moreValue.toString());
                                sendRtmToMembers(invitedFriend.toString());
                            }
                        }
                        //存入本地数据库
                        ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_CALL_STATE.value(), true);
                        for (GroupVideoBean.FriendsListBean bean : friendsList) {
                            if (bean.getCallId().equals(selfCallId)) {
                                chatMessage.setFriendNickname(bean.getEmpName());
                                chatMessage.setMeNickname(bean.getEmpName());
                                chatMessage.setMeUsername(bean.getEmpNo().toLowerCase());
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(roomJid)) {
                            String[] ss = roomJid.split("@");
                            if (ss.length != 0) {
                                chatMessage.setFriendUsername(ss[0]);
                            }
                        }
                        chatMessage.setmSendTime(sendDate);
                        chatMessage.setDatetime(DateUtil.formatDatetime(sendDate));
                        chatMessage.setMoreMsg(moreMsg);
                        chatMessage.setJsonMsg(moreValue.toString());
                        chatMessage.setMulti(true);
                        chatMessage.setContent(invitedFriend.toString());
                        chatMessage.setSendOk(true);
                        chatMessage.setMsgStatus("2");
                        MessageDatabase.getInstance().getMessageDao().insert(chatMessage);
                        EventBus.getDefault().post(chatMessage);
                    } catch (JSONException | SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void finish() {
        // super.finish runs first, and cleanup follows: the floating window is dismissed, the
        // timer is cancelled, the channel is left and the engine reference dropped. The static
        // call fields are cleared whether or not the engine exists.
        super.finish();
        closeFloatingCall();
        if (callTimer != null) {
            callTimer.cancel();
        }
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine = null;
            MsgHomeFragment.pendingCall = null;
            MsgHomeFragment.remoteInvitation = null;
            MsgHomeFragment.callActivity = null;
            Log.e(logTag, "mRtcEngine已销毁");
        } else {
            MsgHomeFragment.pendingCall = null;
            MsgHomeFragment.remoteInvitation = null;
            MsgHomeFragment.callActivity = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Repeats the unregister and timer cleanup behind guards. RtcEngine.destroy then releases
        // the SDK's engine instance.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (callTimer != null) {
            callTimer.cancel();
        }
        RtcEngine.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen stops the timer from minimizing the call again.
        inBackground = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOptManyPeopleListener(List<ContactEntityAddress> pContactEntityAddressList) {
        if (MultiChatFragment.actionCode.equals("continueCode")) {
            MultiChatFragment.actionCode = "";
            JSONObject exitData = new JSONObject();
            try {
                List<GroupVideoBean.FriendsListBean> beans = JSON.parseObject(MoApplication.getGroupCallMsg(roomId), GroupVideoBean.class).getFriendsList();
                for (int i = 0; i < pContactEntityAddressList.size(); i++) {
                    for (int j = 0; j < beans.size(); j++) {
                        if (pContactEntityAddressList.get(i).getEmpNo().equalsIgnoreCase(beans.get(j).getEmpNo())) {
                            pContactEntityAddressList.remove(i);
                            // Stepping back after a removal keeps the next contact from being
                            // skipped. For example, with [A, B, C] where A is already in the call,
                            // A is removed and i returns to 0, so B is checked next.
                            i--;
                            break;
                        }
                    }
                }
                invitedFriends = new JSONArray();
                for (ContactEntityAddress bean : pContactEntityAddressList) {
                    JSONObject friendObj = new JSONObject();
                    try {
                        friendObj.put("CallId", bean.getCallId());
                        friendObj.put("EmpNo", bean.getEmpNo());
                        friendObj.put("EmpName", bean.getEmpName());
                        friendObj.put("EnName", bean.getEnName());
                        friendObj.put("ChineseName", bean.getChineseName());
                        invitedFriends.put(friendObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                exitData.put("CallType", "14");
                exitData.put("FriendsList", invitedFriends);
                exitData.put("RoomId", roomId);
                exitData.put("RoomJid", roomJid);
                // The group notice and the per-member messages are sent once, on the UI thread,
                // after every invitation has answered and at least one succeeded.
                final boolean[] isFinish = {false};
                // Starts at the number of invitations, and each success or failure callback
                // decrements it once.
                final AtomicInteger pendingInvitations = new AtomicInteger(pContactEntityAddressList.size());
                final Runnable sendGroupNotice = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendDate = DateUtil.getCurrentTime();
                            SmackExt.sendMessage(roomChat, exitData.toString(), "16", moreMsg,
                                    null, null, null, sendDate, moreValue.toString());
                            // SendDate is added after the group chat send, so only the copies sent
                            // to members carry it.
                            exitData.put("SendDate", sendDate);
                            // The current user's copy goes straight to
                            // MoApplication.handleGroupCallMsg; every other member gets it as an
                            // RTM peer message.
                            for (GroupChatItemBean bean : groupMembers) {
                                if (bean.getEmpNo().equalsIgnoreCase(CurrentUser.getEmpNo())) {
                                    MoApplication.handleGroupCallMsg(exitData.toString());
                                } else {
                                    io.agora.rtm.RtmMessage message = MsgHomeFragment.rtmClient.createMessage();
                                    message.setText(exitData.toString());
                                    SendMessageOptions option = new SendMessageOptions();
                                    option.enableOfflineMessaging = true;
                                    MsgHomeFragment.rtmClient.sendMessageToPeer(bean.getCallId(), message, option, new ResultCallback() {
                                        @Override
                                        public void onSuccess(Object pVoid) {
                                            Log.e("agoraSendMessageToPeer", "success");
                                        }

                                        @Override
                                        public void onFailure(ErrorInfo pErrorInfo) {
                                            Log.e("agoraSendMessageToPeer", pErrorInfo.toString());
                                        }
                                    });
                                }
                            }
                        } catch (JSONException | SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                for (int i = 0; i < pContactEntityAddressList.size(); i++) {
                    final String callId = pContactEntityAddressList.get(i).getCallId();
                    // One invitation per contact on this channel. Its content is taken from
                    // exitData before SendDate is added.
                    LocalInvitation invitation = MsgHomeFragment.rtmCallManager.createLocalInvitation(callId);
                    invitation.setContent(exitData.toString());
                    invitation.setChannelId(roomId);
                    // isFinish is set by the success callback of any invitation. The last callback
                    // to answer starts the group notice when it is set.
                    final int finalI = i;
                    MsgHomeFragment.rtmCallManager.sendLocalInvitation(invitation, new ResultCallback() {
                        @Override
                        public void onSuccess(Object pVoid) {
                            Log.e("callFriendAgora", String.format("User: %s发送呼叫邀请成功", callId));
                            isFinish[0] = true;
                            try {
                                // A successful invitation also sends a one-to-one chat text to the
                                // contact at their lower-cased EmpNo plus "@" plus the chat
                                // domain.
                                Chat friendChat = CardManager.getInstance().getChat(pContactEntityAddressList.get(finalI).getEmpNo().toLowerCase() + "@" + CardManager.getDomain());
                                sendDate = DateUtil.getCurrentTime();
                                SmackExt.sendMessageText(friendChat, "群语音通话", "12", moreMsg,
                                        null, null, null, sendDate, moreValue.toString());
                            } catch (SmackException.NotConnectedException e) {
                                e.printStackTrace();
                            }
                            // For example, with three invitations the counter goes 3 to 2 to 1 to
                            // 0, and whichever callback reaches 0 posts the group notice, provided
                            // at least one invitation succeeded. If all fail, no notice is sent.
                            if (pendingInvitations.decrementAndGet() == 0 && isFinish[0]) {
                                runOnUiThread(sendGroupNotice);
                            }
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            Log.e("callFriendAgora", String.format("User: %s 发送呼叫邀请!%s", callId, errorInfo.toString()));
                            if (pendingInvitations.decrementAndGet() == 0 && isFinish[0]) {
                                runOnUiThread(sendGroupNotice);
                            }
                        }
                    });
                    // The local record is written once, after the last invitation is sent; the
                    // group notice and the per-member messages follow from the callbacks.
                    if (pContactEntityAddressList.size() - 1 == i) {
                        sendDate = DateUtil.getCurrentTime();
                        //存入本地数据库
                        ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_CALL_STATE.value(), true);
                        // The record's content is exitData as it is now, before the group notice
                        // adds SendDate.
                        for (GroupVideoBean.FriendsListBean bean : friendsList) {
                            if (bean.getCallId().equals(selfCallId)) {
                                chatMessage.setFriendNickname(bean.getEmpName());
                                chatMessage.setMeNickname(bean.getEmpName());
                                chatMessage.setMeUsername(bean.getEmpNo().toLowerCase());
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(roomJid)) {
                            String[] ss = roomJid.split("@");
                            if (ss.length != 0) {
                                chatMessage.setFriendUsername(ss[0]);
                            }
                        }
                        chatMessage.setmSendTime(sendDate);
                        chatMessage.setDatetime(DateUtil.formatDatetime(sendDate));
                        chatMessage.setMoreMsg(moreMsg);
                        chatMessage.setJsonMsg(moreValue.toString());
                        chatMessage.setMulti(true);
                        chatMessage.setContent(exitData.toString());
                        chatMessage.setSendOk(true);
                        chatMessage.setMsgStatus("2");
                        MessageDatabase.getInstance().getMessageDao().insert(chatMessage);
                        EventBus.getDefault().post(chatMessage);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//14加人
    public void onReceiveChatMessageEvent(ChatMessage chatMessage) {
        // This local roomId shadows the field. It is the room part of roomJid and is compared with
        // the record's friend username.
        String roomId = roomJid.split("@")[0];
        if (roomId.equals(chatMessage.getFriendUsername()) && chatMessage.isMulti() && chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_CALL_STATE.value() && !TextUtils.isEmpty(chatMessage.getContent())) {
            GroupVideoBean bean = JSON.parseObject(chatMessage.getContent(), GroupVideoBean.class);
            // CallType "10" and "14" add the listed members and redraw the tiles. "12" removes
            // members by EmpNo.
            if ("10".equals(bean.getCallType()) || "14".equals(bean.getCallType())) {
                if (bean.getFriendsList() != null && bean.getFriendsList().size() != 0) {
                    // Entries are appended without checking whether they are already in the
                    // roster.
                    friendsList.addAll(bean.getFriendsList());
                    resetCallingViews();
                    resizeCallingViews();
                    layoutFriends();
                    // After the redraw, each visible tile is matched to its member by call id, and
                    // that member's calling and camera flags decide whether the loading overlay
                    // hides and video shows.
                    for (int i = 0; i < callingLayouts.size(); i++) {
                        FrameLayout callingLayout = callingLayouts.get(i);
                        if (callingLayout.getVisibility() == View.GONE) {
                            continue;
                        }
                        for (GroupVideoBean.FriendsListBean joinFriendBean : friendsList) {
                            if (callingLayout.getTag().equals(joinFriendBean.getCallId())) {
                                if (joinFriendBean.isCalling()) {
                                    loadingBgViews.get(i).setVisibility(View.GONE);
                                    loadingViews.get(i).setVisibility(View.GONE);
                                    if (joinFriendBean.isOpenCamera()) {
                                        headViews.get(i).setVisibility(View.GONE);
                                        callingViewLayouts.get(i).setVisibility(View.VISIBLE);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            } else if ("12".equals(bean.getCallType())) {//减人
                if (bean.getFriendsList() != null && bean.getFriendsList().size() != 0) {
                    for (GroupVideoBean.FriendsListBean friendsListBean : bean.getFriendsList()) {
                        // Only the first entry with a matching EmpNo is removed, and the tiles are
                        // redrawn after each removal.
                        for (int i = 0; i < friendsList.size(); i++) {
                            if (friendsListBean.getEmpNo().equals(friendsList.get(i).getEmpNo())) {
                                friendsList.remove(i);
                                resetCallingViews();
                                resizeCallingViews();
                                layoutFriends();//重新排列
                                for (int j = 0; j < callingLayouts.size(); j++) {
                                    FrameLayout callingLayout = callingLayouts.get(j);
                                    if (callingLayout.getVisibility() == View.GONE) {
                                        continue;
                                    }
                                    for (GroupVideoBean.FriendsListBean tempFriendsListBean : friendsList) {
                                        if (callingLayout.getTag().equals(tempFriendsListBean.getCallId())) {
                                            if (tempFriendsListBean.isCalling()) {
                                                loadingBgViews.get(j).setVisibility(View.GONE);
                                                loadingViews.get(j).setVisibility(View.GONE);
                                                if (tempFriendsListBean.isOpenCamera()) {
                                                    headViews.get(j).setVisibility(View.GONE);
                                                    callingViewLayouts.get(j).setVisibility(View.VISIBLE);
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }

        }
    }
}
