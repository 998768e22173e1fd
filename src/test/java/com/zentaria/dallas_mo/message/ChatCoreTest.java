package com.zentaria.dallas_mo.message;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.smack.SmackExt;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.service.ConnectService;
import com.zentaria.ichat.LoginHomeActivity;
import com.zentaria.ichat.MainActivity;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

import app.chat.invite.ConnectionStateListener;
import app.chat.invite.XmppManager;
import app.chat.ui.MessageFragment;
import app.chat.ui.SearchResultListener;
import app.prefs.AppPrefs;
import backend.BackEnd;

import static com.zentaria.testsupport.Screens.nextScreen;
import static com.zentaria.testsupport.Screens.awaitReplies;
import static com.zentaria.testsupport.Screens.awaitTicking;
import static com.zentaria.testsupport.Screens.download;
import static com.zentaria.testsupport.Screens.idle;
import static com.zentaria.testsupport.Screens.inbox;
import static com.zentaria.testsupport.Screens.isOnline;
import static com.zentaria.testsupport.Screens.peer;
import static com.zentaria.testsupport.Screens.poll;
import static com.zentaria.testsupport.Screens.press;
import static com.zentaria.testsupport.Screens.PORT;
import static com.zentaria.testsupport.Screens.rowWhere;
import static com.zentaria.testsupport.Screens.sendText;
import static com.zentaria.testsupport.Screens.signIn;
import static com.zentaria.testsupport.Screens.signOutPeers;
import static com.zentaria.testsupport.Screens.tapAt;
import static com.zentaria.testsupport.Screens.tapChild;
import static com.zentaria.testsupport.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat core from the main screen of the signed-in seeded user E1001, against prosody (stubs/prosody/start.sh)
 * and the back-end replacement; the other party (E1002) is a plain Smack client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCoreTest {


    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ConnectService> connect;
    /** Login results ConnectService hands to the message home's listener slot: "ok" or the failure code. */
    private final List<String> logins = new java.util.concurrent.CopyOnWriteArrayList<>();
    private int starts;
    private XMPPTCPConnection peer;

    @BeforeClass
    public static void startServers() throws Exception {
        Screens.startServers();
    }

    @Before
    public void setUp() {
        signIn(app, "E1001");
        BackEnd.store().homeSettings.put("XmppServerPort", PORT);
        // one chat database per process: each test starts from an empty history
        DBHelper.getInstance().getSQLiteDB().deleteAll(ChatMessage.class);
        DBHelper.getInstance().getSQLiteDB().deleteAll(com.zentaria.dallas_core.bean.msgbean.ChatRecord.class);
        MessageFragment.messageHolderA = new SearchResultListener() {
            @Override
            public void onXmppLoginFailed(String value) {
                logins.add(value);
            }

            @Override
            public void onXmppLoginSucceeded() {
                logins.add("ok");
            }
        };
    }

    @After
    public void tearDown() {
        awaitReplies(); // no reply of a test may reach the next one
        XmppManager.getInstance().disconnect();
        MessageFragment.messageHolderA = null;
        signOutPeers();
    }

    /** Log in, receive a message in the Chats tab, open the chat, read it, answer. */
    @Test
    public void receiveOpenAndAnswerAChat() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home settings give the chat host; ConnectService logs in as e1001 (the peer sees it online)
        peer = peer("e1002");
        await(() -> "127.0.0.1".equals(AppPrefs.getXmppServerIp()) && AppPrefs.getXmppServerPort() == Integer.parseInt(PORT));
        BlockingQueue<Message> got = inbox(peer);
        awaitOnline(main);

        // a message from E1002 is stored and shows in the Chats tab with its unread count
        sendText(peer, "e1001", "hello from Na", "E1002,李娜,1,app");
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        await(() -> row(list, "hello from Na") != null);
        View row = row(list, "hello from Na");
        assertEquals("李娜", text(row, R.id.tv_name));
        assertEquals("1", text(row, R.id.tv_unread));
        ChatMessage in = messages("e1002").get(0);
        assertEquals("hello from Na", in.getContent());
        assertFalse(in.isMeSend());
        assertEquals("e1002", in.getFriendUsername());

        // tapping the row opens the chat with its history and clears the unread count
        press(row);
        await(() -> top(main) instanceof ChatFragment);
        ChatFragment chatFragment = (ChatFragment) top(main);
        assertTrue(((TextView) chatFragment.getView().findViewById(R.id.title)).getText().toString().startsWith("李娜"));
        assertEquals(1, chatFragment.mMessages.size());
        assertEquals("hello from Na", chatFragment.mMessages.get(0).getContent());
        assertEquals(1, chatFragment.mMessageListView.getAdapter().getItemCount());
        assertEquals(0, DBHelper.getInstance().getSQLiteDB().queryFirst(com.zentaria.dallas_core.bean.msgbean.ChatRecord.class,
                "friendUserName=?", new String[]{"e1002"}, null, null).getUnReadMessageCount());

        // typing a text and tapping send delivers it with the message fields, stored as sent
        ((EditText) main.findViewById(R.id.keyboard_input_editText)).setText("hi Na");
        press(main.findViewById(R.id.keyboard_sendText_button));
        Message answer = poll(got, this::await);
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

        // a message without the sender's fields (moreMsg): its plain words are no link, its avatar opens her card
        sendText(peer, "e1001", "see my profile page", "");
        await(() -> chatFragment.mMessages.size() == 3 && shown(chatFragment, 2, R.id.iv_chat_avatar) != null);
        CharSequence said = ((TextView) bubble(chatFragment, 2, R.id.tv_chat_msg_content_text)).getText();
        assertEquals(0, ((android.text.Spanned) said).getSpans(0, said.length(), android.text.style.ClickableSpan.class).length);
        press(bubble(chatFragment, 2, R.id.iv_chat_avatar));
        await(() -> top(main) instanceof MsgPerInfoFragmentOrganizational);
        assertEquals("e1002", top(main).getArguments().getString("empNo"));
    }

    /** A message sent while the user was offline arrives at the next start from the launcher and shows in the Chats tab. */
    @Test
    public void offlineMessageArrivesAtStart() throws Exception {
        peer = peer("e1003");
        String text = "while you were away " + System.nanoTime();
        sendText(peer, "e1001", text, "E1003,王芳,1,app");
        AppPrefs.setChatLastTime(""); // no start from the launcher since the sign-in: the catch-up asks from now, the chat host delivers the message
        com.zentaria.ichat.LauncherActivity launcher = Robolectric.buildActivity(com.zentaria.ichat.LauncherActivity.class).setup().get();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        await(() -> row(list, text) != null);
        assertEquals("王芳", text(row(list, text), R.id.tv_name));
        awaitOnline(main); // no login of this test may outlive it
    }

    /** With the app in the background a new message posts a notification; tapping it opens the main screen. */
    @Test
    public void backgroundMessageNotifiesAndTapOpensMain() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        peer = peer("e1002");
        awaitOnline(controller.get());
        controller.pause();
        assertTrue(AppPrefs.isShowNotifi());
        sendText(peer, "e1001", "are you there?", "E1002,李娜,1,app");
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
        assertEquals(MainActivity.class.getName(), nextScreen(controller.get()).getComponent().getClassName());
    }

    /** Failure path of the chat login: the chat host is down: the login fails, the user is told, the failure is reported. */
    @Test
    public void chatHostDownIsReported() throws Exception {
        int closed = closedPort();
        BackEnd.store().homeSettings.put("XmppServerPort", String.valueOf(closed));
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("127.0.0.1:" + closed));
        await(() -> starts > 0 && logins.size() == starts);
        assertFalse(logins.contains("ok"));
        // the store outlives the tests of this class: this test's report names the closed port
        await(() -> BackEnd.store().requestsOf("Exception-addXxtExceptionInfo").stream().anyMatch(r -> r.toString().contains(":" + closed)));
        assertTrue(BackEnd.store().requestsOf("Exception-addXxtExceptionInfo").stream().anyMatch(r -> r.toString().contains("登录不上XMPP") && r.toString().contains(":" + closed)));
    }

    /** Logging out disconnects the chat (the peer sees the user go offline), stops the service, opens the login home. */
    @Test
    public void logoutDisconnectsChat() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        peer = peer("e1002");
        awaitOnline(main);
        main.onLogoutSuccess(false);
        assertNull(ConnectionStateListener.callback);
        await(() -> !isOnline(peer, "e1001"));
        Intent stop = shadowOf(app).getNextStoppedService();
        assertNotNull(stop);
        assertEquals(ConnectService.class.getName(), stop.getComponent().getClassName());
        assertEquals(LoginHomeActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    /** Pictures both ways (E1002's is fetched from the replacement and shown, opens in the viewer; one picked from the album is uploaded and E1002 downloads it), the sender's card, then a voice clip sent and played. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pictureBothWays() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        peer = peer("e1002");
        BlockingQueue<Message> got = inbox(peer);
        awaitOnline(main);

        // E1002's client uploaded a picture and sends its URLs
        String url = "https://cdn.chat.example/Notice/" + BackEnd.store().putFile("na.jpg", jpeg(80, 60, android.graphics.Color.BLUE));
        SmackExt.sendMessageImage(ChatManager.getInstanceFor(peer).createChat("e1001@chat.example"), "[图片]", "2", "E1002,李娜,1,app",
                url, url, null, null, DateUtil.getISO8601Timestamp(), null);
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        await(() -> rowWhere(list, R.id.tv_name, "李娜"::equals) != null);
        press(rowWhere(list, R.id.tv_name, "李娜"::equals));
        await(() -> top(main) instanceof ChatFragment);
        ChatFragment chat = (ChatFragment) top(main);
        // the bubble loads the picture from the replacement and keeps a local copy
        await(() -> !android.text.TextUtils.isEmpty(messages("e1002").get(0).getPicCompressBase()));
        ChatMessage in = messages("e1002").get(0);
        assertEquals(url, in.getContent());
        assertEquals(80, android.graphics.BitmapFactory.decodeFile(com.zentaria.dallas_core.util.file.FileUtil.getAppImageCacheDir() + in.getPicCompressBase()).getWidth());
        // a tap on the picture opens the picture viewer; a tap on the avatar, the sender's card
        await(() -> bubble(chat, 0, R.id.iv_chat_msg_content_image) != null);
        press(bubble(chat, 0, R.id.iv_chat_msg_content_image));
        await(() -> top(main) instanceof com.zentaria.dallas_core.util.dialog.PhotoListFragment);
        main.onBackPressed();
        await(() -> top(main) == chat);
        press(bubble(chat, 0, R.id.iv_chat_avatar));
        await(() -> top(main) instanceof MsgPerInfoFragmentOrganizational);
        assertEquals("e1002", top(main).getArguments().getString("empNo"));
        TextView sendOrAdd = top(main).getView().findViewById(R.id.tv_send_msg);
        await(() -> app.getString(R.string.chat_perinfo).equals(sendOrAdd.getText().toString())); // E1002 is a friend: "send message"
        main.onBackPressed();
        await(() -> top(main) == chat);

        // "+" -> album: the picker hands back a picture; it is uploaded and its URLs go out in the stanza
        File picked = new File(app.getCacheDir(), "picked.jpg");
        java.nio.file.Files.write(picked.toPath(), jpeg(120, 90, android.graphics.Color.RED));
        press(chat.mChatKyboard.getmToolBoxView().getmButtonMoreFun());
        tapChild(main.findViewById(R.id.moreFunGridView), 0, this::await);
        TextView album = ((ViewGroup) main.findViewById(R.id.moreFunGridView)).getChildAt(0).findViewById(R.id.more_fun_name);
        assertEquals(album.getText() + " reads on one line", 1, album.getLineCount());
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(main).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        Message sent = poll(got, this::await);
        assertEquals("2", SmackExt.getBodyType(sent));
        byte[] down = download(SmackExt.getImgBody(sent));
        android.graphics.Bitmap received = android.graphics.BitmapFactory.decodeByteArray(down, 0, down.length);
        assertTrue(received.getWidth() > 0); // the picked picture (120x90), watermarked
        // the watermarked copy is written to the app's own storage, not to the shared storage's root
        assertEquals(0, android.os.Environment.getExternalStorageDirectory().list((d, n) -> n.endsWith(".jpg")).length);
        await(() -> "2".equals(messages("e1002").get(1).getMsgStatus()));
        ChatMessage out = messages("e1002").get(1);
        assertTrue(out.isMeSend());
        assertEquals(SmackExt.getImgBody(sent), out.getContent());
        assertEquals(SmackExt.getImgCompress(sent), out.getPicCompress());
        assertEquals(2, chat.mMessages.size());

        // hold to talk for over a second: the clip is uploaded and goes out as type 3 with its length
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        com.zentaria.dallas_core.ui.view.keyboard.KeyBoardToolBoxView toolbox = chat.mChatKyboard.getmToolBoxView();
        press(main.findViewById(R.id.keyboard_voice_button));
        View talk = main.findViewById(R.id.keyboard_record_voice_button);
        byte[] voice = "the microphone's AAC frames".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        holdToTalk(talk, toolbox, voice);
        Message clip = poll(got, this::await);
        assertEquals("3", SmackExt.getBodyType(clip));
        assertTrue(toolbox.recorder.getDurationSeconds() >= 1); // held 1.5 s; a loaded machine may stretch the hold
        assertEquals(String.valueOf(toolbox.recorder.getDurationSeconds()), SmackExt.getTime(clip));
        assertTrue(java.util.Arrays.equals(voice, download(SmackExt.getTimeBody(clip))));
        await(() -> messages("e1002").size() == 3 && chat.mMessages.size() == 3);
        assertEquals(MessageType.MESSAGE_TYPE_VOICE.value(), messages("e1002").get(2).getMessageType());

        // a tap on the voice bubble plays the clip from its URL (the device's player knows it as a one-second clip)
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(SmackExt.getTimeBody(clip)),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        chat.mMessageListView.scrollToPosition(2);
        await(() -> bubble(chat, 2, R.id.ll_chat_msg_content_layout) != null);
        press(bubble(chat, 2, R.id.ll_chat_msg_content_layout));
        await(() -> chat.getPlayer() != null && chat.getPlayer().isPlaying());
    }

    /** E1002's picture comes over plain http and its original is gone from the server: "查看原图" says so and offers it again. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void viewerReportsMissingHttpOriginal() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        peer = peer("e1002");
        awaitOnline(main);
        String thumb = "http://cdn.chat.example/Notice/" + BackEnd.store().putFile("thumb.jpg", jpeg(80, 60, android.graphics.Color.GREEN));
        SmackExt.sendMessageImage(ChatManager.getInstanceFor(peer).createChat("e1001@chat.example"), "[图片]", "2", "E1002,李娜,1,app",
                "http://cdn.chat.example/Notice/gone.jpg", thumb, null, null, DateUtil.getISO8601Timestamp(), null);
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        await(() -> rowWhere(list, R.id.tv_name, "李娜"::equals) != null);
        press(rowWhere(list, R.id.tv_name, "李娜"::equals));
        await(() -> top(main) instanceof ChatFragment);
        ChatFragment chat = (ChatFragment) top(main);
        await(() -> !android.text.TextUtils.isEmpty(messages("e1002").get(0).getPicCompressBase()) && bubble(chat, 0, R.id.iv_chat_msg_content_image) != null);
        press(bubble(chat, 0, R.id.iv_chat_msg_content_image));
        await(() -> top(main) instanceof com.zentaria.dallas_core.util.dialog.PhotoListFragment);
        View page = top(main).getView();
        press(page.findViewById(R.id.rl_load_pic));
        await(() -> app.getString(R.string.download_06).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.findViewById(R.id.progress_load_pic).isShown());
        assertTrue(page.findViewById(R.id.rl_load_pic).isShown());
    }

    /** E1002's encoded pictures (".xxta") are kept when the picture can't be had: its host is down, or its text holds no picture. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void encodedPicturesKeptWhenTheirDownloadFails() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        peer = peer("e1002");
        awaitOnline(main);
        String down = "https://127.0.0.1:" + closedPort() + "/Notice/down.xxta";
        String words = java.util.Base64.getEncoder().encodeToString("these words hold no picture".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String noPicture = "https://cdn.chat.example/Notice/" + BackEnd.store().putFile("words.xxta",
                (words.substring(0, 19) + "x" + words.substring(19)).getBytes(java.nio.charset.StandardCharsets.UTF_8)); // the 20th character is dropped before decoding
        org.jivesoftware.smack.chat.Chat chat = ChatManager.getInstanceFor(peer).createChat("e1001@chat.example");
        SmackExt.sendMessageImage(chat, "[图片]", "2", "E1002,李娜,1,app", down, down, null, null, DateUtil.getISO8601Timestamp(), null);
        SmackExt.sendMessageImage(chat, "[图片]", "2", "E1002,李娜,1,app", noPicture, noPicture, null, null, DateUtil.getISO8601Timestamp(), null);
        await(() -> messages("e1002").size() == 2);
        assertEquals(MessageType.MESSAGE_TYPE_IMAGE.value(), messages("e1002").get(0).getMessageType());
    }

    /** A recall within 2 minutes, from E1002 and from the user (same send time, type 9); after 2 minutes it is refused (at the tap, and the menu then offers delete). */
    @Test
    public void recallWithinTwoMinutes() throws Exception {
        ChatMessage old = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
        old.setMeUsername("e1001");
        old.setFriendUsername("e1002");
        old.setFriendNickname("李娜");
        old.setContent("almost two minutes ago");
        old.setmSendTime("2000-01-01T00:00:00.000Z");
        old.setMsgStatus("2");
        old.setMoreMsg("E1001,张伟,1,app");
        DBHelper.getInstance().getSQLiteDB().save(old);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        peer = peer("e1002");
        BlockingQueue<Message> got = inbox(peer);
        awaitOnline(main);
        org.jivesoftware.smack.chat.Chat toApp = ChatManager.getInstanceFor(peer).createChat("e1001@chat.example");
        String sentAt = DateUtil.getISO8601Timestamp();
        SmackExt.sendMessageText(toApp, "wrong chat", "0", "E1002,李娜,1,app", null, null, null, sentAt, "{}");
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        await(() -> row(list, "wrong chat") != null);
        long sentOld = System.currentTimeMillis() - 110_000; // the old message is now inside the 2 minutes (10 s to open the chat)
        old.setDatetime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date(sentOld)));
        DBHelper.getInstance().getSQLiteDB().update(old);
        press(row(list, "wrong chat"));
        await(() -> top(main) instanceof ChatFragment);
        ChatFragment chat = (ChatFragment) top(main);

        // too late at the tap: the menu opened inside the 2 minutes, the tap comes after them: refused, nothing sent
        String recall = app.getString(R.string.msg_back);
        assertEquals(recall, menuItem(chat, 0, 1));
        while (System.currentTimeMillis() <= sentOld + 120_500) {
            Thread.sleep(100);
        }
        tapMenuItem(chat, 1);
        android.app.Dialog refused = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof com.zentaria.dallas_core.util.dialog.MsgBackDialog && refused.isShowing());
        refused.dismiss();
        assertEquals(MessageType.MESSAGE_TYPE_TEXT.value(), messages("e1002").get(0).getMessageType());

        // E1002 recalls: the stored message and its bubble become the notice
        SmackExt.sendMessageText(toApp, "wrong chat", "9", "E1002,李娜,1,app", null, null, null, sentAt, "{}");
        await(() -> messages("e1002").get(1).getMessageType() == MessageType.MESSAGE_TYPE_BACK.value() && shown(chat, 1, R.id.tv_chat_notice_msg) != null
                && "\"李娜\"撤回了一条消息".equals(((TextView) shown(chat, 1, R.id.tv_chat_notice_msg)).getText().toString()));
        assertEquals(List.of("\"李娜\"撤回了一条消息"), seen(main, chat, 1)); // the row shows the notice alone, not the recalled text
        assertEquals(2, chat.mMessages.size());

        // the user sends, long-presses the bubble and recalls: E1002 gets type 9 with the same send time
        ((EditText) main.findViewById(R.id.keyboard_input_editText)).setText("sorry");
        press(main.findViewById(R.id.keyboard_sendText_button));
        Message sent = poll(got, this::await);
        await(() -> shown(chat, 2, R.id.tv_chat_msg_content_text) != null);
        assertEquals(recall, menuItem(chat, 2, 1));
        tapMenuItem(chat, 1);
        Message recalled = poll(got, this::await);
        assertEquals("9", SmackExt.getBodyType(recalled));
        assertEquals(SmackExt.getSendTime(sent), SmackExt.getSendTime(recalled));
        await(() -> messages("e1002").get(2).getMessageType() == MessageType.MESSAGE_TYPE_BACK.value()
                && "你撤回了一条消息".equals(((TextView) shown(chat, 2, R.id.tv_chat_notice_msg)).getText().toString()));
        assertEquals(List.of("你撤回了一条消息"), seen(main, chat, 2));

        // too late: the old message now offers delete in the recall's place
        assertEquals(app.getString(R.string.delete), menuItem(chat, 0, 1));
    }

    /** A text sent while the chat connection is lost is kept as failed; once back, a tap on the failure mark resends it with its send time; copy and link. */
    @Test
    public void failedSendIsResent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        peer = peer("e1002");
        BlockingQueue<Message> got = inbox(peer);
        awaitOnline(main);
        ChatFragment chat = chatOpenedFromHerMessage(main, "ping www.example.com/status");

        XmppManager.getInstance().getConnection().disconnect(); // the network goes away
        ((EditText) main.findViewById(R.id.keyboard_input_editText)).setText("pong");
        press(main.findViewById(R.id.keyboard_sendText_button));
        await(() -> messages("e1002").size() == 2 && bubble(chat, 1, R.id.img_msg_status) != null && bubble(chat, 1, R.id.img_msg_status).isShown());
        ChatMessage failed = messages("e1002").get(1);
        assertEquals("3", failed.getMsgStatus());
        assertTrue(got.isEmpty());

        assertTrue(XmppManager.getInstance().login("e1001", "e1001").isSuccess()); // back: the service logs in again
        press(bubble(chat, 1, R.id.img_msg_status));
        Message resent = poll(got, this::await);
        assertEquals("pong", resent.getBody());
        assertEquals(failed.getmSendTime(), SmackExt.getSendTime(resent));
        await(() -> "2".equals(messages("e1002").get(1).getMsgStatus()) && !bubble(chat, 1, R.id.img_msg_status).isShown());
        assertEquals(2, messages("e1002").size());

        // long-press -> copy puts the text on the clipboard
        assertEquals(app.getString(R.string.copy), menuItem(chat, 1, 0));
        tapMenuItem(chat, 0);
        assertEquals("pong", ((android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());

        // a tap on the link in E1002's bubble opens it in the in-app web view
        chat.mMessageListView.scrollToPosition(0);
        await(() -> bubble(chat, 0, R.id.tv_chat_msg_content_text) != null);
        TextView linked = (TextView) bubble(chat, 0, R.id.tv_chat_msg_content_text);
        ((android.text.Spanned) linked.getText()).getSpans(0, linked.length(), android.text.style.ClickableSpan.class)[0].onClick(linked);
        await(() -> top(main) instanceof com.zentaria.dallas_mo.main.FrgWebView);
        assertEquals("http://www.example.com/status",
                ((com.zentaria.dallas_mo.bean.GridViewItemInfo) top(main).getArguments().getSerializable("itemInfo")).getWebUrl());
    }

    /** The network goes (the chat connection is lost) and comes back; the system's network-change broadcast reaches the Chats tab, which logs in again. */
    @Test
    public void networkChangeReconnectsChat() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        peer = peer("e1002");
        awaitOnline(main);
        // no network: the chat host can't be reached. Else any part of the app that needs the connection meanwhile (the contacts
        // fetch, a vCard) connects it again through XmppManager.getConnection(), and Smack logs a connection that was logged in back in
        AppPrefs.setXmppServerPort(closedPort());
        XmppManager.getInstance().getConnection().disconnect();
        await(() -> !isOnline(peer, "e1001"));
        AppPrefs.setXmppServerPort(Integer.parseInt(PORT)); // the network is back
        int before = logins.size();
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> isOnline(peer, "e1001") && logins.size() > before);
        assertEquals("ok", logins.get(logins.size() - 1));
        await(() -> logins.size() == starts);
    }

    /** A hold to talk that the system cancels (an incoming call takes the touch) sends no voice clip, even a minute later; a clip that cannot be uploaded is kept as a failed voice message. */
    @Test
    public void cancelledRecordingSendsNothing() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        peer = peer("e1002");
        BlockingQueue<Message> got = inbox(peer);
        awaitOnline(main);
        ChatFragment chat = chatOpenedFromHerMessage(main, "call me");

        press(main.findViewById(R.id.keyboard_voice_button));
        View talk = main.findViewById(R.id.keyboard_record_voice_button);
        long t = android.os.SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        java.nio.file.Files.write(chat.mChatKyboard.getmToolBoxView().recorder.getOutputFile().toPath(), new byte[]{1, 2, 3});
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_CANCEL, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        awaitReplies();
        idle(10);
        assertTrue(got.isEmpty());
        assertEquals(1, messages("e1002").size());

        // a clip held while the upload server is unreachable: the clip is kept as a failed voice message with its recording
        BackEnd.stop();
        holdToTalk(talk, chat.mChatKyboard.getmToolBoxView(), new byte[]{1, 2, 3});
        await(() -> messages("e1002").size() == 2 && chat.mMessages.size() == 2);
        assertEquals(chat.mChatKyboard.getmToolBoxView().recorder.getOutputFile().getAbsolutePath(), messages("e1002").get(1).getContent());
        assertTrue(!messages("e1002").get(1).isSendOk() && "3".equals(messages("e1002").get(1).getMsgStatus()));
    }

    /** A quick reply added in a chat opened a second time reloads the lists no more often than in the first (the closed chat's keyboard asks no more). */
    @Test
    public void quickRepliesAfterReopeningTheChat() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        peer = peer("e1002");
        awaitOnline(main);
        ChatFragment first = chatOpenedFromHerMessage(main, "lunch?");
        int reloads = addQuickReply(main, first.mChatKyboard, "On my way");
        main.onBackPressed();
        await(() -> !(top(main) instanceof ChatFragment));
        press(row(main.findViewById(R.id.rv_msg_home), "lunch?"));
        await(() -> top(main) instanceof ChatFragment && top(main) != first);
        assertEquals(reloads, addQuickReply(main, ((ChatFragment) top(main)).mChatKyboard, "Back soon"));
    }

    /** The emoji panel puts an emoji into the input (shown as its picture), and its send button sends the text with it. */
    @Test
    public void emojiPanelSendsEmoji() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        peer = peer("e1002");
        BlockingQueue<Message> got = inbox(peer);
        awaitOnline(main);
        chatOpenedFromHerMessage(main, "smile");

        press(main.findViewById(R.id.keyboard_emotion_button));
        View panel = main.findViewById(R.id.keyboard_emotion_view);
        android.widget.GridView[] page = new android.widget.GridView[1];
        await(() -> panel.isShown() && (page[0] = emojiPage((ViewGroup) panel)) != null);
        android.widget.GridView grid = page[0];
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        EditText input = main.findViewById(R.id.keyboard_input_editText);
        String emoji = input.getText().toString();
        assertTrue(emoji, emoji.matches("\\[.+\\]"));
        assertTrue(input.getText().getSpans(0, emoji.length(), android.text.style.ImageSpan.class).length > 0);
        press(panel.findViewById(R.id.rl_send));
        assertEquals(emoji, poll(got, this::await).getBody());
    }

    /** The bubble's translate: the device's ping finds the outer network, the translation service's reply shows under the text and is kept with the message. */
    @Test
    public void translateShowsTheTranslation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        peer = peer("e1002");
        awaitOnline(main);
        ChatFragment chat = chatOpenedFromHerMessage(main, "明天开会");

        assertEquals(app.getString(R.string.translate), menuItem(chat, 0, 2));
        tapMenuItem(chat, 2);
        await(() -> shown(chat, 0, R.id.lin_tranalate) != null && shown(chat, 0, R.id.lin_tranalate).isShown()
                && ((android.widget.ListView) shown(chat, 0, R.id.list_translate)).getAdapter() != null);
        android.widget.ListView translations = (android.widget.ListView) shown(chat, 0, R.id.list_translate);
        View line = translations.getAdapter().getView(0, null, translations);
        assertEquals("tomorrow meeting", ((TextView) line.findViewById(R.id.tv_chat_msg_content_translate_text)).getText().toString());
        assertTrue(messages("e1002").get(0).getTransResult().contains("tomorrow meeting"));
    }

    /** A message that reached the user's PC session while the app was away is fetched at start from the server's copies. */
    @Test
    public void messageSeenOnThePcIsFetchedAtStart() throws Exception {
        XMPPTCPConnection pc = peer("e1001");
        BlockingQueue<Message> onPc = inbox(pc);
        Screens.lastSessionEndedJustNow();
        peer = peer("e1003");
        String text = "read on the PC " + System.nanoTime();
        sendText(peer, "e1001", text, "E1003,王芳,1,app");
        assertEquals(text, poll(onPc, this::await).getBody()); // delivered to the PC, so the chat host keeps no offline copy
        pc.disconnect();

        com.zentaria.ichat.LauncherActivity launcher = Robolectric.buildActivity(com.zentaria.ichat.LauncherActivity.class).setup().get();
        await(() -> messages("e1003").size() == 1);
        assertEquals(text, messages("e1003").get(0).getContent());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        await(() -> row(list, text) != null);
        assertEquals("王芳", text(row(list, text), R.id.tv_name));
        assertEquals("1", text(row(list, text), R.id.tv_unread));
        awaitOnline(main); // no login of this test may outlive it
    }

    // ------------------------------------------------------------------ helpers

    /** E1002 (the peer) writes text; its row in the Chats tab is pressed and opens the chat. */
    private ChatFragment chatOpenedFromHerMessage(MainActivity main, String text) throws Exception {
        sendText(peer, "e1001", text, "E1002,李娜,1,app");
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        await(() -> row(list, text) != null);
        press(row(list, text));
        await(() -> top(main) instanceof ChatFragment);
        return (ChatFragment) top(main);
    }

    /** Holds the talk button for 1.5 s while the recorder's file gets these bytes, then lets go. */
    private static void holdToTalk(View talk, com.zentaria.dallas_core.ui.view.keyboard.KeyBoardToolBoxView toolbox, byte[] voice) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        java.nio.file.Files.write(toolbox.recorder.getOutputFile().toPath(), voice);
        Thread.sleep(1500);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1500, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** More -> quick reply, then adds text from the panel's add screen: how many quick reply lists were asked for after the save. */
    private int addQuickReply(MainActivity main, com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard kb, String text) throws Exception {
        press(kb.toolBoxView.getMoreFunButton());
        com.zentaria.dallas_core.ui.view.keyboard.KeyBoardMoreFunView more = kb.moreFunView;
        int fast = 0;
        while (((com.zentaria.dallas_core.ui.view.keyboard.KeyBoardMoreFunView.FunItem) more.adapter.getItem(fast)).funType
                != com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType.FUN_TYPE_FAST_REPLAY.value()) {
            fast++;
        }
        tapChild(more.recyclerView, fast, this::await);
        await(() -> kb.replyList.size() == BackEnd.store().quickRepliesOf("E1001").size());
        awaitReplies();
        press(kb.addReplayLayout);
        Intent next = shadowOf(main).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(com.zentaria.dallas_core.activites.replay.AddReplayActivity.class.getName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        com.zentaria.dallas_core.activites.replay.AddReplayActivity add =
                Robolectric.buildActivity(com.zentaria.dallas_core.activites.replay.AddReplayActivity.class, next).setup().get();
        ((EditText) add.findViewById(R.id.et_context)).setText(text);
        int before = BackEnd.store().requestsOf("聊天业务-Reply-getQuickReplyList").size();
        press(add.findViewById(R.id.tv_right));
        await(() -> add.isFinishing() && kb.replyList.size() == BackEnd.store().quickRepliesOf("E1001").size());
        awaitReplies();
        idle(10);
        return BackEnd.store().requestsOf("聊天业务-Reply-getQuickReplyList").size() - before;
    }

    /** The system's part: runs the ConnectService starts the program asked for (Robolectric only records them). */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(com.zentaria.dallas_mo.message.service.OfflineDataService.class.getName())) {
                Robolectric.buildService(com.zentaria.dallas_mo.message.service.OfflineDataService.class, intent).create().startCommand(0, 1);
                continue;
            }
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

    /** Runs the main looper (its clock moving on 50 ms a round) and the services the program started until the condition holds. */
    private void await(BooleanSupplier condition) {
        awaitTicking(condition, this::runServices, () -> "condition not reached; logins " + logins);
    }

    /** Waits until the app's user has a session on the chat host and every service start reported its login. */
    private void awaitOnline(MainActivity main) throws Exception {
        await(() -> starts > 0 && logins.size() == starts && isOnline(peer, "e1001"));
        assertTrue(logins.contains("ok"));
    }

    /** A port on 127.0.0.1 that nothing listens on. */
    private static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The view with the given id in the chat's bubble at position, or null while it is not laid out. */
    private static View bubble(ChatFragment chat, int position, int id) {
        RecyclerView.ViewHolder holder = chat.mMessageListView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    /** The view with the given id in the chat's bubble at position, scrolled into view (null until laid out). */
    private static View shown(ChatFragment chat, int position, int id) {
        chat.mMessageListView.scrollToPosition(position);
        return bubble(chat, position, id);
    }

    /** The texts a finger sees in the chat's row at position: the row scrolled into view, the screen laid out. */
    private static List<String> seen(MainActivity main, ChatFragment chat, int position) {
        chat.mMessageListView.scrollToPosition(position);
        Screens.layout(main);
        return Screens.texts(chat.mMessageListView.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Long-presses the text bubble at position and returns the text of the popup's item. */
    private String menuItem(ChatFragment chat, int position, int item) throws Exception {
        chat.mMessageListView.scrollToPosition(position);
        await(() -> bubble(chat, position, R.id.tv_chat_msg_content_text) != null);
        bubble(chat, position, R.id.tv_chat_msg_content_text).performLongClick();
        return tip(chat).items.get(item).getText();
    }

    /** Taps an item of the open long-press popup (drawn first, as the screen would). */
    private void tapMenuItem(ChatFragment chat, int item) throws Exception {
        com.zentaria.dallas_core.ui.view.FunctionTipViewFor5 tip = tip(chat);
        tip.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(tip.getWidth(), 1080), Math.max(tip.getHeight(), 2000),
                android.graphics.Bitmap.Config.ARGB_8888)));
        android.graphics.Rect r = tip.itemRects.get(item);
        tapAt(tip, r.centerX(), r.centerY());
        idle();
    }

    private static com.zentaria.dallas_core.ui.view.FunctionTipViewFor5 tip(ChatFragment chat) {
        ViewGroup root = (ViewGroup) chat.getView();
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            if (root.getChildAt(i) instanceof com.zentaria.dallas_core.ui.view.FunctionTipViewFor5) {
                return (com.zentaria.dallas_core.ui.view.FunctionTipViewFor5) root.getChildAt(i);
            }
        }
        throw new AssertionError("no long-press popup");
    }

    /** The first page of emoji in the panel (a grid with cells), or null while none is laid out. */
    private static android.widget.GridView emojiPage(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof android.widget.GridView && ((ViewGroup) v).getChildCount() > 0) {
                return (android.widget.GridView) v;
            }
            android.widget.GridView found = v instanceof ViewGroup ? emojiPage((ViewGroup) v) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static byte[] jpeg(int width, int height, int color) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static List<ChatMessage> messages(String friend) {
        return DBHelper.getInstance().getSQLiteDB().queryList(ChatMessage.class, "meUserName=? and friendUserName=?", new String[]{"e1001", friend}, "mDatetime", "ASC");
    }

    /** The Chats tab row whose last message is the given text, or null. */
    private static View row(RecyclerView list, String lastMessage) {
        return rowWhere(list, R.id.tv_last_msg, lastMessage::equals);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
