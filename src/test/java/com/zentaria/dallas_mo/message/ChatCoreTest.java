package com.zentaria.dallas_mo.message;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.smack.SmackExt;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.service.ConnectService;
import com.zentaria.ichat.LoginHomeActivity;
import com.zentaria.ichat.MainActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import app.chat.invite.XmppManager;
import app.chat.ui.MessageFragment;
import app.chat.ui.SearchResultListener;
import app.prefs.AppPrefs;
import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat core (issue 5) from the main screen of the signed-in seeded user E1001, against prosody (stubs/prosody/start.sh)
 * and the back-end replacement; the other party (E1002) is a plain Smack client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCoreTest {

    /** The chat host's port: 5222 as the seeded home settings say (PROSODY_PORT moves both for a private run). */
    private static final String PORT = System.getenv("PROSODY_PORT") != null ? System.getenv("PROSODY_PORT") : "5222";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ConnectService> connect;
    /** Login results ConnectService hands to the message home's listener slot: "ok" or the failure code. */
    private final List<String> logins = new java.util.concurrent.CopyOnWriteArrayList<>();
    private int starts;
    private XMPPTCPConnection peer;

    @BeforeClass
    public static void startServers() throws Exception {
        Process p = new ProcessBuilder("sh", new File("stubs/prosody/start.sh").getAbsolutePath()).inheritIO().start();
        assertEquals("stubs/prosody/start.sh", 0, p.waitFor());
        BackEnd.start();
    }

    @Before
    public void setUp() {
        BackEnd.start();
        BackEnd.store().homeSettings.put("XmppServerPort", PORT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPrefs.setFirst(app, true);
        AppPrefs.setEmpNo("E1001");
        // one chat database per process: each test starts from an empty history
        DBHelper.getInstance().getSQLiteDB().deleteAll(ChatMessage.class);
        DBHelper.getInstance().getSQLiteDB().deleteAll(com.zentaria.dallas_core.bean.msgbean.ChatRecord.class);
        MessageFragment.messageHolderA = new SearchResultListener() {
            @Override
            public void onSelected(String value) {
                logins.add(value);
            }

            @Override
            public void onDismiss2() {
                logins.add("ok");
            }
        };
    }

    @After
    public void tearDown() {
        XmppManager.getInstance().disconnect();
        MessageFragment.messageHolderA = null;
        if (peer != null) {
            peer.disconnect();
        }
    }

    /** J01, J04, J10/J11, J14, J16: log in, receive a message in the Chats tab, open the chat, read it, answer. */
    @Test
    public void receiveOpenAndAnswerAChat() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // J01: the home settings give the chat host; ConnectService logs in as e1001 (the peer sees it online)
        peer = peer("e1002");
        await(() -> "127.0.0.1".equals(AppPrefs.getXmppServerIp()) && AppPrefs.getXmppServerPort() == Integer.parseInt(PORT));
        BlockingQueue<Message> got = inbox(peer);
        awaitOnline(main);

        // J04 + J11: a message from E1002 is stored and shows in the Chats tab with its unread count
        org.jivesoftware.smack.chat.Chat chat = ChatManager.getInstanceFor(peer).createChat("e1001@chat.example");
        SmackExt.sendMessageText(chat, "hello from Na", "0", "E1002,李娜,1,app", null, null, null, DateUtil.getISO8601Timestamp(), "{}");
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        await(() -> row(list, "hello from Na") != null);
        View row = row(list, "hello from Na");
        assertEquals("李娜", text(row, R.id.tv_name));
        assertEquals("1", text(row, R.id.tv_unread));
        ChatMessage in = messages("e1002").get(0);
        assertEquals("hello from Na", in.getContent());
        assertFalse(in.isMeSend());
        assertEquals("e1002", in.getFriendUsername());

        // J14: tapping the row opens the chat with its history and clears the unread count
        row.performClick();
        await(() -> top(main) instanceof ChatFragment);
        ChatFragment chatFragment = (ChatFragment) top(main);
        assertTrue(((TextView) chatFragment.getView().findViewById(R.id.title)).getText().toString().startsWith("李娜"));
        assertEquals(1, chatFragment.mMessages.size());
        assertEquals("hello from Na", chatFragment.mMessages.get(0).getContent());
        assertEquals(1, chatFragment.mMessageListView.getAdapter().getItemCount());
        assertEquals(0, DBHelper.getInstance().getSQLiteDB().queryFirst(com.zentaria.dallas_core.bean.msgbean.ChatRecord.class,
                "friendUserName=?", new String[]{"e1002"}, null, null).getUnReadMessageCount());

        // J16: typing a text and tapping send delivers it with the message fields, stored as sent
        ((EditText) main.findViewById(R.id.keyboard_input_editText)).setText("hi Na");
        main.findViewById(R.id.keyboard_sendText_button).performClick();
        Message answer = poll(got);
        assertEquals("hi Na", answer.getBody());
        assertEquals("0", SmackExt.getBodyType(answer));
        assertTrue(SmackExt.getMoreMsg(answer).startsWith("E1001,"));
        await(() -> chatFragment.mMessages.size() == 2);
        List<ChatMessage> stored = messages("e1002");
        assertEquals(2, stored.size());
        ChatMessage out = stored.get(1);
        assertEquals("hi Na", out.getContent());
        assertTrue(out.isMeSend());
        assertEquals("2", out.getMsgStatus());
    }

    /** J02: a message sent while the user was offline arrives at the next start and shows in the Chats tab. */
    @Test
    public void offlineMessageArrivesAtStart() throws Exception {
        peer = peer("e1003");
        String text = "while you were away " + System.nanoTime();
        SmackExt.sendMessageText(ChatManager.getInstanceFor(peer).createChat("e1001@chat.example"), text, "0", "E1003,王芳,1,app",
                null, null, null, DateUtil.getISO8601Timestamp(), "{}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        await(() -> row(list, text) != null);
        assertEquals("王芳", text(row(list, text), R.id.tv_name));
    }

    /** J05: with the app in the background a new message posts a notification; tapping it opens the main screen. */
    @Test
    public void backgroundMessageNotifiesAndTapOpensMain() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        peer = peer("e1002");
        awaitOnline(controller.get());
        controller.pause();
        assertTrue(AppPrefs.isShowNotifi());
        SmackExt.sendMessageText(ChatManager.getInstanceFor(peer).createChat("e1001@chat.example"), "are you there?", "0", "E1002,李娜,1,app",
                null, null, null, DateUtil.getISO8601Timestamp(), "{}");
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification[] found = new android.app.Notification[1];
        await(() -> {
            for (android.app.Notification x : shadowOf(nm).getAllNotifications()) {
                if (x.contentIntent != null && "are you there?".equals(String.valueOf(shadowOf(x).getContentText()))) {
                    found[0] = x;
                }
            }
            return found[0] != null;
        });
        android.app.Notification n = found[0];
        assertEquals("李娜", shadowOf(n).getContentTitle().toString());
        assertEquals("are you there?", shadowOf(n).getContentText().toString());
        n.contentIntent.send();
        await(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        new com.zentaria.dallas_mo.message.service.NotificationClickReceiver().onReceive(app, shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Failure path of J01: the chat host is down: the login fails, the user is told, the failure is reported. */
    @Test
    public void chatHostDownIsReported() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        BackEnd.store().homeSettings.put("XmppServerPort", String.valueOf(closed));
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("127.0.0.1:" + closed));
        await(() -> starts > 0 && logins.size() == starts);
        assertFalse(logins.contains("ok"));
        await(() -> !BackEnd.store().requestsOf("Exception-addXxtExceptionInfo").isEmpty());
        assertTrue(BackEnd.store().requestsOf("Exception-addXxtExceptionInfo").get(0).toString().contains("登录不上XMPP"));
    }

    /** J08: logging out disconnects the chat (the peer sees the user go offline), stops the service, opens the login home. */
    @Test
    public void logoutDisconnectsChat() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        peer = peer("e1002");
        awaitOnline(main);
        main.onLogoutSuccess(false);
        await(() -> !isOnline(peer, "e1001"));
        Intent stop = shadowOf(app).getNextStoppedService();
        assertNotNull(stop);
        assertEquals(ConnectService.class.getName(), stop.getComponent().getClassName());
        assertEquals(LoginHomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** The system's part: runs the ConnectService starts the program asked for (Robolectric only records them). */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!intent.getComponent().getClassName().equals(ConnectService.class.getName())) {
                continue;
            }
            if (connect == null) {
                connect = Robolectric.buildService(ConnectService.class, intent).create();
            }
            connect.withIntent(intent).startCommand(0, 1);
            starts++;
        }
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached; logins " + logins);
    }

    /** Waits until the app's user has a session on the chat host and every service start reported its login. */
    private void awaitOnline(MainActivity main) throws Exception {
        await(() -> isOnline(peer, "e1001") && logins.size() == starts);
        assertTrue(logins.contains("ok"));
    }

    /** Whether user's session answers: a disco#info to its full JID gets a result (the resource is "app"). */
    private static boolean isOnline(XMPPTCPConnection c, String user) {
        try {
            org.jivesoftware.smackx.disco.ServiceDiscoveryManager.getInstanceFor(c).discoverInfo(user + "@chat.example/app");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static XMPPTCPConnection peer(String user) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("127.0.0.1").setPort(Integer.parseInt(PORT)).setServiceName("chat.example").setResource("test")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.connect();
        c.login(user, user);
        return c;
    }

    private static BlockingQueue<Message> inbox(XMPPTCPConnection c) {
        BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        c.addAsyncStanzaListener(s -> {
            if (((Message) s).getBody() != null) {
                got.add((Message) s);
            }
        }, StanzaTypeFilter.MESSAGE);
        return got;
    }

    private Message poll(BlockingQueue<Message> got) throws InterruptedException {
        Message[] m = new Message[1];
        await(() -> (m[0] = got.poll()) != null);
        return m[0];
    }

    private static List<ChatMessage> messages(String friend) {
        return DBHelper.getInstance().getSQLiteDB().queryList(ChatMessage.class, "meUserName=? and friendUserName=?", new String[]{"e1001", friend}, "mDatetime", "ASC");
    }

    /** The Chats tab row whose last message is the given text, or null. */
    private static View row(RecyclerView list, String lastMessage) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (lastMessage.equals(text(list.getChildAt(i), R.id.tv_last_msg))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static Fragment top(MainActivity main) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (!(fragments.get(i) instanceof com.bumptech.glide.manager.SupportRequestManagerFragment)) {
                return fragments.get(i);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
