package com.zentaria.dallas_mo.message;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.smack.SmackExt;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.dialog.PhotoListFragment;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.service.ConnectService;
import com.zentaria.ichat.MainActivity;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.chat.invite.XmppManager;
import app.chat.ui.AddMemberSearchFragment;
import app.chat.ui.GroupChatFragment;
import app.chat.ui.GroupManageFragment;
import app.chat.ui.GroupMembersFragment;
import app.chat.ui.GroupNameEditFragment;
import app.chat.ui.GroupSettingFragment;
import app.chat.ui.MucNoticeFragment;
import app.chat.ui.MultiChatAdminFragment;
import app.chat.ui.MultiChatCreateFragment;
import app.chat.ui.MultiDeleteFriendFragment;
import app.chat.ui.MultiInviteFragment;
import app.chat.ui.MultiQrApplyFragment;
import app.chat.ui.MultiQrCodeFragment;
import app.chat.ui.MultiSearchFriendFragment;
import app.chat.ui.NickNameFragment;
import app.chat.ui.MultiQrCodeConfirmFragment;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.prefs.AppPrefs;
import app.util2.PreKeyUserStore;
import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zentaria.testsupport.Screens.await;
import static com.zentaria.testsupport.Screens.awaitTicking;
import static com.zentaria.testsupport.Screens.awaitDialog;
import static com.zentaria.testsupport.Screens.awaitReplies;
import static com.zentaria.testsupport.Screens.awaitFragment;
import static com.zentaria.testsupport.Screens.idle;
import static com.zentaria.testsupport.Screens.layout;
import static com.zentaria.testsupport.Screens.peer;
import static com.zentaria.testsupport.Screens.press;
import static com.zentaria.testsupport.Screens.qrImage;
import static com.zentaria.testsupport.Screens.shown;
import static com.zentaria.testsupport.Screens.signIn;
import static com.zentaria.testsupport.Screens.startChatService;
import static com.zentaria.testsupport.Screens.startServers;
import static com.zentaria.testsupport.Screens.tap;
import static com.zentaria.testsupport.Screens.texts;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group chat from the main screen of the signed-in seeded user E1001, against prosody (rooms on
 * conference.chat.example) and the back-end replacement; the other members are plain Smack clients.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private String room;
    private final List<XMPPTCPConnection> peers = new ArrayList<>();

    @BeforeClass
    public static void startChatHostAndBackEnd() throws Exception {
        startServers();
    }

    @Before
    public void setUp() {
        // each test starts from the seeded groups
        BackEnd.stop();
        signIn(app, "E1001");
        // the seeded group "IT Team" under a room of its own (a dissolved room's name stays taken on prosody)
        room = "it-team-" + System.nanoTime();
        synchronized (BackEnd.store()) {
            JSONObject g = BackEnd.store().groups.remove("it-team");
            g.put("RoomId", room);
            BackEnd.store().groups.put(room, g);
        }
        AppPrefs.setEmpName("张伟");
        AppPrefs.setEnName("Wei Zhang");
        DBHelper.getInstance().getSQLiteDB().deleteAll(ChatMessage.class);
        DBHelper.getInstance().getSQLiteDB().deleteAll(com.zentaria.dallas_core.bean.msgbean.NoDisturbing.class);
        // contacts as after a fresh sign-in: the Contacts tab stores the roster before it shows it
        DBHelper.getInstance().getSQLiteDB().deleteAll(ContactEntityAddress.class);
    }

    @After
    public void tearDown() {
        awaitReplies(); // no late reply of this test runs in the next one
        if (screen != null) {
            screen.pause().stop().destroy(); // its tabs stop listening, so the next test's sign-in reaches only its own
        }
        XmppManager.getInstance().disconnect();
        for (XMPPTCPConnection c : peers) {
            c.disconnect();
        }
    }

    /** "+" menu, create group: pick two friends, name it; the room opens; send to it and receive from a member. */
    @Test
    public void createGroupSendAndReceive() throws Exception {
        openMain();
        press(main.findViewById(R.id.img_add));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.lv_menu);
        awaitTicking(() -> items.getChildCount() > 0, () -> { }, () -> "the menu shows no rows");
        press(items.getChildAt(0).findViewById(R.id.ll_01));
        MsgCreateMultiChatFrgment pick = awaitFragment(main, MsgCreateMultiChatFrgment.class);
        View create = pick.getView().findViewById(R.id.tv_create);
        tap((View) create.getParent(), create); // before two friends are ticked, "create" takes no tap
        idle(10);
        assertNull(shown(main, MsgCreateMultiChatSubmitFrgment.class));
        tick(pick, "李娜", "王芳");
        press(pick.getView().findViewById(R.id.tv_create));
        MsgCreateMultiChatSubmitFrgment submit = awaitFragment(main, MsgCreateMultiChatSubmitFrgment.class);
        ((EditText) submit.getView().findViewById(R.id.edt_name_01)).setText("Project X");
        press(submit.getView().findViewById(R.id.tv_create));

        MultiChatFragment chat = awaitGroupList(awaitFragment(main, MultiChatFragment.class));
        JSONObject group = groupNamed("Project X");
        assertNotNull(group);
        String room = group.getString("RoomId");
        assertEquals("[E1002, E1003, E1001]", group.getJSONArray("Members").toString().replace("\"", "").replace(",", ", "));
        assertEquals(room, chat.mChatUser.getFriendUsername());
        assertEquals("Project X(3)", ((TextView) chat.getView().findViewById(R.id.title)).getText().toString());

        // the text typed in the room reaches a member
        MultiUserChat na = join("e1002", room);
        BlockingQueue<Message> got = inbox(na);
        ((EditText) main.findViewById(R.id.keyboard_input_editText)).setText("hello team");
        press(main.findViewById(R.id.keyboard_sendText_button));
        Message sent = poll(got);
        assertEquals("hello team", sent.getBody());
        assertTrue(SmackExt.getMoreMsg(sent).startsWith("E1001,"));

        // a member's message is stored as a group message and shows in the open room
        SmackExt.sendMessage(na, "hi from Na", "0", "E1002,李娜,1,app", null, null, null, DateUtil.getISO8601Timestamp(), "{}");
        await(() -> !groupMessages(room, "hi from Na").isEmpty());
        ChatMessage in = groupMessages(room, "hi from Na").get(0);
        assertTrue(in.isMulti());
        assertFalse(in.isMeSend());
        assertEquals("李娜", in.getFriendNickname());
        await(() -> chat.mMessages.stream().anyMatch(m -> "hi from Na".equals(m.getContent())));

        // @all: "@" opens the member picker; the owner may mention everyone
        // (the typed "@" opens it once the room's member list has come; before, it stays text: typed again until it opens)
        EditText input = main.findViewById(R.id.keyboard_input_editText);
        await(() -> shown(main, CallFriendsFragment.class) != null, () -> {
            if (main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CallFriendsFragment)) {
                input.setText("meeting @");
            }
        }, () -> "the member picker did not open");
        View all = awaitFragment(main, CallFriendsFragment.class).getView().findViewById(R.id.ll_all);
        await(() -> all.getVisibility() == View.VISIBLE);
        press(all);
        awaitFragment(main, MultiChatFragment.class);
        press(main.findViewById(R.id.keyboard_sendText_button));
        Message mention = poll(got);
        while ("hi from Na".equals(mention.getBody())) {
            mention = poll(got); // Na's own message comes back from the room first
        }
        assertEquals("meeting @" + app.getString(R.string.chat_all) + " ", mention.getBody());
        // a backspace after a mention that starts the text takes the mention back whole
        await(() -> shown(main, CallFriendsFragment.class) != null, () -> {
            if (main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CallFriendsFragment)) {
                input.setText("@");
            }
        }, () -> "the member picker did not open");
        press(awaitFragment(main, CallFriendsFragment.class).getView().findViewById(R.id.ll_all));
        awaitFragment(main, MultiChatFragment.class);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", input.getText().toString());

        // the Chats tab: the room's row shows the group's name and its last message
        main.onBackPressed();
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        await(() -> {
            layout(main);
            View row = row(list, "Project X");
            return row != null && (texts(row).contains("meeting @" + app.getString(R.string.chat_all) + " ") || texts(row).contains("hi from Na"));
        }, () -> { }, () -> "Chats rows " + texts(list));
    }

    /** The Chats search in a group: its two hits in the seeded group open their list headed by the group's name, not its room id. */
    @Test
    public void searchAWordSentInTheGroup() throws Exception {
        openSeededGroup();
        MultiUserChat na = join("e1002", room);
        for (String text : new String[]{"quarterly report draft", "quarterly numbers attached"}) {
            SmackExt.sendMessage(na, text, "0", "E1002,李娜,1,app", null, null, null, DateUtil.getISO8601Timestamp(), "{}");
            await(() -> !groupMessages(room, text).isEmpty());
        }
        await(() -> com.zentaria.testsupport.Screens.top(main) instanceof MessageBottomFragment, main::onBackPressed, () -> "top " + com.zentaria.testsupport.Screens.top(main));
        press(((MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0)).getBottomBar().getChildAt(0));
        await(() -> layout(main) && shown(main, MsgHomeFragment.class) != null);
        press(shown(main, MsgHomeFragment.class).getView().findViewById(R.id.ll_search));
        HomeSearchFragment search = awaitFragment(main, HomeSearchFragment.class);
        ((EditText) search.getView().findViewById(R.id.et_search)).setText("quarterly");
        idle();
        layout(main);
        RecyclerView records = ((ViewGroup) search.getView().findViewById(R.id.mrv_result)).getChildAt(0).findViewById(R.id.recycler_item);
        press(row(records, "IT Team").findViewById(R.id.ly_parent));
        HomeSearchRecordItemFragment hits = awaitFragment(main, HomeSearchRecordItemFragment.class);
        assertEquals("IT Team", ((TextView) hits.getView().findViewById(R.id.rl_parent).findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * Contacts, my groups, open the seeded group (owner E1001); its info screen mutes it, clears its history, renames it, removes a
     * member and dissolves it: the store and the room on prosody follow, the members are told.
     */
    @Test
    public void renameRemoveMemberAndDissolveGroup() throws Exception {
        MultiChatFragment chat = openSeededGroup();
        MultiUserChat na = join("e1002", room);
        MultiUserChat fang = join("e1003", room);
        BlockingQueue<Message> told = inbox(na);

        // the info screen lists the members
        press(chat.getView().findViewById(R.id.img_share_content));
        GroupChatFragment info = awaitFragment(main, GroupChatFragment.class);
        TextView title = info.getView().findViewById(R.id.title);
        await(() -> title.getText().toString().endsWith("(3)"));
        TextView name = info.getView().findViewById(R.id.tv_change_multi_name);
        await(() -> "IT Team".equals(name.getText().toString()), () -> { }, () -> "group name " + name.getText()); // not the room id
        press(info.getView().findViewById(R.id.ly_showAllPerson));
        GroupMembersFragment all = awaitFragment(main, GroupMembersFragment.class);
        // one section a department: 信息技术部 (张伟, 李娜) and 王芳's
        RecyclerView sections = all.getView().findViewById(R.id.recycler_view);
        await(() -> {
            layout(main);
            return sections.getAdapter().getItemCount() == 2 && texts(all.getView()).containsAll(Arrays.asList("信息技术部", "张伟", "李娜"));
        });
        // sections of my own: add "Ops" and save the arrangement; the all-members page shows three sections
        press(all.getView().findViewById(R.id.tx_setting));
        GroupSettingFragment arrange = awaitFragment(main, GroupSettingFragment.class);
        RecyclerView grid = arrange.getView().findViewById(R.id.recycler_view);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        press(arrange.getView().findViewById(R.id.ly_add_group));
        android.app.Dialog add = awaitDialog(R.id.edt_new_group_name);
        ((EditText) add.findViewById(R.id.edt_new_group_name)).setText("Ops");
        press(add.findViewById(R.id.btn_ok));
        press(arrange.getView().findViewById(R.id.tv_agree));
        await(() -> BackEnd.store().group(room).getJSONArray("Sections") != null);
        assertEquals("Ops", BackEnd.store().group(room).getJSONArray("Sections").getJSONObject(2).getString("GroupName"));
        await(() -> sections.getAdapter().getItemCount() == 3);
        main.onBackPressed();
        // mute the group (server shield list, type 2, and the local row)
        press(awaitFragment(main, GroupChatFragment.class).getView().findViewById(R.id.switch_disturb));
        // muting all members within a second of that sends nothing: the switch does not stay on
        android.widget.Switch muteAll = info.getView().findViewById(R.id.switch_message);
        press(muteAll);
        await(() -> DBHelper.getInstance().getSQLiteDB().query(com.zentaria.dallas_core.bean.msgbean.NoDisturbing.class, room) != null);
        awaitReplies();
        assertEquals(!BackEnd.store().requestsOf("聊天业务-Muc-AddMucMute").isEmpty(), muteAll.isChecked());
        assertEquals("2", BackEnd.store().requestsOf("聊天业务-AppMessegeAddressBook-shieldPushMessage").get(0).getJSONObject("Params").getString("TypeId"));
        // clear the history: the dialog asks in its own words; the room's stored messages are gone
        SmackExt.sendMessage(fang, "before the clear", "0", "E1003,王芳,1,app", null, null, null, DateUtil.getISO8601Timestamp(), "{}");
        assertEquals("before the clear", poll(told).getBody()); // through the room
        await(() -> !groupMessages(room, "before the clear").isEmpty());
        press(info.getView().findViewById(R.id.ll_clear_msg));
        Dialog clear = awaitDialog(R.id.tv_content);
        assertEquals(app.getString(R.string.other_clear_chat_history_sure), ((TextView) clear.findViewById(R.id.tv_content)).getText().toString());
        press(clear.findViewById(R.id.btn_ok));
        assertTrue(groupMessages(room, "before the clear").isEmpty());

        // rename in three languages
        press(info.getView().findViewById(R.id.rl_change_multi_name));
        GroupNameEditFragment rename = awaitFragment(main, GroupNameEditFragment.class);
        ((EditText) rename.getView().findViewById(R.id.edt_name_01)).setText("运维组");
        ((EditText) rename.getView().findViewById(R.id.edt_name_02)).setText("運維組");
        ((EditText) rename.getView().findViewById(R.id.edt_name_03)).setText("Ops Team");
        press(rename.getView().findViewById(R.id.tv_ok));
        await(() -> "运维组".equals(BackEnd.store().group(room).getString("RoomName")));
        assertEquals("Ops Team", BackEnd.store().group(room).getString("RoomNameEn"));
        assertTrue(poll(told).getBody().startsWith("{\"ChineseName\":\"4,"));
        assertEquals("运维组", MultiUserChatManager.getInstanceFor(peers.get(0)).getRoomInfo(room + "@conference.chat.example").getName());

        // remove 王芳: the dialog asks about removing the ticked members; she is out of the room
        info = awaitFragment(main, GroupChatFragment.class);
        press(info.getView().findViewById(R.id.ll_delete_muc));
        MultiDeleteFriendFragment remove = awaitFragment(main, MultiDeleteFriendFragment.class);
        tick(remove, "王芳 (Fang Wang)");
        press(remove.getView().findViewById(R.id.tv_create));
        Dialog removal = awaitDialog(R.id.tv_content);
        assertEquals(app.getString(R.string.multi_delete_muc_tips), ((TextView) removal.findViewById(R.id.tv_content)).getText().toString());
        press(removal.findViewById(R.id.btn_ok));
        await(() -> BackEnd.store().group(room).getJSONArray("Members").size() == 2);
        assertFalse(BackEnd.store().group(room).getJSONArray("Members").contains("E1003"));
        await(() -> !fang.isJoined());

        // the owner dissolves the group; the room is gone from prosody
        info = awaitFragment(main, GroupChatFragment.class);
        press(info.getView().findViewById(R.id.tv_multi_chat_over));
        press(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok));
        await(() -> BackEnd.store().group(room) == null, () -> { }, () -> "not dissolved: " + BackEnd.store().requestsOf("聊天业务-Muc-deleteMucRoom")
                + BackEnd.store().requestsOf("聊天业务-Muc-exitMucRoom"));
        await(() -> {
            try {
                MultiUserChatManager.getInstanceFor(peers.get(0)).getRoomInfo(room + "@conference.chat.example");
                return false;
            } catch (Exception gone) {
                return true;
            }
        });
    }

    /** J26e + J26c + J26g (member): my nickname in the group, hand the group over to 李娜, then leave it as a member. */
    @Test
    public void nicknameTransferOwnerAndLeave() throws Exception {
        MultiChatFragment chat = openSeededGroup();
        MultiUserChat na = join("e1002", room);
        press(chat.getView().findViewById(R.id.img_share_content));
        GroupChatFragment info = awaitFragment(main, GroupChatFragment.class);
        TextView title = info.getView().findViewById(R.id.title);
        await(() -> title.getText().toString().endsWith("(3)"));

        press(info.getView().findViewById(R.id.ll_setting_nickname));
        NickNameFragment nick = awaitFragment(main, NickNameFragment.class);
        ((EditText) nick.getView().findViewById(R.id.edt_setting_nick_name)).setText("Wei (IT)");
        press(nick.getView().findViewById(R.id.tv_ok));
        TextView myNick = awaitFragment(main, GroupChatFragment.class).getView().findViewById(R.id.tv_nick_name);
        await(() -> "Wei (IT)".equals(myNick.getText().toString()));

        press(info.getView().findViewById(R.id.ll_setting_muc));
        press(awaitFragment(main, GroupManageFragment.class).getView().findViewById(R.id.ll_setting_muc));
        MultiChatCreateFragment owner = awaitFragment(main, MultiChatCreateFragment.class);
        tick(owner, "李娜 (Na Li)");
        press(owner.getView().findViewById(R.id.tv_create));
        await(() -> "E1002".equals(BackEnd.store().group(room).getString("Owner")));
        awaitFragment(main, GroupManageFragment.class);
        main.onBackPressed();

        // now a member: the last button leaves the group
        TextView over = awaitFragment(main, GroupChatFragment.class).getView().findViewById(R.id.tv_multi_chat_over);
        await(() -> app.getString(R.string.multi_chat_back).equals(over.getText().toString()));
        press(over);
        press(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok));
        await(() -> !BackEnd.store().group(room).getJSONArray("Members").contains("E1001"));
        MultiUserChat mine = XmppManager.getInstance().getMultiUserChat(room);
        await(() -> !mine.isJoined());
        assertTrue(na.isJoined());
    }

    /**
     * On the transfer page's search the owner finds a member by the Chinese name, which the list does not show; a tap on
     * a result's name picks him, and a pick replaces the one made under an earlier search.
     */
    @Test
    public void transferSearchFindsMemberByChineseName() throws Exception {
        synchronized (BackEnd.store()) {
            BackEnd.store().group(room).getJSONArray("Members").add("V2001");
        }
        press(openSeededGroup().getView().findViewById(R.id.img_share_content));
        GroupChatFragment info = awaitFragment(main, GroupChatFragment.class);
        TextView title = info.getView().findViewById(R.id.title);
        await(() -> title.getText().toString().endsWith("(4)"));
        await(() -> info.groupMembers.stream().anyMatch(m -> "V2001".equals(m.getEmpNo())));
        press(info.getView().findViewById(R.id.ll_setting_muc));
        press(awaitFragment(main, GroupManageFragment.class).getView().findViewById(R.id.ll_setting_muc));
        press(awaitFragment(main, MultiChatCreateFragment.class).getView().findViewById(R.id.ly_search));
        MultiSearchFriendFragment search = awaitFragment(main, MultiSearchFriendFragment.class);
        EditText words = search.getView().findViewById(R.id.et_search);
        words.setText("阮文安");
        RecyclerView found = search.getView().findViewById(R.id.mrv_result);
        awaitRows(found, "Nguyen Van An (An Nguyen)");
        // he is picked, then 李娜 under another search, then he again by a tap on his name: the page comes back with him alone
        press(row(found, "Nguyen Van An (An Nguyen)").findViewById(R.id.ly_parent));
        words.setText("李娜");
        awaitRows(found, "李娜 (Na Li)");
        press(row(found, "李娜 (Na Li)").findViewById(R.id.ly_parent));
        words.setText("阮文安");
        awaitRows(found, "Nguyen Van An (An Nguyen)");
        View an = row(found, "Nguyen Van An (An Nguyen)");
        tap(an.findViewById(R.id.ly_parent), an.findViewById(R.id.chat_friend_nickname));
        press(search.getView().findViewById(R.id.cancel_action));
        RecyclerView strip = awaitFragment(main, MultiChatCreateFragment.class).getView().findViewById(R.id.recycler_checked);
        await(() -> layout(main) && texts(strip).contains("Nguyen Van An"), () -> { }, () -> "picked: " + texts(strip));
        assertFalse(texts(strip).contains("李娜"));
    }

    /**
     * A colleague's new room invites the user; the app joins it by itself and its messages show in the Chats tab. Its
     * encoded pictures (".xxta") are kept when the picture can't be had: its host is down, or its text holds no picture.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void invitedToRoomReceivesItsMessages() throws Exception {
        com.zentaria.dallas_core.bean.msgbean.User user = new com.zentaria.dallas_core.bean.msgbean.User();
        user.setNickname("张伟");
        user.setUsername("e1001");
        PreKeyUserStore.setPreKeyUser(user); // as the sign-in stores it
        openMain();
        String room = "lunch" + System.nanoTime();
        MultiUserChat na = join("e1002", room);
        na.sendConfigurationForm(na.getConfigurationForm().createAnswerForm());
        na.invite("e1001@chat.example", "lunch?");
        await(() -> na.getOccupantsCount() == 2);
        SmackExt.sendMessage(na, "noodles at 12", "0", "E1002,李娜,1,app", null, null, null, DateUtil.getISO8601Timestamp(), "{}");
        await(() -> !groupMessages(room, "noodles at 12").isEmpty());
        assertTrue(groupMessages(room, "noodles at 12").get(0).isMulti());
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        awaitRows(list, "noodles at 12");

        int closed;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String down = "https://127.0.0.1:" + closed + "/Notice/down.xxta";
        String words = java.util.Base64.getEncoder().encodeToString("these words hold no picture".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String noPicture = "https://cdn.chat.example/Notice/" + BackEnd.store().putFile("words.xxta",
                (words.substring(0, 19) + "x" + words.substring(19)).getBytes(java.nio.charset.StandardCharsets.UTF_8)); // the 20th character is dropped before decoding
        SmackExt.sendMessageImage(na, "[图片]", "2", "E1002,李娜,1,app", down, down, null, null, DateUtil.getISO8601Timestamp());
        SmackExt.sendMessageImage(na, "[图片]", "2", "E1002,李娜,1,app", noPicture, noPicture, null, null, DateUtil.getISO8601Timestamp());
        await(() -> groupMessages(room, down).size() == 1 && groupMessages(room, noPicture).size() == 1);
    }

    /** Error path: the server refuses the new group: its message is shown, nothing is created, the page stays. */
    @Test
    public void createGroupRefusedByServer() throws Exception {
        MsgCreateMultiChatSubmitFrgment submit = newGroupNamed("Refused");
        int before = BackEnd.store().groups.size();
        JSONObject me;
        synchronized (BackEnd.store()) {
            me = BackEnd.store().accounts.remove("E1001");
        }
        try {
            press(submit.getView().findViewById(R.id.tv_create));
            await(() -> "Unknown EmpNo".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        } finally {
            synchronized (BackEnd.store()) {
                BackEnd.store().accounts.put("E1001", me);
            }
        }
        assertEquals(before, BackEnd.store().groups.size());
        assertTrue(submit.isVisible());
    }

    /** Members whose vCards do not load (none kept on the chat host): the group is made all the same and its room opens. */
    @Test
    public void createGroupOfMembersWithoutVCards() throws Exception {
        MsgCreateMultiChatSubmitFrgment submit = newGroupNamed("No Cards");
        File cards = new File(System.getenv().getOrDefault("PROSODY_DIR", "/tmp/zentaria-prosody"), "data/chat%2eexample/vcard");
        File[] kept = {new File(cards, "e1002.dat"), new File(cards, "e1003.dat")};
        for (File f : kept) {
            assertTrue(f.renameTo(new File(cards, f.getName() + ".off")));
        }
        try {
            press(submit.getView().findViewById(R.id.tv_create));
            MultiChatFragment chat = awaitFragment(main, MultiChatFragment.class);
            assertEquals(groupNamed("No Cards").getString("RoomId"), chat.mChatUser.getFriendUsername());
        } finally {
            for (File f : kept) {
                new File(cards, f.getName() + ".off").renameTo(f);
            }
        }
    }

    /** 王芳 has left the group; the owner invites her back from the friends the Contacts tab stored. */
    @Test
    public void inviteFriendIntoGroup() throws Exception {
        synchronized (BackEnd.store()) {
            BackEnd.store().group(room).getJSONArray("Members").remove("E1003");
        }
        press(openSeededGroup().getView().findViewById(R.id.img_share_content));
        GroupChatFragment info = awaitFragment(main, GroupChatFragment.class);
        TextView title = info.getView().findViewById(R.id.title);
        await(() -> title.getText().toString().endsWith("(2)"));
        // the invite page lists the stored contacts as they are when it opens
        await(GroupChatTest::rosterStored, () -> { }, () -> "contacts stored: " + storedUsers());
        press(info.getView().findViewById(R.id.ll_add_muc));
        tick(awaitFragment(main, MultiInviteFragment.class), "王芳 (Fang Wang)");
        press(awaitFragment(main, MultiInviteFragment.class).getView().findViewById(R.id.tv_create));
        await(() -> BackEnd.store().group(room).getJSONArray("Members").contains("E1003"));
    }

    /** A picture from the album and a held voice clip go to the group; a member gets both and downloads them; a clip that cannot be uploaded, or cannot go to the room, is kept as a failed voice message. */
    @Test
    public void groupPictureAndVoice() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
        MultiChatFragment chat = openSeededGroup();
        BlockingQueue<Message> got = inbox(join("e1002", room));

        // "+" -> album: the picked picture is uploaded and its URLs go to the room
        java.io.File picked = new java.io.File(app.getCacheDir(), "group.jpg");
        android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(120, 90, android.graphics.Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        try (java.io.OutputStream out = new java.io.FileOutputStream(picked)) {
            red.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        press(chat.mChatKyboard.getmToolBoxView().getmButtonMoreFun());
        RecyclerView funs = main.findViewById(R.id.moreFunGridView);
        await(() -> layout(main) && funs.getChildCount() > 0);
        tapRow(funs, funs.getChildAt(0));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picked)));
        Message pic = pollTicking(got); // the upload starts a second after the pick
        assertEquals("2", SmackExt.getBodyType(pic));
        byte[] down = download(SmackExt.getImgBody(pic));
        android.graphics.Bitmap sent = android.graphics.BitmapFactory.decodeByteArray(down, 0, down.length);
        assertEquals("120x90", sent.getWidth() + "x" + sent.getHeight()); // the picked picture, red
        int middle = sent.getPixel(60, 45);
        assertTrue(Integer.toHexString(middle), android.graphics.Color.red(middle) > 200 && android.graphics.Color.green(middle) < 60);
        await(() -> groupMessages(room, SmackExt.getImgBody(pic)).stream().anyMatch(m -> "2".equals(m.getMsgStatus()) && m.isMulti()));

        // hold to talk for over a second: the clip is uploaded and goes to the room as type 3 with its length
        com.zentaria.dallas_core.ui.view.keyboard.KeyBoardToolBoxView toolbox = chat.mChatKyboard.getmToolBoxView();
        press(main.findViewById(R.id.keyboard_voice_button));
        View talk = main.findViewById(R.id.keyboard_record_voice_button);
        byte[] voice = "the microphone's AAC frames".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        holdToTalk(talk, toolbox, voice);
        Message clip = pollTicking(got);
        assertEquals("3", SmackExt.getBodyType(clip));
        assertTrue(Integer.parseInt(SmackExt.getTime(clip)) >= 1); // whole seconds held
        assertTrue(Arrays.equals(voice, download(SmackExt.getTimeBody(clip))));
        await(() -> groupMessages(room, SmackExt.getTimeBody(clip)).stream().anyMatch(ChatMessage::isMulti));

        // a clip held while the upload server is unreachable is kept as a failed voice message of the room, with its recording
        BackEnd.stop();
        holdToTalk(talk, toolbox, voice);
        String recording = toolbox.recorder.getOutputFile().getAbsolutePath();
        awaitTicking(() -> groupMessages(room, recording).stream().anyMatch(m -> m.isMulti() && !m.isSendOk() && "3".equals(m.getMsgStatus()))
                && chat.mMessages.stream().anyMatch(m -> recording.equals(m.getContent())), () -> { }, () -> "no failed voice message");

        // one uploaded while the chat connection is lost is kept as a failed voice message of the room too
        BackEnd.start();
        XmppManager.getInstance().getConnection().disconnect();
        holdToTalk(talk, toolbox, voice);
        awaitTicking(() -> chat.mMessages.stream().filter(m -> !m.isSendOk() && "3".equals(m.getMsgStatus())).count() == 2, () -> { }, () -> "no failed sent voice message");
        assertTrue(got.isEmpty());
    }

    /** Holds the talk button for over a second while the recorder's file gets these bytes, then lets go. */
    private void holdToTalk(View talk, com.zentaria.dallas_core.ui.view.keyboard.KeyBoardToolBoxView toolbox, byte[] voice) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        long held = System.currentTimeMillis();
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        java.nio.file.Files.write(toolbox.recorder.getOutputFile().toPath(), voice);
        await(() -> System.currentTimeMillis() - held > 1500); // the finger stays down (the clip must last over a second)
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1500, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static Message pollTicking(BlockingQueue<Message> got) {
        Message[] m = new Message[1];
        awaitTicking(() -> (m[0] = got.poll()) != null, () -> { }, () -> "nothing came to the room");
        return m[0];
    }

    private static byte[] download(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Error path: the server refuses the removal (she already left): its message is shown and the page stays. */
    @Test
    public void removeMemberRefusedByServer() throws Exception {
        GroupChatFragment info = openInfo(); // with its members, which the removal page lists
        press(info.getView().findViewById(R.id.ll_delete_muc));
        MultiDeleteFriendFragment remove = awaitFragment(main, MultiDeleteFriendFragment.class);
        tick(remove, "王芳 (Fang Wang)");
        synchronized (BackEnd.store()) {
            BackEnd.store().group(room).getJSONArray("Members").remove("E1003");
        }
        press(remove.getView().findViewById(R.id.tv_create));
        press(awaitDialog(R.id.btn_ok).findViewById(R.id.btn_ok));
        await(() -> "Nothing changed".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(remove.isVisible());
    }

    /** On the removal page two members are ticked and one is unticked in the list again: the strip shows only the other. */
    @Test
    public void removePageUntickLeavesOtherInStrip() throws Exception {
        GroupChatFragment info = openInfo();
        press(info.getView().findViewById(R.id.ll_delete_muc));
        MultiDeleteFriendFragment remove = awaitFragment(main, MultiDeleteFriendFragment.class);
        tick(remove, "李娜 (Na Li)", "王芳 (Fang Wang)");
        tick(remove, "李娜 (Na Li)");
        RecyclerView strip = remove.getView().findViewById(R.id.recycler_checked);
        await(() -> layout(main) && texts(strip).contains("王芳"));
        assertFalse(texts(strip).toString(), texts(strip).contains("李娜"));
    }

    /** The owner's group management page: 李娜 is no longer an administrator, 王芳 becomes one; the server and the page follow. */
    @Test
    public void adminsRemovedAndAdded() throws Exception {
        GroupChatFragment info = openInfo();
        press(info.getView().findViewById(R.id.ll_setting_muc));
        GroupManageFragment manage = awaitFragment(main, GroupManageFragment.class);
        RecyclerView admins = manage.getView().findViewById(R.id.recycler_view);
        awaitRows(admins, "李娜");
        press(row(admins, "李娜").findViewById(R.id.tv_remove));
        press(awaitDialog(R.id.btn_ok).findViewById(R.id.btn_ok));
        await(() -> BackEnd.store().group(room).getJSONArray("Admins").isEmpty());
        // the pages share the info screen's member list, which the removal reloads: the next page is opened on the new one
        await(() -> info.groupMembers.stream().anyMatch(m -> "E1002".equals(m.getEmpNo()) && "0".equals(m.getIsAdmin())));

        press(manage.getView().findViewById(R.id.ly_add_manage));
        MultiChatAdminFragment add = awaitFragment(main, MultiChatAdminFragment.class);
        tick(add, "王芳 (Fang Wang)");
        press(add.getView().findViewById(R.id.tv_create));
        await(() -> BackEnd.store().group(room).getJSONArray("Admins").contains("E1003"));
        awaitFragment(main, GroupManageFragment.class);
        awaitRows(admins, "王芳");
    }

    /** A new administrator whose number holds another member's (E10031 holds E1003) joins the page's list alone. */
    @Test
    public void addedAdminWhoseNumberHoldsAnothersJoinsAlone() throws Exception {
        synchronized (BackEnd.store()) {
            JSONObject jing = (JSONObject) BackEnd.store().account("E1003").clone();
            jing.put("EmpNo", "E10031");
            jing.put("EmpName", "陈静");
            jing.put("ChineseName", "陈静");
            jing.put("EnName", "Jing Chen");
            jing.put("AccountId", "A10031");
            BackEnd.store().accounts.put("E10031", jing);
            BackEnd.store().group(room).getJSONArray("Members").add("E10031");
        }
        press(openSeededGroup().getView().findViewById(R.id.img_share_content));
        GroupChatFragment info = awaitFragment(main, GroupChatFragment.class);
        await(() -> info.groupMembers.stream().anyMatch(m -> "E10031".equals(m.getEmpNo())));
        press(info.getView().findViewById(R.id.ll_setting_muc));
        GroupManageFragment manage = awaitFragment(main, GroupManageFragment.class);
        press(manage.getView().findViewById(R.id.ly_add_manage));
        MultiChatAdminFragment add = awaitFragment(main, MultiChatAdminFragment.class);
        tick(add, "陈静 (Jing Chen)");
        press(add.getView().findViewById(R.id.tv_create));
        // each row fills the list's height, so the rows are counted: 李娜 and 陈静, not 王芳 too
        RecyclerView admins = manage.getView().findViewById(R.id.recycler_view);
        await(() -> admins.getAdapter().getItemCount() > 1);
        assertEquals(2, admins.getAdapter().getItemCount());
    }

    /** The add-administrator search finds a member by his Chinese name, which his row does not show (阮文安, "Nguyen Van An (An Nguyen)"). */
    @Test
    public void adminSearchFindsMemberByChineseName() throws Exception {
        synchronized (BackEnd.store()) {
            BackEnd.store().group(room).getJSONArray("Members").add("V2001");
        }
        press(openSeededGroup().getView().findViewById(R.id.img_share_content));
        GroupChatFragment info = awaitFragment(main, GroupChatFragment.class);
        await(() -> info.groupMembers.stream().anyMatch(m -> "V2001".equals(m.getEmpNo())));
        press(info.getView().findViewById(R.id.ll_setting_muc));
        press(awaitFragment(main, GroupManageFragment.class).getView().findViewById(R.id.ly_add_manage));
        press(awaitFragment(main, MultiChatAdminFragment.class).getView().findViewById(R.id.ly_search));
        View search = awaitFragment(main, AddMemberSearchFragment.class).getView();
        ((EditText) search.findViewById(R.id.et_search)).setText("阮");
        awaitRows(search.findViewById(R.id.mrv_result), "Nguyen Van An (An Nguyen)");
    }

    /**
     * The info screen shows the start of the group notice; the owner reads it in full and posts a new one. While he is
     * no administrator the server refuses it: its message shows and the page stays.
     */
    @Test
    public void groupNoticeReadAndEdited() throws Exception {
        GroupChatFragment info = openInfo();
        TextView start = info.getView().findViewById(R.id.tv_MucNotice);
        await(() -> "Weekly meeting on Mon...".equals(start.getText().toString()));
        press(info.getView().findViewById(R.id.ll_MucNotice));
        MucNoticeFragment notice = awaitFragment(main, MucNoticeFragment.class);
        EditText text = notice.getView().findViewById(R.id.et_muc_notice);
        await(() -> "Weekly meeting on Monday 9:00".equals(text.getText().toString()));
        press(notice.getView().findViewById(R.id.tv_edit));
        assertTrue(text.isEnabled());
        text.setText("Stand-up at 9:30");
        synchronized (BackEnd.store()) {
            BackEnd.store().group(room).put("Owner", "E1003");
        }
        try {
            press(notice.getView().findViewById(R.id.tv_edit));
            press(awaitDialog(R.id.tv_go_open_account).findViewById(R.id.tv_go_open_account));
            await(() -> "Only the owner or an administrator can post the notice".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(notice.isVisible());
        } finally {
            synchronized (BackEnd.store()) {
                BackEnd.store().group(room).put("Owner", "E1001");
            }
        }
        press(notice.getView().findViewById(R.id.tv_edit));
        press(awaitDialog(R.id.tv_go_open_account).findViewById(R.id.tv_go_open_account));
        await(() -> "Stand-up at 9:30".equals(BackEnd.store().group(room).getString("Notice")));
        // a posted notice closes the notice page and the info screen: the room is shown
        await(() -> shown(main, MucNoticeFragment.class) == null && shown(main, GroupChatFragment.class) == null);
    }

    /** Group QR: the group's QR page shows a code of the room, the user and the time it was made, encrypted. */
    @Test
    public void groupQrPage() throws Exception {
        long opened = System.currentTimeMillis();
        GroupChatFragment info = openInfo();
        press(info.getView().findViewById(R.id.rl_qr_code));
        android.widget.ImageView code = awaitFragment(main, MultiQrCodeFragment.class).getView().findViewById(R.id.iv_qr_code);
        await(() -> code.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap();
        int[] px = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(px, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        String read = new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(shown.getWidth(), shown.getHeight(), px))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText(); // the image is the code alone
        String[] card = AesCipher.decryptWithDefaultKey(read).split(",");
        assertEquals(Arrays.asList(room, AppPrefs.getUserId()), Arrays.asList(card[0], card[1]));
        assertTrue(Long.parseLong(card[2]) >= opened && Long.parseLong(card[2]) <= System.currentTimeMillis());
    }

    /** The seeded group's info screen, opened from its room once its members have come (the title shows the count it was opened with before). */
    private GroupChatFragment openInfo() throws Exception {
        press(openSeededGroup().getView().findViewById(R.id.img_share_content));
        GroupChatFragment info = awaitFragment(main, GroupChatFragment.class);
        TextView title = info.getView().findViewById(R.id.title);
        RecyclerView sections = info.getView().findViewById(R.id.recycler_view);
        await(() -> title.getText().toString().endsWith("(3)") && sections.getAdapter().getItemCount() > 0);
        return info;
    }

    // ------------------------------------------------------------------ helpers

    /** Contacts tab, my groups, the seeded group "IT Team" (owner E1001, members E1002, E1003) opened. */
    private MultiChatFragment openSeededGroup() throws Exception {
        openMain();
        MessageBottomFragment bottom = (MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0);
        press(bottom.getBottomBar().getChildAt(1));
        IndexStickyView contacts = main.findViewById(R.id.indexStickyView);
        await(() -> contacts.mAdapter != null && contacts.mAdapter.getItemCount() > 1 && rosterStored(), () -> { }, () -> "contacts stored: " + storedUsers());
        layout(main);
        press(contacts.findViewById(R.id.ll_firends_group));
        RecyclerView groups = awaitFragment(main, GroupFriendsFragment.class).getView().findViewById(R.id.recycler_view);
        awaitRows(groups, "IT Team");
        press(row(groups, "IT Team").findViewById(R.id.ly_parent));
        MultiChatFragment chat = awaitGroupList(awaitFragment(main, MultiChatFragment.class));
        assertEquals(room, chat.mChatUser.getFriendUsername());
        return chat;
    }

    /** The room's title shows its member count once the group list reply is in (the info entry needs that list). */
    private static MultiChatFragment awaitGroupList(MultiChatFragment chat) {
        TextView title = chat.getView().findViewById(R.id.title);
        await(() -> title.getText().toString().matches(".*\\(\\d+\\)"), () -> { },
                () -> "title " + title.getText() + " after " + BackEnd.store().requestsOf("聊天业务-AppMessegeAddressBook-getGroupChatList").size() + " group list requests");
        return chat;
    }

    /** The Contacts tab has fetched the roster and stored it: both seeded friends of E1001 are in the table. */
    private static boolean rosterStored() {
        return storedUsers().containsAll(Arrays.asList("e1002@chat.example", "e1003@chat.example"));
    }

    private static List<String> storedUsers() {
        List<String> users = new ArrayList<>();
        for (ContactEntityAddress c : DBHelper.getInstance().getSQLiteDB().queryAll(ContactEntityAddress.class)) {
            users.add(c.getUser());
        }
        return users;
    }

    private static JSONObject groupNamed(String name) {
        synchronized (BackEnd.store()) {
            for (JSONObject g : BackEnd.store().groups.values()) {
                if (name.equals(g.getString("RoomName"))) {
                    return g;
                }
            }
        }
        return null;
    }

    private static List<ChatMessage> groupMessages(String room, String content) {
        return DBHelper.getInstance().getSQLiteDB().queryList(ChatMessage.class, "friendUserName=? and message=?", new String[]{room, content}, null, null);
    }

    private MultiUserChat join(String user, String room) throws Exception {
        XMPPTCPConnection c = peer(user);
        peers.add(c);
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(c).getMultiUserChat(room + "@conference.chat.example");
        muc.join(user);
        return muc;
    }

    private static BlockingQueue<Message> inbox(MultiUserChat muc) {
        BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        muc.addMessageListener(m -> {
            if (m.getBody() != null) {
                got.add(m);
            }
        });
        return got;
    }

    private static Message poll(BlockingQueue<Message> got) {
        Message[] m = new Message[1];
        await(() -> (m[0] = got.poll()) != null);
        return m[0];
    }

    /** "+" menu, create group: 李娜 and 王芳 ticked, the name typed; the page that submits it. */
    private MsgCreateMultiChatSubmitFrgment newGroupNamed(String name) {
        openMain();
        press(main.findViewById(R.id.img_add));
        ListView items = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menu);
        awaitTicking(() -> items.getChildCount() > 0, () -> { }, () -> "the menu shows no rows");
        press(items.getChildAt(0).findViewById(R.id.ll_01));
        tick(awaitFragment(main, MsgCreateMultiChatFrgment.class), "李娜", "王芳");
        press(awaitFragment(main, MsgCreateMultiChatFrgment.class).getView().findViewById(R.id.tv_create));
        MsgCreateMultiChatSubmitFrgment submit = awaitFragment(main, MsgCreateMultiChatSubmitFrgment.class);
        ((EditText) submit.getView().findViewById(R.id.edt_name_01)).setText(name);
        return submit;
    }

    private void openMain() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        await(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(i -> ConnectService.class.getName().equals(i.getComponent().getClassName())));
        startChatService(app);
    }

    /** The row of a list whose texts include the given one, or null. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits until the list, laid out, shows a row with each of the texts. */
    /** Ticks the named people on a picker page (its indexed list) once the list shows them all. */
    private void tick(androidx.fragment.app.Fragment page, String... names) {
        IndexStickyView list = page.getView().findViewById(R.id.select_index_sticky_view);
        awaitRows(list.mRecyclerView, names);
        for (String name : names) {
            tapRow(list.mRecyclerView, row(list.mRecyclerView, name));
        }
    }

    private void awaitRows(ViewGroup list, String... wanted) {
        await(() -> layout(main) && Arrays.stream(wanted).allMatch(t -> row(list, t) != null), () -> { },
                () -> "no rows " + Arrays.toString(wanted) + " among " + texts(list));
    }

    /** A finger tap on a list's row; the looper runs. */
    private static void tapRow(ViewGroup list, View row) {
        tap(list, row);
        idle();
    }

    /**
     * Join by QR: 李娜 (now the owner) sends the group's card as a picture; the user opens it, holds a finger on it and picks
     * "scan QR": a card older than 15 days is refused; a fresh one opens the group's confirm page, which joins and opens the room.
     */
    @Test
    public void joinGroupByQrPicture() throws Exception {
        synchronized (BackEnd.store()) {
            BackEnd.store().group(room).getJSONArray("Members").remove("E1001");
            BackEnd.store().group(room).put("Owner", "E1002");
        }
        openMain();
        XMPPTCPConnection na = peer("e1002");
        peers.add(na);
        Chat toMe = ChatManager.getInstanceFor(na).createChat("e1001@chat.example");
        sendCard(toMe, System.currentTimeMillis() - 16L * 24 * 60 * 60 * 1000);
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        awaitRows(list, "李娜");
        press(row(list, "李娜"));
        scanPictureQr(0);
        await(() -> ShadowToast.showedToast(app.getString(R.string.qr_code_time)));
        assertNull(shown(main, MultiQrCodeConfirmFragment.class));
        main.onBackPressed();

        sendCard(toMe, System.currentTimeMillis());
        scanPictureQr(1);
        await(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MultiQrCodeConfirmFragment
                && f.getView() != null && !f.isHidden()), () -> { }, () -> "no confirm page; toast "
                + ShadowToast.getTextOfLatestToast() + ", screens " + main.getSupportFragmentManager().getFragments());
        MultiQrCodeConfirmFragment confirm = awaitFragment(main, MultiQrCodeConfirmFragment.class);
        TextView name = confirm.getView().findViewById(R.id.tv_group_name);
        await(() -> "IT Team".equals(name.getText().toString()));
        press(confirm.getView().findViewById(R.id.tv_join_multi));
        await(() -> BackEnd.store().group(room).getJSONArray("Members").contains("E1001"));
        assertEquals(room, awaitFragment(main, MultiChatFragment.class).mChatUser.getFriendUsername());
    }

    /**
     * Join applications: 王芳, out of the group, applies as the group's confirm page does when the group asks for approval
     * (upGroupJoinApply Type 1, then a type-23 note to the members); the owner opens the note's row in Chats and agrees. The server
     * first refuses the addition (she was added meanwhile): its message shows and the application stays open; the second time she
     * is added on the server and the room, the application is marked approved by the owner, she is sent the room, the room a notice.
     */
    @Test
    public void approveJoinApplication() throws Exception {
        join("e1002", room); // the room is on the chat host
        openMain();
        XMPPTCPConnection fang = peer("e1003");
        peers.add(fang);
        BlockingQueue<Message> toFang = com.zentaria.testsupport.Screens.inbox(fang);
        fileApplication(fang);

        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        awaitRows(list, "王芳");
        press(row(list, "王芳"));
        MultiQrApplyFragment page = awaitFragment(main, MultiQrApplyFragment.class);
        RecyclerView open = page.getView().findViewById(R.id.recycler_one);
        awaitRows(open, "王芳(Fang Wang)", "IT Team");
        TextView agree = row(open, "王芳(Fang Wang)").findViewById(R.id.tv_status);
        assertEquals(app.getString(R.string.other_agree), agree.getText().toString());
        synchronized (BackEnd.store()) {
            BackEnd.store().group(room).getJSONArray("Members").add("E1003");
        }
        press(agree);
        await(() -> "Nothing changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", application().getString("Status"));

        synchronized (BackEnd.store()) {
            BackEnd.store().group(room).getJSONArray("Members").remove("E1003");
        }
        press(agree);
        Message told = poll(toFang);
        assertEquals("6", SmackExt.getBodyType(told));
        assertEquals(room, told.getBody());
        await(() -> "1".equals(application().getString("Status"))); // recorded 3 s after the addition
        assertEquals("E1001", application().getString("UpdateUser"));
        assertTrue(BackEnd.store().group(room).getJSONArray("Members").contains("E1003"));
        XMPPTCPConnection host = peer("groupadmin");
        peers.add(host);
        assertTrue(MultiUserChatManager.getInstanceFor(host).getMultiUserChat(room + "@conference.chat.example").getMembers().stream()
                .anyMatch(m -> "e1003@chat.example".equals(m.getJid())));
        await(() -> DBHelper.getInstance().getSQLiteDB().queryList(ChatMessage.class, "friendUserName=?", new String[]{room}, null, null).stream()
                .anyMatch(m -> String.valueOf(m.getContent()).contains("Fang Wang")));
        RecyclerView done = page.getView().findViewById(R.id.recycler_two);
        awaitRows(done, app.getString(R.string.qr_code_group_join_status));
    }

    /** 王芳, out of the group, applies to join it as its confirm page does: upGroupJoinApply Type 1, then a type-23 note to the user. */
    private void fileApplication(XMPPTCPConnection fang) throws Exception {
        synchronized (BackEnd.store()) {
            BackEnd.store().group(room).getJSONArray("Members").remove("E1003");
        }
        WeakHashMap<String, Object> apply = new WeakHashMap<>();
        apply.put("Type", "1");
        apply.put("EmpNo", "E1003");
        apply.put("Roomid", room);
        apply.put("Status", "0");
        apply.put("Operator", "E1003");
        apply.put("Func", "聊天业务-upGroupJoinApply");
        NetworkRequest.newBuilder().setParams(apply).setEncrypted(true).build().post();
        await(() -> "0".equals(application().getString("Status")));
        SmackExt.sendMessageVoice(ChatManager.getInstanceFor(fang).createChat("e1001@chat.example"), "1", "23", "E1003,王芳,30567,app",
                null, null, null, DateUtil.getISO8601Timestamp(), new MoreValueBean().toString());
    }

    private JSONObject application() {
        synchronized (BackEnd.store()) {
            com.alibaba.fastjson.JSONArray applies = BackEnd.store().group(room).getJSONArray("JoinApplies");
            return applies == null || applies.isEmpty() ? new JSONObject() : applies.getJSONObject(0);
        }
    }

    /**
     * Offline messages for groups: while the app is away 李娜 writes to the group and 王芳 applies to join it (her note reaches only the user's PC
     * session); at the next start OfflineDataService fetches both: the group's row shows the text, the application's row opens the
     * applications page.
     */
    @Test
    public void groupMessageAndJoinApplicationFetchedAtStart() throws Exception {
        DBHelper.getInstance().getSQLiteDB().deleteAll(com.zentaria.dallas_core.bean.msgbean.ChatRecord.class);
        com.zentaria.testsupport.Screens.lastSessionEndedJustNow();
        XMPPTCPConnection pc = peer("e1001");
        peers.add(pc);
        BlockingQueue<Message> onPc = com.zentaria.testsupport.Screens.inbox(pc);
        MultiUserChat na = join("e1002", room);
        na.sendConfigurationForm(na.getConfigurationForm().createAnswerForm());
        String text = "while you were away " + System.nanoTime();
        BlockingQueue<Message> inRoom = inbox(na);
        SmackExt.sendMessage(na, text, "0", "E1002,李娜,1,app", null, null, null, DateUtil.getISO8601Timestamp(), "{}");
        assertEquals(text, poll(inRoom).getBody()); // the room has it (and its archive)
        XMPPTCPConnection fang = peer("e1003");
        peers.add(fang);
        fileApplication(fang);
        assertEquals("23", SmackExt.getBodyType(poll(onPc))); // delivered to the PC, so the chat host keeps no offline copy
        pc.disconnect();

        com.zentaria.ichat.LauncherActivity launcher = Robolectric.buildActivity(com.zentaria.ichat.LauncherActivity.class).setup().get();
        android.content.Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(com.zentaria.dallas_mo.message.service.OfflineDataService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(com.zentaria.dallas_mo.message.service.OfflineDataService.class, sync).create().startCommand(0, 1);
        await(() -> !groupMessages(room, text).isEmpty());
        screen = Robolectric.buildActivity(MainActivity.class, com.zentaria.testsupport.Screens.awaitNextActivity(launcher)).setup();
        main = screen.get();
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        awaitRows(list, text, "王芳");
        assertEquals("1", ((TextView) row(list, text).findViewById(R.id.tv_unread)).getText().toString());
        press(row(list, "王芳"));
        awaitRows(awaitFragment(main, MultiQrApplyFragment.class).getView().findViewById(R.id.recycler_one), "王芳(Fang Wang)", "IT Team");
    }

    /** The group's card as its QR page makes it ("roomId,userId,millis" under the default key), uploaded and sent as a picture. */
    private void sendCard(Chat to, long made) throws Exception {
        File card = qrImage(AES256Cipher.AES_Encode_Default_Key(room + ",E1002," + made));
        String url = "https://cdn.chat.example/Notice/" + BackEnd.store().putFile("card" + made + ".png", Files.readAllBytes(card.toPath()));
        SmackExt.sendMessageImage(to, "[图片]", "2", "E1002,李娜,1,app", url, url, null, null, DateUtil.getISO8601Timestamp(), null);
    }

    /**
     * The open chat shows the picture at position and keeps a copy of it; the user opens the chat again (its list then has
     * the copy), opens the picture in the viewer, holds a finger on it and picks "scan QR" in the sheet that comes up.
     */
    private void scanPictureQr(int position) {
        ChatFragment before = awaitFragment(main, ChatFragment.class);
        await(() -> {
            List<ChatMessage> in = DBHelper.getInstance().getSQLiteDB().queryList(ChatMessage.class, "friendUserName=?", new String[]{"e1002"}, "mDatetime", "ASC");
            layout(main);
            return in.size() > position && !TextUtils.isEmpty(in.get(position).getPicCompressBase());
        });
        main.onBackPressed();
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        awaitRows(list, "李娜");
        press(row(list, "李娜"));
        await(() -> shown(main, ChatFragment.class) != null && shown(main, ChatFragment.class) != before);
        ChatFragment chat = shown(main, ChatFragment.class);
        await(() -> layout(main) && chat.mMessageListView.findViewHolderForAdapterPosition(position) != null);
        press(chat.mMessageListView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_chat_msg_content_image));
        View photos = awaitFragment(main, PhotoListFragment.class).getView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 1600, Bitmap.Config.ARGB_8888));
        SubsamplingScaleImageView[] picture = new SubsamplingScaleImageView[1];
        await(() -> {
            layout(main);
            main.getWindow().getDecorView().draw(canvas); // the viewer takes touches once drawn
            ViewPager pager = findPager(photos);
            for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    picture[0] = pager.getChildAt(i).findViewById(R.id.imageView);
                }
            }
            return picture[0] != null && picture[0].isReady();
        });
        Dialog earlier = ShadowDialog.getLatestDialog(); // the sheet of an earlier scan is not this one's
        long t = SystemClock.uptimeMillis();
        picture[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        Dialog[] sheet = new Dialog[1];
        awaitTicking(() -> (sheet[0] = ShadowDialog.getLatestDialog()) != null && sheet[0] != earlier
                && sheet[0].isShowing() && sheet[0].findViewById(R.id.btn_scan_qr) != null, () -> { }, () -> "no long-press sheet");
        picture[0].dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
        press(sheet[0].findViewById(R.id.btn_scan_qr));
    }

    private static ViewPager findPager(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }
}
