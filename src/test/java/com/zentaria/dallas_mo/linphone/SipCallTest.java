package com.zentaria.dallas_mo.linphone;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.smack.SmackExt;
import com.zentaria.dallas_core.ui.view.keyboard.KeyBoardMoreFunView;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard;
import com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.ChatFragment;
import com.zentaria.dallas_mo.message.GroupFriendsFragment;
import com.zentaria.dallas_mo.message.service.ConnectService;
import com.zentaria.ichat.MainActivity;
import com.zentaria.testsupport.Screens;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.Reason;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.invite.XmppManager;
import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.core.StatusHolder;
import app.prefs.AppPrefs;
import backend.BackEnd;

import static com.zentaria.testsupport.Screens.awaitReplies;
import static com.zentaria.testsupport.Screens.await;
import static com.zentaria.testsupport.Screens.awaitFragment;
import static com.zentaria.testsupport.Screens.awaitNextActivity;
import static com.zentaria.testsupport.Screens.layout;
import static com.zentaria.testsupport.Screens.poll;
import static com.zentaria.testsupport.Screens.press;
import static com.zentaria.testsupport.Screens.runServices;
import static com.zentaria.testsupport.Screens.signIn;
import static com.zentaria.testsupport.Screens.tap;
import static com.zentaria.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SIP calls of the signed-in seeded user E1002 (李娜, member of the group 移动技术发展部, extension 1002 from the
 * home setting's SipId); the other party is E1001's extension 1001 on a second Linphone core (the stand-in's in-process registrar).
 */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ConnectService> connect;
    private Core phone;

    @BeforeClass
    public static void startServers() throws Exception {
        Screens.startServers();
    }

    @Before
    public void setUp() {
        signIn(app, "E1002");
        StatusHolder.getInstance().setStatus(2); // signed in through the launcher: the main screen does not send the user back to it
        BackEnd.store().homeSettings.put("XmppServerPort", Screens.PORT);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the device plays the ringtone
    }

    @After
    public void tearDown() {
        awaitReplies();
        if (phone != null) {
            phone.stop();
        }
        if (connect != null) {
            connect.destroy();
        }
        Screens.signOutPeers();
        XmppManager.getInstance().disconnect();
    }

    /** S2 + S3 + S4: chat with 张伟, more -> voice: his extension rings, answers; the screen talks (timer, mute), minimises to the bubble and back, hangs up, his call ends. */
    @Test
    public void sipVoiceCallFromAChatAnsweredThenHungUp() throws Exception {
        List<Call> ringing = new CopyOnWriteArrayList<>();
        phone = extension("E1001", ringing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<VoiceActivity> controller = voiceCall(main, openChat(main, "张伟 (Wei Zhang)"));
        VoiceActivity screen = controller.get();
        assertEquals("Wei Zhang", text(screen, R.id.people_name_tv)); // the name in the language of the device (en-US)
        await(() -> ringing.size() == 1);
        assertEquals("1002", ringing.get(0).getRemoteAddress().getUsername());
        assertEquals(Call.State.OutgoingRinging, screen.currentCall.getState());
        // ringing out: no answer button, no minimise or call controls before the call is connected
        for (int id : new int[]{R.id.open_iv, R.id.iv_shouqi, R.id.stop_iv1, R.id.time_tv}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }

        // answered: the timer runs, mute and speaker show; mute turns the microphone off
        ringing.get(0).accept();
        await(() -> screen.timeText.getVisibility() == View.VISIBLE && !text(screen, R.id.time_tv).equals("00:00"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_shouqi).getVisibility());
        press(screen.findViewById(R.id.stop_iv1));
        assertFalse(LinphoneManager.getCore().micEnabled());

        // S3: minimised (overlay allowed), the call shows as the bubble with its time; a tap on it brings the call screen back
        ShadowSettings.setCanDrawOverlays(true);
        press(screen.findViewById(R.id.iv_shouqi));
        VoiceFloatingView bubble = ConnectService.getFloatingView(connect.get());
        await(() -> bubble.isAttachedToWindow() && MoApplication.getToken().matches("\\d\\d:\\d\\d"));
        press(bubble);
        Intent again = shadowOf(app).getNextStartedActivity();
        while (again.getComponent() == null) {
            again = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(VoiceActivity.class.getName(), again.getComponent().getClassName());
        // the system's part: FLAG_ACTIVITY_NEW_TASK brings the call's task to the front, the screen resumes; the bubble stays away
        controller.pause().resume();
        String shown = text(screen, R.id.time_tv);
        await(() -> !text(screen, R.id.time_tv).equals(shown)); // a tick of the call timer later
        assertFalse(bubble.isAttachedToWindow());

        press(screen.findViewById(R.id.close_iv));
        assertTrue(screen.isFinishing());
        await(() -> ringing.get(0).getState() == Call.State.Released && LinphoneManager.getCore().getCallsNb() == 0);
        controller.pause().stop().destroy();
    }

    /** Incoming: with the app in the background, 张伟's offline-call message (body type 12) opens the call screen; his extension's call rings there, is answered, then hung up. */
    @Test
    public void sipCallFromTheOfflineCallMessageAnsweredThenHungUp() throws Exception {
        phone = extension("E1001", new CopyOnWriteArrayList<>());
        ActivityController<VoiceActivity> controller = openedByTheOfflineCallMessage();
        VoiceActivity screen = controller.get();
        assertEquals(View.GONE, screen.openButton.getVisibility()); // nothing to answer before his call comes

        // his extension calls: the screen rings with his name (looked up by his number); answered, both sides talk
        Call his = phone.invite("sip:1002@sip.chat.example");
        await(() -> screen.openButton.getVisibility() == View.VISIBLE && text(screen, R.id.people_name_tv).equals("Wei Zhang"), () -> { },
                () -> "not ringing: title '" + text(screen, R.id.time_title_tv) + "' finishing " + screen.isFinishing() + " call " + screen.currentCall
                        + " his " + his.getState() + " app calls " + java.util.Arrays.toString(LinphoneManager.getCore().getCalls()));
        press(screen.openButton);
        await(() -> his.getState() == Call.State.StreamsRunning && screen.timeText.getVisibility() == View.VISIBLE);

        press(screen.findViewById(R.id.close_iv));
        assertTrue(screen.isFinishing());
        await(() -> his.getState() == Call.State.Released && LinphoneManager.getCore().getCallsNb() == 0);
        controller.pause().stop().destroy();
    }

    /** Incoming with the app in front: 张伟's extension calls, the Chats tab opens the call screen, which rings with his name and is answered. */
    @Test
    public void sipCallWithTheAppInFrontAnswered() throws Exception {
        phone = extension("E1001", new CopyOnWriteArrayList<>());
        Robolectric.buildActivity(MainActivity.class).setup();
        signInToChatAndSip();
        Call his = phone.invite("sip:1002@sip.chat.example");
        ActivityController<VoiceActivity> controller = Robolectric.buildActivity(VoiceActivity.class, startedCallScreen()).setup();
        VoiceActivity screen = controller.get();
        await(() -> screen.openButton.getVisibility() == View.VISIBLE && text(screen, R.id.people_name_tv).equals("Wei Zhang"), () -> { },
                () -> "not ringing: title '" + text(screen, R.id.time_title_tv) + "' name '" + text(screen, R.id.people_name_tv) + "' finishing "
                        + screen.isFinishing() + " call " + screen.currentCall + " his " + his.getState() + " app calls "
                        + java.util.Arrays.toString(LinphoneManager.getCore().getCalls()));
        press(screen.openButton);
        await(() -> his.getState() == Call.State.StreamsRunning && screen.timeText.getVisibility() == View.VISIBLE);
        press(screen.findViewById(R.id.close_iv));
        await(() -> his.getState() == Call.State.Released && LinphoneManager.getCore().getCallsNb() == 0);
        controller.pause().stop().destroy();
    }

    /** Incoming, his call ends before the answer: the call screen the offline-call message opened rings, he cancels, the screen closes. */
    @Test
    public void sipCallCancelledByTheCallerBeforeTheAnswer() throws Exception {
        phone = extension("E1001", new CopyOnWriteArrayList<>());
        ActivityController<VoiceActivity> controller = openedByTheOfflineCallMessage();
        VoiceActivity screen = controller.get();
        Call his = phone.invite("sip:1002@sip.chat.example");
        await(() -> screen.openButton.getVisibility() == View.VISIBLE && screen.currentCall != null);
        his.terminate();
        await(() -> screen.isFinishing() && LinphoneManager.getCore().getCallsNb() == 0);
        Screens.awaitToast("结束通话");
        assertNull(screen.ringPlayer); // the ring stopped and its player released
        controller.pause().stop().destroy();
    }

    /** He has written before (his row in Chats); with the app in the background his offline-call message (body type 12) comes: the call screen it opens, set up. */
    private ActivityController<VoiceActivity> openedByTheOfflineCallMessage() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        signInToChatAndSip();
        XMPPTCPConnection peer = Screens.peer("e1001");
        Chat chat = ChatManager.getInstanceFor(peer).createChat("e1002@chat.example");
        Screens.sendText(peer, "e1002", "hello", "E1001,张伟,30567,app");
        await(() -> ChatQueries.listChatRecords().stream().anyMatch(r -> "e1001".equals(r.getFriendUsername())));
        main.pause();
        SmackExt.sendMessageText(chat, "语音通话", "12", "E1001,张伟,30567,app", null, null, null, DateUtil.getISO8601Timestamp(), "{}");
        return Robolectric.buildActivity(VoiceActivity.class, startedCallScreen()).setup();
    }

    /** The call screen the program started (the system's part runs it). */
    private Intent startedCallScreen() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null
                && VoiceActivity.class.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    /** S2 ends: 张伟's extension declines the call (the screen closes, nothing is written); called again, he answers and hangs up:
     *  the screen closes and the chat gets the summary with the call time, sent to him and stored here. */
    @Test
    public void sipCallDeclinedThenHungUpByThePeer() throws Exception {
        List<Call> ringing = new CopyOnWriteArrayList<>();
        phone = extension("E1001", ringing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatFragment chat = openChat(main, "张伟 (Wei Zhang)");
        BlockingQueue<Message> inbox = Screens.inbox(Screens.peer("e1001"));

        ActivityController<VoiceActivity> declined = voiceCall(main, chat);
        await(() -> ringing.size() == 1 && declined.get().currentCall != null);
        ringing.get(0).decline(Reason.Declined);
        await(() -> declined.get().isFinishing());
        Screens.awaitToast("结束通话");
        declined.pause().stop().destroy();

        ActivityController<VoiceActivity> controller = voiceCall(main, chat);
        VoiceActivity screen = controller.get();
        await(() -> ringing.size() == 2);
        ringing.get(1).accept();
        await(() -> screen.timeText.getVisibility() == View.VISIBLE && text(screen, R.id.time_tv).compareTo("00:02") >= 0);
        ringing.get(1).terminate();
        await(() -> screen.isFinishing());
        String time = screen.durationBuffer.toString();
        assertEquals("[你挂断-语音] 通话时间 " + time, poll(inbox, Screens::await).getBody()); // the first message: the declined call sent none
        assertEquals("通话时间 " + time + " [我挂断-语音]", ChatServices.getInstance().getChatDatabase()
                .queryByField(ChatMessage.class, "mDatetime", "DESC").get(0).getContent());
        await(() -> LinphoneManager.getCore().getCallsNb() == 0);
        controller.pause().stop().destroy();
    }

    /** S2 refused by the server: the friend (Nguyen Van An, V2001) has no call number; the voice item shows the server's message and places no call. */
    @Test
    public void sipCallToAFriendWithNoCallNumber() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pressVoiceItem(main, openChat(main, "Nguyen Van An (An Nguyen)"));
        Screens.awaitToast("This employee has no call number");
        assertEquals(0, LinphoneManager.getCore().getCallsNb());
    }

    /** The system's part: runs the chat service the main screen started, which signs in to chat and SIP (its engine logs the home setting's SipId in). */
    private void signInToChatAndSip() {
        await(() -> !AppPrefs.getXxtDialNumber().isEmpty());
        connect = runServices(app, null);
        await(() -> LinphoneManager.isRegistered() && XmppManager.getInstance().getConnection() != null
                && XmppManager.getInstance().getConnection().isAuthenticated());
        // a second start of the service at start-up may register the extension once more (off the main thread, after the
        // network probe): a call placed while that registration runs finds nobody; let the start-up settle, as a caller would
        Screens.idleFor(1500);
        await(LinphoneManager::isRegistered);
    }

    /** Signs in to chat and SIP, then opens the chat with the friend of this row from the Contacts tab. */
    private ChatFragment openChat(MainActivity main, String row) {
        signInToChatAndSip();
        // Contacts tab -> my groups: the list keeps its groups' members (the voice call is for members of 移动技术发展部)
        IndexStickyView contacts = Screens.openContactsTab(main);
        press(contacts.findViewById(R.id.ll_firends_group));
        RecyclerView groups = awaitFragment(main, GroupFriendsFragment.class).getView().findViewById(R.id.recycler_view);
        await(() -> layout(main) && groups.getChildCount() == 3 && AppPrefs.getGroupImageData().contains("移动技术发展部"));
        main.onBackPressed();
        await(() -> layout(main) && Screens.rowWithText(contacts.mRecyclerView, row) != null);
        tap(contacts.mRecyclerView, Screens.rowWithText(contacts.mRecyclerView, row));
        return awaitFragment(main, ChatFragment.class);
    }

    /** more -> voice: the friend's call id is looked up, the call placed, the call screen opened (the system's part: it runs). */
    private ActivityController<VoiceActivity> voiceCall(MainActivity main, ChatFragment chat) {
        pressVoiceItem(main, chat);
        Intent next = awaitNextActivity(main);
        while (next.getComponent() == null) { // system screens the main screen asks for
            next = awaitNextActivity(main);
        }
        assertEquals(VoiceActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VoiceActivity.class, next).setup();
    }

    /** The chat keyboard's more -> voice item. */
    private void pressVoiceItem(MainActivity main, ChatFragment chat) {
        ChatKeyboard keyboard = chat.getView().findViewById(R.id.chat_keyboard);
        KeyBoardMoreFunView more = keyboard.moreFunView;
        if (more.getVisibility() != View.VISIBLE) {
            press(keyboard.toolBoxView.getMoreFunButton());
        }
        layout(main);
        for (int i = 0; i < more.adapter.getItems().size(); i++) {
            if (((KeyBoardMoreFunView.FunItem) more.adapter.getItem(i)).funType == KeyBoardMoreFunType.FUN_TYPE_VOICE.value()) {
                tap(more.recyclerView, more.recyclerView.getChildAt(i));
            }
        }
    }

    // ---- the other party

    /** The seeded user's extension (his SipId "user|password|host|outer host|port|port") registered on a core of its own; incoming calls go to ringing. */
    private Core extension(String empNo, List<Call> ringing) {
        String[] sip = BackEnd.store().account(empNo).getString("SipId").split("\\|");
        Core core = Factory.instance().createCore(null, null, app);
        core.addListener(new CoreListenerStub() {
            @Override
            public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
                if (state == Call.State.IncomingReceived) {
                    ringing.add(call);
                }
            }
        });
        core.addAuthInfo(Factory.instance().createAuthInfo(sip[0], null, sip[1], null, null, sip[2]));
        ProxyConfig cfg = core.createProxyConfig();
        cfg.setIdentityAddress(Factory.instance().createAddress("sip:" + sip[0] + "@" + sip[2] + ":" + sip[4]));
        cfg.enableRegister(true);
        core.addProxyConfig(cfg);
        core.setDefaultProxyConfig(cfg);
        core.start();
        return core;
    }
}
