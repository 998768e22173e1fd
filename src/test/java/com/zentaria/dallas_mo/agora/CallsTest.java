package com.zentaria.dallas_mo.agora;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.bean.msgbean.User;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.smack.SmackExt;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.MsgHomeFragment;
import com.zentaria.dallas_mo.message.service.ConnectService;
import com.zentaria.ichat.MainActivity;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import com.zentaria.testsupport.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.prefs.AppPrefs;
import app.util2.PreKeyUserStore;
import backend.BackEnd;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import static com.zentaria.testsupport.Screens.awaitReplies;
import static com.zentaria.testsupport.Screens.findText;
import static com.zentaria.testsupport.Screens.idle;
import static com.zentaria.testsupport.Screens.isOnline;
import static com.zentaria.testsupport.Screens.peer;
import static com.zentaria.testsupport.Screens.PORT;
import static com.zentaria.testsupport.Screens.press;
import static com.zentaria.testsupport.Screens.runServices;
import static com.zentaria.testsupport.Screens.signIn;
import static com.zentaria.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls with the signed-in seeded user E1001 (call id 1001) on the main screen; the other parties (E1002 = 1002,
 * E1003 = 1003) are RTM clients on the same signalling channel (the Agora RTM stand-in) as the program's.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ConnectService> connect;
    private org.robolectric.android.controller.ActivityController<MainActivity> main;
    /** What the simulated parties saw: "<call id> <listener method> <arguments>", e.g. "1003 onLocalInvitationRefused busy". */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /** The other parties' media sides (engines of the RTC stand-in) in the program's call channels. */
    private final List<RtcEngine> media = new CopyOnWriteArrayList<>();
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> screens = new java.util.HashMap<>();

    @BeforeClass
    public static void startServers() throws Exception {
        Screens.startServers();
    }

    @Before
    public void setUp() throws Exception {
        signIn(app, "E1001");
        BackEnd.store().homeSettings.put("XmppServerPort", PORT);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MoApplication.setToken(""); // the bubble's call time is static: none left from an earlier test
        MoApplication.groupCallCache.clear(); // so are the cached group calls
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // the Chats tab logs in to the signalling service with the home setting's call id
        await(() -> MsgHomeFragment.rtmClient != null);
    }

    @After
    public void tearDown() {
        Screens.signOutPeers();
        awaitReplies();
        for (Activity open : new Activity[]{MsgHomeFragment.currentCallActivity, MsgHomeFragment.videoActivity, MsgHomeFragment.callActivity}) {
            if (open != null && !open.isFinishing()) {
                open.finish();
            }
        }
        app.stopService(new Intent(app, ConnectService.class));
        // the system's part: the stopped service and the main screen are destroyed, so they leave EventBus and the
        // broadcasts (a Chats tab left from an earlier test put its copy of a room's call state over a later change)
        if (connect != null) {
            connect.destroy();
        }
        main.pause().stop().destroy();
        System.clearProperty("robolectric.bindRealServices");
        for (RtcEngine m : media) {
            m.leaveChannel();
        }
        // the next test's application signs in to the signalling service again
        if (MsgHomeFragment.rtmClient != null) {
            MsgHomeFragment.rtmClient.release();
            MsgHomeFragment.rtmClient = null;
        }
    }

    /** E1002 calls E1001; the voice screen rings with the caller's name, is accepted, talks (mute, speaker), is minimised to the bubble, whose tap returns to it, hangs up. */
    @Test
    public void voiceCallAcceptedThenHungUp() throws Exception {
        int logs = callLogs();
        RtmCallManager na = party("1002");
        invite(na, "1001", "1002&&1001", "Voice");
        Activity screen = opened(AgoraVoiceActivity.class);
        await(() -> "Na Li".equals(text(screen, R.id.tv_people_name)));
        assertEquals("邀请你语音通话", text(screen, R.id.tv_time_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_open).getVisibility());

        press(screen.findViewById(R.id.iv_open));
        await(() -> events.contains("1002 onLocalInvitationAccepted"));
        await(() -> screen.findViewById(R.id.tv_time).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.iv_open).getVisibility());
        assertNull("the invitation is used up once joined", MsgHomeFragment.remoteInvitation);
        press(screen.findViewById(R.id.iv_mute));
        assertTrue(screen.findViewById(R.id.iv_mute).isSelected());
        press(screen.findViewById(R.id.iv_speack));
        assertTrue(screen.findViewById(R.id.iv_speack).isSelected());
        // minimised (overlay allowed), the call shows as the floating bubble with the running call time
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        press(screen.findViewById(R.id.iv_shouqi));
        com.zentaria.dallas_mo.linphone.VoiceFloatingView bubble = ConnectService.getFloatingView(connect.get());
        await(bubble::isAttachedToWindow);
        await(() -> MoApplication.getToken().matches("\\d\\d:\\d\\d"));
        press(bubble);
        started(AgoraVoiceActivity.class);

        press(screen.findViewById(R.id.iv_close));
        assertTrue(screen.isFinishing());
        assertNull(MsgHomeFragment.currentCallActivity);
        await(() -> !bubble.isAttachedToWindow());
        JSONObject log = callLog(logs);
        assertEquals("E1002", log.getString("CallObj"));
        assertEquals("1", log.getString("VoiceOrVideo"));
    }

    /** The caller hangs up a connected call (his media leaves the channel): the callee's screen closes and logs the call. */
    @Test
    public void voiceCallHungUpByTheCaller() throws Exception {
        int logs = callLogs();
        Activity screen = acceptedVoiceCall();
        RtcEngine na = media("1002&&1001", 1002);

        na.leaveChannel();
        await(screen::isFinishing);
        assertNull(MsgHomeFragment.currentCallActivity);
        JSONObject log = callLog(logs);
        assertEquals("E1002", log.getString("CallObj"));
        assertEquals("1", log.getString("SingleOrGroup"));
        assertEquals("1", log.getString("VoiceOrVideo"));
    }

    /** A connected call left by the back key: the screen closes and logs the call once. */
    @Test
    public void voiceCallLeftByBack() throws Exception {
        int logs = callLogs();
        Activity screen = acceptedVoiceCall();

        screen.finish(); // what the back key does on a device (Robolectric's back leaves the screen's finish out)
        assertTrue(screen.isFinishing());
        callLog(logs);
        awaitReplies();
        assertEquals(logs + 1, callLogs());
    }

    /** Refused by the user, a second caller during the call gets "busy", a cancelled invitation closes the ringing screen; an unknown caller. */
    @Test
    public void refuseBusyAndCancel() throws Exception {
        RtmCallManager na = party("1002");
        RtmCallManager fang = party("1003");
        invite(na, "1001", "1002&&1001", "Voice");
        Activity ringing = opened(AgoraVoiceActivity.class);
        await(() -> "Na Li".equals(text(ringing, R.id.tv_people_name)));
        invite(fang, "1001", "1003&&1001", "Voice");
        await(() -> events.contains("1003 onLocalInvitationRefused busy"));
        press(ringing.findViewById(R.id.iv_close));
        await(() -> events.contains("1002 onLocalInvitationRefused"));
        await(ringing::isFinishing);

        LocalInvitation again = invite(na, "1001", "1002&&1001", "Voice");
        Activity second = opened(AgoraVoiceActivity.class);
        await(() -> "Na Li".equals(text(second, R.id.tv_people_name)));
        na.cancelLocalInvitation(again, null);
        await(second::isFinishing);
        assertNull(MsgHomeFragment.currentCallActivity);

        // a caller the server doesn't know (no name loads): refused, the screen closes and the call log names no one
        invite(party("1009"), "1001", "1009&&1001", "Voice");
        Activity unknown = opened(AgoraVoiceActivity.class);
        press(unknown.findViewById(R.id.iv_close));
        await(() -> events.contains("1009 onLocalInvitationRefused"));
        await(unknown::isFinishing);
        await(() -> BackEnd.store().requestsOf("聊天业务-Voice-addVoiceVideoLog").stream().anyMatch(r ->
                "".equals(((JSONObject) com.alibaba.fastjson.JSON.toJSON(r.get("Params"))).getString("CallObj"))));
    }

    /** E1002 starts a group voice call in it-team with E1001 and E1003; E1001 sees three seats, answers, hangs up. */
    @Test
    public void groupVoiceCallWithThree() throws Exception {
        Activity screen = groupCall("3", GroupAudioActivity.class);
        await(() -> "张伟(Wei Zhang)".equals(text(screen, R.id.tv_call_name2)));
        assertEquals("李娜(Na Li)", text(screen, R.id.tv_call_name1));
        assertEquals("王芳(Fang Wang)", text(screen, R.id.tv_call_name4));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_answer).getVisibility());

        press(screen.findViewById(R.id.iv_answer));
        await(() -> events.contains("1002 onLocalInvitationAccepted"));
        await(() -> MsgHomeFragment.remoteInvitation == null);
        press(screen.findViewById(R.id.iv_hang_up));
        assertTrue(screen.isFinishing());
        // the call ends: both other members are told over the signalling channel
        await(() -> events.stream().filter(e -> e.contains("\"CallType\":\"5\"")).count() == 2);
        assertTrue(events.stream().anyMatch(e -> e.startsWith("1003 onMessageReceived")));
    }

    /**
     * In a group voice call of three, E1003 leaves (the seats are laid out for two), then the last other member E1002
     * leaves: E1001's screen ends the call by itself, tells the others (CallType 5) and logs the group call.
     */
    @Test
    public void groupVoiceCallMembersLeave() throws Exception {
        int logs = callLogs();
        Activity screen = groupCall("3", GroupAudioActivity.class);
        await(() -> "王芳(Fang Wang)".equals(text(screen, R.id.tv_call_name4)));
        press(screen.findViewById(R.id.iv_answer));
        awaitReplies(); // the room's members, whom the end is told to
        RtcEngine na = media("it-team", 1002);
        RtcEngine fang = media("it-team", 1003);
        await(() -> screen.findViewById(R.id.tv_time).getVisibility() == View.VISIBLE);

        fang.leaveChannel();
        await(() -> screen.findViewById(R.id.fl_calling4).getVisibility() == View.GONE);
        assertEquals("李娜(Na Li)", text(screen, R.id.tv_call_name1));
        assertEquals("张伟(Wei Zhang)", text(screen, R.id.tv_call_name2));
        assertFalse(screen.isFinishing());

        na.leaveChannel();
        await(screen::isFinishing);
        assertNull(MsgHomeFragment.callActivity);
        await(() -> events.stream().filter(e -> e.contains("\"CallType\":\"5\"")).count() == 2);
        JSONObject log = callLog(logs);
        assertEquals("it-team", log.getString("CallObj"));
        assertEquals("2", log.getString("SingleOrGroup"));
        assertEquals("1", log.getString("VoiceOrVideo"));
    }

    /**
     * With the offline notice: in a group call of two, "add" opens the member picker (self and callers locked); picking E1003
     * invites her to the call over the signalling and sends her the chat notice "群语音通话" (type 12) for when she is away;
     * E1002, in the call, is told of the new member (CallType 13).
     */
    @Test
    public void addPeopleToAGroupCall() throws Exception {
        XMPPTCPConnection fangChat = peer("e1003");
        List<Message> notices = new CopyOnWriteArrayList<>();
        fangChat.addAsyncStanzaListener(m -> notices.add((Message) m), StanzaTypeFilter.MESSAGE);
        int lookups = BackEnd.store().requestsOf("AppRoomGroup-getRoomGroupMembers2").size();
        Activity screen = groupCall("3", GroupAudioActivity.class, "1002", "1001");
        press(screen.findViewById(R.id.iv_answer));
        await(() -> events.contains("1002 onLocalInvitationAccepted") && BackEnd.store().requestsOf("AppRoomGroup-getRoomGroupMembers2").size() > lookups);
        press(screen.findViewById(R.id.tv_add_friend));
        Activity picker = opened(OptManyPeopleActivity.class);
        await(() -> findText(picker.getWindow().getDecorView(), "王芳 (Fang Wang)") != null);
        View fang = (View) findText(picker.getWindow().getDecorView(), "王芳 (Fang Wang)").getParent();
        View na = (View) findText(picker.getWindow().getDecorView(), "李娜 (Na Li)").getParent();
        press(na.findViewById(R.id.iv_selected)); // already in the call: stays
        press(fang.findViewById(R.id.iv_selected));
        assertEquals(getString(R.string.multi_add_muc_ok) + "(3)", text(picker, R.id.tv_suspend));
        await(() -> isOnline(fangChat, "e1001")); // the app's chat session is up (its session answers a disco#info)
        press(picker.findViewById(R.id.tv_suspend));
        assertTrue(picker.isFinishing());
        screens.get(picker).pause().stop().destroy(); // the system's part: the finished picker goes away
        await(() -> events.stream().anyMatch(e -> e.startsWith("1003 onRemoteInvitationReceived it-team") && e.contains("\"CallType\":\"13\"")));
        await(() -> notices.stream().anyMatch(m -> "群语音通话".equals(m.getBody()) && "12".equals(SmackExt.getBodyType(m))));
        await(() -> events.stream().anyMatch(e -> e.startsWith("1002 onMessageReceived") && e.contains("\"CallType\":\"13\"")));
    }

    /**
     * For a room member the call's first invitation left out: E1002 starts a group voice call in it-team with E1003 (the room
     * gets the call-state message, E1003 the invitation), then adds E1001, whose invitation lists only him: his screen shows the
     * call's seats (the room's message) and answering joins the channel (no "数据异常，请重新进入群聊").
     */
    @Test
    public void addedToAGroupCallByAMember() throws Exception {
        User me = new User();
        me.setNickname("张伟");
        PreKeyUserStore.setPreKeyUser(me); // as the sign-in stores it
        XMPPTCPConnection naChat = peer("e1002");
        MultiUserChat room = MultiUserChatManager.getInstanceFor(naChat).getMultiUserChat("it-team@conference.chat.example");
        if (room.createOrJoin("e1002")) {
            room.sendConfigurationForm(room.getConfigurationForm().createAnswerForm());
        }
        await(() -> isOnline(naChat, "e1001"));
        room.invite("e1001@chat.example", "");
        await(() -> room.getOccupantsCount() == 2); // the app joins the room by itself
        RtmCallManager na = party("1002");
        party("1003");
        String sent = DateUtil.getISO8601Timestamp();
        JSONObject call = JSONObject.parseObject(callMsg("3", "1002", "1003"));
        call.put("SendDate", sent); // dated, as the room's call-state messages are: this call's, not one the room replays on joining
        String started = call.toJSONString();
        SmackExt.sendMessage(room, started, "16", "E1002,李娜,1,app", null, null, null, sent, "{}");
        invite(na, "1003", "it-team", started);
        await(() -> MoApplication.getGroupCallMsg("it-team").equals(started)); // the app has this call's message, after the replayed ones

        invite(na, "1001", "it-team", callMsg("13", "1001"));
        Activity screen = opened(GroupAudioActivity.class);
        assertEquals("李娜(Na Li)", text(screen, R.id.tv_call_name1));
        assertEquals("王芳(Fang Wang)", text(screen, R.id.tv_call_name2));
        assertEquals("张伟(Wei Zhang)", text(screen, R.id.tv_call_name4));
        press(screen.findViewById(R.id.iv_answer));
        assertFalse(screen.isFinishing());
        await(() -> events.contains("1002 onLocalInvitationAccepted") && screen.findViewById(R.id.ll_answer).getVisibility() == View.GONE);
        press(screen.findViewById(R.id.iv_hang_up));
        await(() -> events.stream().filter(e -> e.contains("\"CallType\":\"5\"")).count() == 2); // the end is told here, not in the next test
    }

    /**
     * E1002 video-calls E1001; the video screen rings, is accepted; once E1002's media joins the channel the call
     * is minimised to the floating window with E1002's video, a tap on it returns to the call; switches camera, mutes, hangs up.
     */
    @Test
    public void videoCallAcceptedThenHungUp() throws Exception {
        int logs = callLogs();
        invite(party("1002"), "1001", "1002&&1001", "Video");
        Activity screen = opened(AgoraVideoActivity.class);
        await(() -> "Na Li".equals(text(screen, R.id.tv_people_name)));
        assertEquals("邀请你视频通话", text(screen, R.id.tv_time_title));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_switch_camera).getVisibility());

        press(screen.findViewById(R.id.iv_open));
        await(() -> events.contains("1002 onLocalInvitationAccepted"));
        await(() -> screen.findViewById(R.id.iv_switch_camera).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_time).getVisibility());
        // minimise shows once the caller's media is in the channel (his engine: a second party of the RTC stand-in)
        assertEquals(View.GONE, screen.findViewById(R.id.iv_shouqi).getVisibility());
        media("1002&&1001", 1002);
        await(() -> screen.findViewById(R.id.iv_shouqi).getVisibility() == View.VISIBLE);
        ShadowSettings.setCanDrawOverlays(true);
        System.setProperty("robolectric.bindRealServices", "true"); // the system's part: a bound service is created and bound
        press(screen.findViewById(R.id.iv_shouqi));
        screens.get(screen).pause().stop(); // the call's task went to the back
        await(() -> floatWindow() != null && ((ViewGroup) floatWindow().findViewById(R.id.remote_video_view_container)).getChildCount() == 1);
        ViewGroup video = floatWindow().findViewById(R.id.remote_video_view_container);
        assertTrue("the peer's video", video.getChildAt(0) instanceof SurfaceView);
        press(video);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started(AgoraVideoActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        screens.get(screen).restart().start().resume(); // the system brings the call's task back
        await(() -> floatWindow() == null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_time).getVisibility());
        press(screen.findViewById(R.id.iv_switch_camera));
        assertTrue(screen.findViewById(R.id.iv_switch_camera).isSelected());
        press(screen.findViewById(R.id.iv_mute));
        assertTrue(screen.findViewById(R.id.iv_mute).isSelected());

        press(screen.findViewById(R.id.iv_close));
        assertTrue(screen.isFinishing());
        assertNull(MsgHomeFragment.videoActivity);
        JSONObject log = callLog(logs);
        assertEquals("2", log.getString("VoiceOrVideo"));
    }

    /** A group video call of three: the video seats, answer, camera off, hang up tells the others. */
    @Test
    public void groupVideoCallWithThree() throws Exception {
        Activity screen = groupCall("4", GroupVideoActivity.class);
        await(() -> "张伟(Wei Zhang)".equals(text(screen, R.id.tv_call_name2)));
        assertEquals("王芳(Fang Wang)", text(screen, R.id.tv_call_name4));
        press(screen.findViewById(R.id.iv_answer));
        await(() -> events.contains("1002 onLocalInvitationAccepted"));
        await(() -> MsgHomeFragment.remoteInvitation == null);
        assertTrue(screen.findViewById(R.id.iv_group_camera_open).isSelected());
        press(screen.findViewById(R.id.iv_group_camera_open)); // camera off
        assertFalse(screen.findViewById(R.id.iv_group_camera_open).isSelected());
        press(screen.findViewById(R.id.iv_hang_up));
        assertTrue(screen.isFinishing());
        await(() -> events.stream().anyMatch(e -> e.startsWith("1003 onMessageReceived")));
    }

    // ------------------------------------------------------------------ helpers

    /** Na Li's voice call to me, accepted: its screen once the call is connected. */
    private Activity acceptedVoiceCall() throws Exception {
        invite(party("1002"), "1001", "1002&&1001", "Voice");
        Activity screen = opened(AgoraVoiceActivity.class);
        await(() -> "Na Li".equals(text(screen, R.id.tv_people_name)));
        press(screen.findViewById(R.id.iv_open));
        await(() -> screen.findViewById(R.id.tv_time).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** E1002 starts a group call (CallType 3 voice, 4 video) in it-team with E1001 and E1003: the screen the program opens. */
    private Activity groupCall(String callType, Class<? extends Activity> screen, String... callIds) throws Exception {
        RtmCallManager na = party("1002");
        party("1003");
        invite(na, "1001", "it-team", callMsg(callType, callIds.length > 0 ? callIds : new String[]{"1002", "1001", "1003"}));
        return opened(screen);
    }

    /** The group call message (invitation content, call state) of it-team listing the seeded users of these call ids. */
    private static String callMsg(String callType, String... callIds) {
        JSONArray friends = new JSONArray();
        for (String id : callIds) {
            friends.add("1002".equals(id) ? friend("1002", "E1002", "李娜", "Na Li")
                    : "1001".equals(id) ? friend("1001", "E1001", "张伟", "Wei Zhang") : friend("1003", "E1003", "王芳", "Fang Wang"));
        }
        JSONObject content = new JSONObject(true);
        content.put("CallType", callType);
        content.put("RoomId", "it-team");
        content.put("RoomJid", "it-team@conference.chat.example");
        content.put("FriendsList", friends);
        return content.toJSONString();
    }

    /** How many call logs (聊天业务-Voice-addVoiceVideoLog) the replacement has had. */
    private static int callLogs() {
        return BackEnd.store().requestsOf("聊天业务-Voice-addVoiceVideoLog").size();
    }

    /** The parameters of the call log sent after the first `before` ones, once it has come. */
    private JSONObject callLog(int before) throws InterruptedException {
        await(() -> callLogs() > before);
        return (JSONObject) com.alibaba.fastjson.JSON.toJSON(BackEnd.store().requestsOf("聊天业务-Voice-addVoiceVideoLog").get(before).get("Params"));
    }

    /** A party's media engine (a second engine of the RTC stand-in) joined to the channel under its call id. */
    private RtcEngine media(String channel, int uid) {
        RtcEngine engine = new RtcEngine();
        media.add(engine);
        engine.joinChannel(null, channel, null, uid);
        return engine;
    }

    /** A second party signed in to the signalling service under its call id; its call and message events go to events. */
    private RtmCallManager party(String callId) throws Exception {
        java.lang.reflect.InvocationHandler record = (proxy, method, args) -> {
            StringBuilder e = new StringBuilder(callId).append(' ').append(method.getName());
            for (Object a : args == null ? new Object[0] : args) {
                Object shown = a instanceof RtmMessage ? ((RtmMessage) a).getText()
                        : a instanceof RemoteInvitation ? ((RemoteInvitation) a).getChannelId() + " " + ((RemoteInvitation) a).getContent()
                        : a instanceof LocalInvitation ? "" : a;
                if (!"".equals(shown)) {
                    e.append(' ').append(shown);
                }
            }
            events.add(e.toString());
            return null;
        };
        ClassLoader loader = getClass().getClassLoader();
        RtmClient client = RtmClient.createInstance(app, MoApplication.appId,
                (RtmClientListener) Proxy.newProxyInstance(loader, new Class<?>[]{RtmClientListener.class}, record));
        client.login(null, callId, null);
        client.getRtmCallManager().setEventListener(
                (RtmCallEventListener) Proxy.newProxyInstance(loader, new Class<?>[]{RtmCallEventListener.class}, record));
        idle();
        return client.getRtmCallManager();
    }

    private LocalInvitation invite(RtmCallManager from, String to, String channel, String content) {
        LocalInvitation invitation = from.createLocalInvitation(to);
        invitation.setChannelId(channel);
        invitation.setContent(content);
        from.sendLocalInvitation(invitation, new io.agora.rtm.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                events.add("send failed " + errorInfo);
            }
        });
        return invitation;
    }

    /** The system's part: the call screen the program started. */
    private Activity opened(Class<? extends Activity> type) throws InterruptedException {
        org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(type, started(type)).setup();
        screens.put(c.get(), c);
        return c.get();
    }

    /** The next start of this screen that the program asked for. */
    private Intent started(Class<? extends Activity> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** The video call's floating window (an overlay holding the remote video container), or null. */
    private View floatWindow() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams && v.findViewById(R.id.remote_video_view_container) != null
                    && ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return v;
            }
        }
        return null;
    }

    private static JSONObject friend(String callId, String empNo, String name, String enName) {
        JSONObject o = new JSONObject(true);
        o.put("CallId", callId);
        o.put("EmpNo", empNo);
        o.put("EmpName", name);
        o.put("EnName", enName);
        o.put("ChineseName", name);
        return o;
    }

    /** Runs the main looper and the services the program started until the condition holds. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        Screens.await(condition, () -> connect = runServices(app, connect), () -> "condition not reached; events " + events);
    }

    private String getString(int id) {
        return app.getString(id);
    }
}
