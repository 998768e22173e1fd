/*
 * Robolectric tests that drive the real main screen against a local back end and chat server,
 * signed in as the seeded user E1001, covering the Contacts tab, the organisation tree and person
 * cards, friend requests both ways, the Me tab's settings and permissions, add-contacts search,
 * chat info actions and the banner's help address book. The back end starts once per class, each
 * test rebuilds MainActivity through openMain, and the After method waits out pending replies and
 * signs every XMPP session out. Tests hold the back end's store lock to delay its answers, and
 * undo roster and account changes in finally blocks so later tests see the seeded data.
 */
package com.zentaria.dallas_mo.message;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_mo.R;
import com.zentaria.ichat.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.chat.invite.XmppManager;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import app.prefs.AppPrefs;
import backend.BackEnd;

import static com.zentaria.testsupport.Screens.awaitReplies;
import static com.zentaria.testsupport.Screens.press;
import static com.zentaria.testsupport.Screens.await;
import static com.zentaria.testsupport.Screens.awaitFragment;
import static com.zentaria.testsupport.Screens.idle;
import static com.zentaria.testsupport.Screens.layout;
import static com.zentaria.testsupport.Screens.openContactsTab;
import static com.zentaria.testsupport.Screens.peer;
import static com.zentaria.testsupport.Screens.rowWhere;
import static com.zentaria.testsupport.Screens.rowWithText;
import static com.zentaria.testsupport.Screens.sendText;
import static com.zentaria.testsupport.Screens.signIn;
import static com.zentaria.testsupport.Screens.signOutPeers;
import static com.zentaria.testsupport.Screens.startChatService;
import static com.zentaria.testsupport.Screens.tap;
import static com.zentaria.testsupport.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts and people from the main screen of the signed-in seeded user E1001 (prosody on 127.0.0.1:5222, seeded rosters and vCards). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Shared by every test for string resources and for Robolectric's shadow of the application,
     * such as granting permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openMain, so each test must call openMain or openContacts before any helper that
     * reads it, such as layout, tapRow or labels.
     */
    private MainActivity main;

    @BeforeClass
    public static void startBackEnd() {
        // Runs once for the class; the tests then read and change its store through
        // BackEnd.store() while it serves the app's requests.
        BackEnd.start();
    }

    @Before
    public void setUp() {
        // Each test starts signed in as E1001 with the display names that the Me tab test later
        // reads back from the screen.
        signIn(app, "E1001");
        AppPrefs.setEmpName("张伟");
        AppPrefs.setEnName("Wei Zhang");
        // Points the app's XMPP client at the local chat server's address and port before any test
        // opens the main screen.
        AppPrefs.setXmppServerIp("127.0.0.1");
        AppPrefs.setXmppServerPort(5222);
    }

    /** The Contacts tab lists the seeded friends under their A-Z letters, each with its presence as loaded at sign-in (E1002 online). */
    @Test
    public void contactsTabListsFriendsByLetterWithPresence() throws Exception {
        // The peer session for e1002 is opened first, so this friend is online by the time the
        // roster and presence load at sign-in.
        peer("e1002");
        IndexStickyView list = openContacts();
        String online = app.getString(R.string.friend_online);
        // The presence label is the row right after a friend's name, so the wait holds until the
        // name is shown and the next row reads online; the last lambda builds the failure text
        // from the rows at that moment.
        await(() -> layout(main) && texts(list.mRecyclerView).contains("李娜 (Na Li)")
                && online.equals(texts(list.mRecyclerView).get(texts(list.mRecyclerView).indexOf("李娜 (Na Li)") + 1)),
                () -> { }, () -> "李娜 not shown online: " + texts(list.mRecyclerView));
        List<String> rows = texts(list.mRecyclerView);
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList(
                "New friends", "L", "李娜 (Na Li)", "W", "王芳 (Fang Wang)")));
        // A letter header must come before its friend's row, and that row before the next letter,
        // which proves the grouping as well as the contents.
        assertTrue(rows.indexOf("L") < rows.indexOf("李娜 (Na Li)") && rows.indexOf("李娜 (Na Li)") < rows.indexOf("W"));
        // No peer session was opened for this friend, so the row after the name shows offline.
        assertEquals(app.getString(R.string.friend_offline), rows.get(rows.indexOf("王芳 (Fang Wang)") + 1));
        // The adapter's index names hold the letters of the side index, which must match the
        // headers shown in the list.
        assertTrue(list.mAdapter.getIndexNames().containsAll(java.util.Arrays.asList("L", "W")));
    }

    /** Organisation tree from the banner, opened down to a colleague, whose person card shows who they are. */
    @Test
    public void organisationTreeOpensPersonCard() throws Exception {
        IndexStickyView list = openContacts();
        // The enterprise address book entry in the list's banner opens the organisation fragment.
        press(list.findViewById(R.id.ll_enterprise_address_book));
        AddressOrganizationalStructureFragment orgScreen = awaitFragment(main, AddressOrganizationalStructureFragment.class);
        ListView tree = orgScreen.getView().findViewById(R.id.id_tree);
        // The tree fills once the server's answer arrives; tapping rows before that would find
        // none.
        await(() -> tree.getAdapter().getCount() > 0);
        assertEquals(app.getString(R.string.contacts_organization_address_book), ((TextView) orgScreen.getView().findViewById(R.id.title)).getText().toString());
        // Each tap expands one level, so the department row only exists after the head office row
        // was opened.
        tapRow(tree, "总部");
        tapRow(tree, "信息技术部");
        assertTrue(labels(tree).toString(), labels(tree).contains("李娜 (Na Li)"));
        tapRow(tree, "李娜 (Na Li)");
        MsgPerInfoFragmentOrganizational card = awaitFragment(main, MsgPerInfoFragmentOrganizational.class);
        TextView summit = card.getView().findViewById(R.id.summit);
        // The action button's text is set only once the card knows the relation, so waiting for
        // any text means the card has finished loading.
        await(() -> summit.getText().length() > 0);
        assertEquals("李娜(Na Li)", ((TextView) card.getView().findViewById(R.id.tv_name)).getText().toString());
        // The department line may carry more before it, so only its ending code is checked.
        assertTrue(((TextView) card.getView().findViewById(R.id.tv_dept)).getText().toString().endsWith("D110"));
        assertEquals(app.getString(R.string.other_send_a_message), summit.getText().toString());

        // the card opened again and left before the server answers who she is to me (it answers nothing while its store is held)
        press(card.getView().findViewById(R.id.btn_back));
        awaitFragment(main, AddressOrganizationalStructureFragment.class);
        MsgPerInfoFragmentOrganizational again;
        // While the store's lock is held the server answers nothing, so the card opens with its
        // relation query still pending.
        synchronized (BackEnd.store()) {
            tapRow(tree, "李娜 (Na Li)");
            again = awaitFragment(main, MsgPerInfoFragmentOrganizational.class);
        }
        TextView dept = again.getView().findViewById(R.id.tv_dept);
        // The department text comes from data the card has before its relation query is answered,
        // so the card can fill partly while the store is free between the two locked blocks.
        await(() -> dept.getText().length() > 0);
        // Leaving the card while still holding the lock means the card is gone from its activity
        // (no context) before any reply can reach it.
        synchronized (BackEnd.store()) {
            press(again.getView().findViewById(R.id.btn_back));
            await(() -> again.getContext() == null);
        }
        // Releasing the lock lets the pending reply arrive for the detached card; the test then
        // carries on only if that late reply leaves the app working.
        awaitReplies();
        // her card's "send a message" opens the chat over the Messages tab
        tapRow(tree, "李娜 (Na Li)");
        TextView send = awaitFragment(main, MsgPerInfoFragmentOrganizational.class).getView().findViewById(R.id.summit);
        await(() -> send.getText().length() > 0);
        press(send);
        awaitFragment(main, ChatFragment.class);
        // The first fragment of the bottom fragment's item list is the Messages tab, which must be
        // visible behind the chat.
        assertTrue(!((MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0)).getItemFragments().get(0).isHidden());
    }

    /** Error path: when the server refuses the organisation (IsOK not "1") its message is shown and the tree stays empty. */
    @Test
    public void organisationTreeShowsServerRefusal() throws Exception {
        IndexStickyView list = openContacts();
        JSONObject me;
        synchronized (BackEnd.store()) {
            // Taking E1001's account out of the store under its lock makes the server refuse the
            // organisation request for this user.
            me = BackEnd.store().accounts.remove("E1001");
        }
        try {
            press(list.findViewById(R.id.ll_enterprise_address_book));
            ListView tree = awaitFragment(main, AddressOrganizationalStructureFragment.class).getView().findViewById(R.id.id_tree);
            // The refusal's message from the server is shown as a toast, so the latest toast must
            // carry that text.
            await(() -> "Unknown EmpNo".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, tree.getAdapter().getCount());
        } finally {
            synchronized (BackEnd.store()) {
                // The account is put back whatever happened, or every later test signed in as
                // E1001 would be refused too.
                BackEnd.store().accounts.put("E1001", me);
            }
        }
    }

    /** The person card of a colleague who is no friend offers "add"; adding asks them over XMPP and the button turns to "request sent". */
    @Test
    public void personCardSendsFriendRequest() throws Exception {
        IndexStickyView list = openContacts();
        press(list.findViewById(R.id.ll_enterprise_address_book));
        ListView tree = awaitFragment(main, AddressOrganizationalStructureFragment.class).getView().findViewById(R.id.id_tree);
        await(() -> tree.getAdapter().getCount() > 0);
        tapRow(tree, "总部");
        tapRow(tree, "越南工厂");
        tapRow(tree, "生产一课");
        tapRow(tree, "Nguyen Van An");
        MsgPerInfoFragmentOrganizational card = awaitFragment(main, MsgPerInfoFragmentOrganizational.class);
        TextView summit = card.getView().findViewById(R.id.summit);
        await(() -> summit.getText().length() > 0);
        // A colleague who is not yet a friend gets the add label instead of the send-a-message
        // label.
        assertEquals(app.getString(R.string.contacts_add_contacts), summit.getText().toString());
        press(summit);
        // The button changes at once on the press, before any server answer.
        assertEquals(app.getString(R.string.other_request_sent), summit.getText().toString());
        // Waiting for v2001 in the app's roster shows the request went out over XMPP; removing the
        // friend afterwards keeps the roster as seeded.
        await(() -> XmppManager.getInstance().getRosterEntry("v2001") != null);
        XmppManager.getInstance().removeFriend("v2001");
    }

    /** A friend request from V2001 (over XMPP) is recorded for E1001, listed under "New friends" and accepted there. */
    @Test
    public void friendRequestIsListedAndAccepted() throws Exception {
        IndexStickyView list = openContacts();
        XMPPTCPConnection other = peer("v2001");
        java.util.concurrent.BlockingQueue<Presence> answers = new java.util.concurrent.LinkedBlockingQueue<>();
        // Every presence the v2001 session receives is queued, so the test can later look for the
        // subscribed answer among other presences.
        other.addAsyncStanzaListener(stanza -> answers.add((Presence) stanza), new StanzaTypeFilter(Presence.class));
        try {
            Presence subscribe = new Presence(Presence.Type.subscribe);
            subscribe.setTo("e1001@chat.example");
            other.sendStanza(subscribe);
            // The back end records each request by its key; a non-empty list for the add-friend
            // key means the app reported the incoming request.
            await(() -> !BackEnd.store().requestsOf("聊天业务-AppMessegeAddressBook-AddFriendApply").isEmpty());
            press(list.findViewById(R.id.ll_new_firends));
            NewFriendsFragment requests = awaitFragment(main, NewFriendsFragment.class);
            RecyclerView rows = requests.getView().findViewById(R.id.recycler_view);
            // Exactly one request row is expected, since v2001 is the only one asking.
            await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
            layout(main);
            assertTrue(texts(rows).toString(), texts(rows).get(0).startsWith("Nguyen Van An"));
            press(rows.getChildAt(0).findViewById(R.id.rl_accept));
            // Accepting must record an agree request at the back end before the XMPP answer is
            // looked for.
            await(() -> !BackEnd.store().requestsOf("聊天业务-AppMessegeAddressBook-AgreeFriendApply").isEmpty());
            Presence answer = answers.poll(10, java.util.concurrent.TimeUnit.SECONDS);
            // Each poll waits up to 10 seconds; other presence types are skipped, and if none
            // arrives in time answer is null and the assertion below fails.
            while (answer != null && answer.getType() != Presence.Type.subscribed) {
                answer = answers.poll(10, java.util.concurrent.TimeUnit.SECONDS);
            }
            assertTrue(answer != null);
        } finally {
            // leaves the two rosters as seeded, for the next run on the same chat server
            Roster roster = Roster.getInstanceFor(other);
            // Reloading from the server first makes the check below see the entry that the accept
            // created.
            roster.reloadAndWait();
            if (roster.getEntry("e1001@chat.example") != null) {
                roster.removeEntry(roster.getEntry("e1001@chat.example"));
            }
            XmppManager.getInstance().removeFriend("v2001");
            // Disconnecting the peer here stops it from receiving presences during the next test.
            other.disconnect();
        }
    }

    /** The Me tab shows the user's names and the menu; the Settings row opens settings, and from there the permissions. */
    @Test
    public void meTabShowsProfileAndOpensSettings() throws Exception {
        openMain();
        MessageBottomFragment bottom = (MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The third child of the bottom bar is the Me tab.
        press(bottom.getBottomBar().getChildAt(2));
        idle(5);
        layout(main);
        assertEquals("张伟", ((TextView) main.findViewById(R.id.tv_emp_name)).getText().toString());
        assertEquals("Wei Zhang", ((TextView) main.findViewById(R.id.tv_emp_enname)).getText().toString());
        RecyclerView menu = main.findViewById(R.id.recycler_me);
        List<String> rows = texts(menu);
        assertEquals(java.util.Arrays.asList(app.getString(R.string.other_my_profile), app.getString(R.string.mine_scan),
                app.getString(R.string.mine_about)), rows.subList(0, 3));
        // The menu has four rows, but only the first three are checked on screen; the fourth may
        // sit below the fold until scrolled to.
        assertEquals(4, menu.getAdapter().getItemCount());
        menu.scrollToPosition(3);
        layout(main);
        // findViewByPosition returns a view only after the scroll and a layout pass, so both are
        // needed first.
        View settingsRow = menu.getLayoutManager().findViewByPosition(3);
        assertEquals(app.getString(R.string.mine_settings), texts(settingsRow).get(0));
        tap(menu, settingsRow);
        MsgSettingFragment settings = awaitFragment(main, MsgSettingFragment.class);
        press(settings.getView().findViewById(R.id.ll_permission));
        // personal information & permissions -> the grant state of camera, photos and microphone
        MsgPersonalInfoPermissionFragment info = awaitFragment(main, MsgPersonalInfoPermissionFragment.class);
        press(info.getView().findViewById(R.id.tv_permission));
        MsgPermissionSettingFragment grants = awaitFragment(main, MsgPermissionSettingFragment.class);
        assertEquals(app.getString(R.string.permission_01), ((TextView) grants.getView().findViewById(R.id.tv_camera)).getText().toString());
        // Granting camera permission through the application's shadow changes the grant state the
        // fragment reads.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // The fragment reads grant state in onResume, so calling it again makes the label change
        // from not-granted to granted.
        grants.onResume();
        assertEquals(app.getString(R.string.permission_02), ((TextView) grants.getView().findViewById(R.id.tv_camera)).getText().toString());
        // a permission's row opens the system's page of this app, where it is changed
        press(grants.getView().findViewById(R.id.ly_microphone));
        android.content.Intent details = shadowOf(main).getNextStartedActivity();
        // Started activities are queued in order, so earlier ones are drained until the app
        // details settings intent shows up; none at all leaves details null and fails the
        // assertion.
        while (details != null && !android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(details.getAction())) {
            details = shadowOf(main).getNextStartedActivity(); // the battery-optimisation request MainActivity sends at its start
        }
        assertTrue(details != null);
        // The intent's data must name this app's own package, so the system opens its page.
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    /** The add-friend icon opens Add contacts: my QR code card, then a search of the organisation whose row asks V2001, who accepts. */
    @Test
    public void addContactsSearchesAndAsksAColleague() throws Exception {
        IndexStickyView list = openContacts();
        press(main.findViewById(R.id.img_add_friend));
        MsgAddContactsFragment add = awaitFragment(main, MsgAddContactsFragment.class);
        press(add.getView().findViewById(R.id.iv_qr_code));
        android.app.Dialog card = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The QR card dialog shows the signed-in employee number.
        assertEquals("E1001", ((TextView) card.findViewById(R.id.tv_emp_no)).getText().toString());
        card.dismiss();
        press(add.getView().findViewById(R.id.tv_search));
        MsgSearchFragment search = awaitFragment(main, MsgSearchFragment.class);
        TextView box = search.getView().findViewById(R.id.et_search);
        box.setText("Nguyen");
        // The search runs from the editor's search action, as the keyboard's search key would send
        // it.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        RecyclerView rows = search.getView().findViewById(R.id.mrv_result);
        // Only one colleague matches the search text, so a single result row is expected.
        await(() -> rows.getAdapter().getItemCount() == 1);
        layout(main);
        TextView ask = rows.getChildAt(0).findViewById(R.id.tv_function);
        assertEquals(app.getString(R.string.contacts_add_contacts), ask.getText().toString());
        XMPPTCPConnection other = peer("v2001");
        Roster roster = Roster.getInstanceFor(other);
        // With accept_all the v2001 session accepts any subscription by itself, so the roster
        // entry below gets a type other than none.
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        try {
            press(ask);
            assertEquals(app.getString(R.string.other_request_sent), ask.getText().toString());
            // An entry may exist before the peer answers; waiting for a type other than none shows
            // the peer accepted.
            await(() -> XmppManager.getInstance().getRosterEntry("v2001") != null
                    && XmppManager.getInstance().getRosterEntry("v2001").getType() != org.jivesoftware.smack.roster.packet.RosterPacket.ItemType.none);
        } finally {
            XmppManager.getInstance().removeFriend("v2001");
            other.disconnect();
        }
        // a friend's row offers no request: a tap on its label does nothing
        box.setText("E1002");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // E1002 is already a friend, so its row's label must stay as it is when tapped.
        await(() -> rows.getAdapter().getItemCount() == 1 && layout(main) && texts(rows).contains("李娜 (Na Li)"));
        TextView friend = rows.getChildAt(0).findViewById(R.id.tv_function);
        String label = friend.getText().toString();
        tap(rows.getChildAt(0), friend);
        idle();
        // The label is read before the tap and compared after it, which shows the tap started no
        // request.
        assertEquals(label, friend.getText().toString());
    }

    /** A friend's row opens the chat; its header opens the chat info: mute (server shield list + local row), clear history, profile. */
    @Test
    public void chatInfoMutesClearsHistoryAndShowsProfile() throws Exception {
        IndexStickyView list = openContacts();
        com.zentaria.dallas_core.database.msgdatabase.DBHelper db = com.zentaria.dallas_core.database.msgdatabase.DBHelper.getInstance();
        String[] pair = {"e1001", "e1002"};
        XMPPTCPConnection peer = peer("e1002");
        try {
            // A message from e1002 gives the chat a record and history, which the clear step later
            // removes.
            sendText(peer, "e1001", "are you there?", "E1002,李娜,1,app");
            // The wait needs both the chat record and at least one stored message for the e1001
            // and e1002 pair.
            await(() -> com.zentaria.dallas_core.database.msgdatabase.DBQueryHelper.queryChatRecord("e1001", "e1002") != null
                    && !db.getSQLiteDB().queryList(com.zentaria.dallas_core.bean.msgbean.ChatMessage.class, "meUserName=? and friendUserName=?", pair, "mDatetime", "ASC").isEmpty());
        } finally {
            // Only the message was needed, so the peer is signed out as soon as it is stored.
            peer.disconnect();
        }
        layout(main);
        tap(list.mRecyclerView, rowWithText(list.mRecyclerView, "李娜 (Na Li)"));
        ChatFragment chat = awaitFragment(main, ChatFragment.class);
        press(chat.getView().findViewById(R.id.img_share_content));
        PersonChatFragment info = awaitFragment(main, PersonChatFragment.class);
        // Earlier tests may have sent shield requests, so the count is taken now and compared with
        // one more after muting.
        int shields = BackEnd.store().requestsOf("聊天业务-AppMessegeAddressBook-shieldPushMessage").size();
        android.widget.CompoundButton mute = info.getView().findViewById(R.id.switch_disturb);
        press(mute);
        try {
            // Muting stores a no-disturbing row keyed by the friend's name, next to the request
            // sent to the server.
            await(() -> db.getSQLiteDB().query(com.zentaria.dallas_core.bean.msgbean.NoDisturbing.class, "e1002") != null);
            assertEquals(shields + 1, BackEnd.store().requestsOf("聊天业务-AppMessegeAddressBook-shieldPushMessage").size());
        } finally {
            // A second change within a second of the first would be ignored, so the test waits
            // just over that before unmuting.
            Thread.sleep(1100); // the switch takes one change a second
            press(mute);
            // Unmuting removes the local row, which leaves the friend unmuted for later tests.
            await(() -> db.getSQLiteDB().query(com.zentaria.dallas_core.bean.msgbean.NoDisturbing.class, "e1002") == null);
        }
        press(info.getView().findViewById(R.id.ll_clear_msg));
        // Clearing asks first; the dialog's OK button confirms it.
        press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertEquals(app.getString(R.string.other_clear_chat_history_done), ShadowToast.getTextOfLatestToast());
        // No stored messages may be left for the pair after clearing.
        assertEquals(0, db.getSQLiteDB().queryList(com.zentaria.dallas_core.bean.msgbean.ChatMessage.class, "meUserName=? and friendUserName=?", pair, "mDatetime", "ASC").size());
        press(info.getView().findViewById(R.id.iv_avatar));
        // The avatar opens the friend's person card, whose button offers a message because they
        // are friends.
        TextView summit = awaitFragment(main, MsgPerInfoFragmentOrganizational.class).getView().findViewById(R.id.summit);
        await(() -> summit.getText().length() > 0);
        assertEquals(app.getString(R.string.other_send_a_message), summit.getText().toString());
    }

    @After
    public void signOutOfXmpp() {
        // Waits for replies still owed to this test before the XMPP sessions are closed.
        awaitReplies(); // no reply of a test may reach the next one
        XmppManager.getInstance().disconnect();
        // Peer sessions opened by the peer helper are signed out too, so no session stays open
        // into the next test.
        signOutPeers();
    }

    /** The banner's help address book shows its label bar and its groups from the server; friend groups lists my work groups. */
    @Test
    public void bannerOpensHelpBookAndFriendGroups() throws Exception {
        // the IT desk also has two colleagues without a title, listed before the titled one
        java.util.Map<String, JSONObject> accounts = BackEnd.store().accounts;
        // The desk account is the model for the two added colleagues; it and the HR account are
        // taken out here and put back after them.
        JSONObject desk = accounts.remove("H3001"), hr = accounts.remove("H3002");
        for (String no : new String[] {"H3003", "H3004"}) {
            // Each colleague starts from the desk account's fields, then gets its own number, its
            // number as name and an empty title, which keeps it out of the title group.
            JSONObject colleague = (JSONObject) desk.clone();
            colleague.put("EmpNo", no);
            colleague.put("EmpName", no);
            colleague.put("Title", "");
            accounts.put(no, colleague);
        }
        accounts.put("H3001", desk);
        accounts.put("H3002", hr);
        IndexStickyView list;
        try {
            list = openContacts();
            press(list.findViewById(R.id.ll_enterprise_help));
            // The two extra colleagues must stay in the store until the organisation request has
            // been recorded and answered, so the help book receives them before the finally block
            // removes them.
            await(() -> !BackEnd.store().requestsOf("框架-AppMessegeAddressBook-GetOrganization").isEmpty());
            awaitReplies();
        } finally {
            accounts.remove("H3003");
            accounts.remove("H3004");
        }
        EnterpriseAddressBookFragment help = awaitFragment(main, EnterpriseAddressBookFragment.class);
        layout(main);
        // The label bar of the help address book shows its title once the fragment is laid out.
        assertTrue(texts(help.getView()).toString(), texts(help.getView()).contains("职能组通讯录"));
        RecyclerView helpRows = help.getView().findViewById(R.id.recyclerView);
        await(() -> helpRows.getAdapter() != null && helpRows.getAdapter().getItemCount() > 0);
        layout(main);
        assertTrue(texts(helpRows).toString(), texts(helpRows).containsAll(java.util.Arrays.asList("IT 服务台", "人事服务")));
        // the desk opens to its people and its title group, which holds the titled colleague
        tap(helpRows, rowWithText(helpRows, "IT 服务台"));
        idle(5);
        layout(main);
        // adding a colleague as a friend: the request runs off the UI thread, its dialog shows until the answer
        View colleague = rowWhere(helpRows, R.id.textView_another, t -> t.startsWith("H3003"));
        try {
            press(colleague.findViewById(R.id.rl_sub));
            // The dialog is still showing right after the press, which shows the request runs off
            // the UI thread.
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            // Done means both: the row's label reads request sent and the dialog has closed.
            await(() -> app.getString(R.string.other_request_sent).equals(((TextView) colleague.findViewById(R.id.tv_sub)).getText().toString())
                    && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The friend added here is removed whatever the outcome, so the roster keeps its
            // seeded friends.
            XmppManager.getInstance().removeFriend("H3003");
        }
        helpRows.scrollBy(0, helpRows.getHeight()); // a swipe down the list: the desk's two people, then its title group
        // The title group row only comes into view after the scroll, so the wait lays out again
        // until it is there.
        await(() -> layout(main) && rowWithText(helpRows, "IT Support") != null);
        tap(helpRows, rowWithText(helpRows, "IT Support"));
        idle(5);
        layout(main);
        // The titled colleague is listed under the opened title group, below the rows already
        // shown.
        helpRows.scrollBy(0, helpRows.getHeight());
        await(() -> layout(main) && texts(helpRows).contains("周强 (Qiang Zhou)"));
        // Going back returns to the Contacts tab, whose list still holds the friend groups entry.
        main.onBackPressed();
        idle(5);
        press(list.findViewById(R.id.ll_firends_group));
        GroupFriendsFragment groups = awaitFragment(main, GroupFriendsFragment.class);
        RecyclerView rows = groups.getView().findViewById(R.id.recycler_view);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        layout(main);
        // The friend groups screen lists the work groups the user belongs to from the server.
        assertTrue(texts(rows).toString(), texts(rows).contains("IT Team"));
    }

    // ---- driving the program

    private void openMain() throws Exception {
        // setup runs the activity through create, start and resume, so the fragments exist before
        // the test looks for them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5);
        // the chat service MessageBottomFragment started: signs in to XMPP and tells the tabs
        startChatService(app);
    }

    /**
     * Every Contacts test starts here: the main screen built and the Contacts tab opened.
     */
    private IndexStickyView openContacts() throws Exception {
        openMain();
        return openContactsTab(main);
    }

    /**
     * Presses the first visible row whose label starts with the text, so a label with extra text
     * after it still matches.
     */
    private void tapRow(ListView tree, String label) throws Exception {
        layout(main);
        for (int i = 0; i < tree.getChildCount(); i++) {
            TextView t = tree.getChildAt(i).findViewById(R.id.id_treenode_label);
            if (t.getText().toString().startsWith(label)) {
                // A ListView's children are only its visible rows, so the adapter position is the
                // first visible position plus the child index, e.g. first visible 3 and child 2
                // give position 5.
                int position = tree.getFirstVisiblePosition() + i;
                tree.performItemClick(tree.getChildAt(i), position, tree.getAdapter().getItemId(position));
                // Each expansion or opening is left to settle before the next tap looks at the
                // rows.
                idle(5);
                return;
            }
        }
        // Rows scrolled out of view are not searched, and the error lists the labels that were
        // visible.
        throw new AssertionError("no row " + label + " in " + labels(tree));
    }

    /**
     * Collects only the visible rows' labels, after a layout pass so newly expanded rows are
     * included.
     */
    private List<String> labels(ListView tree) {
        layout(main);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tree.getChildCount(); i++) {
            out.add(((TextView) tree.getChildAt(i).findViewById(R.id.id_treenode_label)).getText().toString());
        }
        return out;
    }
}
