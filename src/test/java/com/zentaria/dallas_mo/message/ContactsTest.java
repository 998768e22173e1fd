package com.zentaria.dallas_mo.message;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.service.ConnectService;
import com.zentaria.ichat.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.chat.invite.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import app.prefs.AppPrefs;
import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts and people (J12, J13, J37-J40, J42, J43) from the main screen of the signed-in seeded user E1001 (prosody on 127.0.0.1:5222, seeded rosters and vCards). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @BeforeClass
    public static void startBackEnd() {
        BackEnd.start();
    }

    @Before
    public void setUp() {
        BackEnd.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPrefs.setFirst(app, true);
        AppPrefs.setEmpNo("E1001");
        AppPrefs.setEmpName("张伟");
        AppPrefs.setEnName("Wei Zhang");
        AppPrefs.setXmppServerIp("127.0.0.1");
        AppPrefs.setXmppServerPort(5222);
    }

    /** J12: the Contacts tab lists the seeded friends under their A-Z letters, each with its presence as loaded at sign-in. */
    @Test
    public void contactsTabListsFriendsByLetterWithPresence() throws Exception {
        IndexStickyView list = openContacts();
        List<String> rows = texts(list.mRecyclerView);
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList(
                "New friends", "L", "李娜 (Na Li)", "W", "王芳 (Fang Wang)")));
        assertTrue(rows.indexOf("L") < rows.indexOf("李娜 (Na Li)") && rows.indexOf("李娜 (Na Li)") < rows.indexOf("W"));
        String presence = rows.get(rows.indexOf("李娜 (Na Li)") + 1);
        assertTrue(presence, presence.equals(app.getString(R.string.friend_online)) || presence.equals(app.getString(R.string.friend_offline)));
        assertTrue(list.mAdapter.getIndexNames().containsAll(java.util.Arrays.asList("L", "W")));
    }

    /** J39 + J37: organisation tree from the banner, opened down to a colleague, whose person card shows who they are. */
    @Test
    public void organisationTreeOpensPersonCard() throws Exception {
        IndexStickyView list = openContacts();
        list.findViewById(R.id.ll_enterprise_address_book).performClick();
        AddressOrganizationalStructureFragment orgScreen = await(AddressOrganizationalStructureFragment.class);
        ListView tree = orgScreen.getView().findViewById(R.id.id_tree);
        waitFor(() -> tree.getAdapter().getCount() > 0);
        assertEquals(app.getString(R.string.contacts_organization_address_book), ((TextView) orgScreen.getView().findViewById(R.id.title)).getText().toString());
        tapRow(tree, "总部");
        tapRow(tree, "信息技术部");
        assertTrue(labels(tree).toString(), labels(tree).contains("李娜 (Na Li)"));
        tapRow(tree, "李娜 (Na Li)");
        MsgPerInfoFragmentOrganizational card = await(MsgPerInfoFragmentOrganizational.class);
        TextView summit = card.getView().findViewById(R.id.summit);
        waitFor(() -> summit.getText().length() > 0);
        assertEquals("李娜(Na Li)", ((TextView) card.getView().findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) card.getView().findViewById(R.id.tv_dept)).getText().toString().endsWith("D110"));
        assertEquals(app.getString(R.string.other_send_a_message), summit.getText().toString());
    }

    /** J39 error path: when the server refuses the organisation (IsOK not "1") its message is shown and the tree stays empty. */
    @Test
    public void organisationTreeShowsServerRefusal() throws Exception {
        IndexStickyView list = openContacts();
        JSONObject me;
        synchronized (BackEnd.store()) {
            me = BackEnd.store().accounts.remove("E1001");
        }
        try {
            list.findViewById(R.id.ll_enterprise_address_book).performClick();
            ListView tree = await(AddressOrganizationalStructureFragment.class).getView().findViewById(R.id.id_tree);
            waitFor(() -> "Unknown EmpNo".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, tree.getAdapter().getCount());
        } finally {
            synchronized (BackEnd.store()) {
                BackEnd.store().accounts.put("E1001", me);
            }
        }
    }

    /** J37: the person card of a colleague who is no friend offers "add"; adding asks them over XMPP and the button turns to "request sent". */
    @Test
    public void personCardSendsFriendRequest() throws Exception {
        IndexStickyView list = openContacts();
        list.findViewById(R.id.ll_enterprise_address_book).performClick();
        ListView tree = await(AddressOrganizationalStructureFragment.class).getView().findViewById(R.id.id_tree);
        waitFor(() -> tree.getAdapter().getCount() > 0);
        tapRow(tree, "总部");
        tapRow(tree, "越南工厂");
        tapRow(tree, "生产一课");
        tapRow(tree, "Nguyen Van An");
        MsgPerInfoFragmentOrganizational card = await(MsgPerInfoFragmentOrganizational.class);
        TextView summit = card.getView().findViewById(R.id.summit);
        waitFor(() -> summit.getText().length() > 0);
        assertEquals(app.getString(R.string.contacts_add_contacts), summit.getText().toString());
        summit.performClick();
        assertEquals(app.getString(R.string.other_request_sent), summit.getText().toString());
        waitFor(() -> XmppManager.getInstance().getRosterEntry("v2001") != null);
        XmppManager.getInstance().removeFriend("v2001");
    }

    /** J38: a friend request from V2001 (over XMPP) is recorded for E1001, listed under "New friends" and accepted there. */
    @Test
    public void friendRequestIsListedAndAccepted() throws Exception {
        IndexStickyView list = openContacts();
        XMPPTCPConnection other = signIn("v2001");
        java.util.concurrent.BlockingQueue<Presence> answers = new java.util.concurrent.LinkedBlockingQueue<>();
        other.addAsyncStanzaListener(stanza -> answers.add((Presence) stanza), new StanzaTypeFilter(Presence.class));
        try {
            Presence subscribe = new Presence(Presence.Type.subscribe);
            subscribe.setTo("e1001@chat.example");
            other.sendStanza(subscribe);
            waitFor(() -> !BackEnd.store().requestsOf("聊天业务-AppMessegeAddressBook-AddFriendApply").isEmpty());
            list.findViewById(R.id.ll_new_firends).performClick();
            NewFriendsFragment requests = await(NewFriendsFragment.class);
            RecyclerView rows = requests.getView().findViewById(R.id.recycler_view);
            waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
            layout();
            assertTrue(texts(rows).toString(), texts(rows).get(0).startsWith("Nguyen Van An"));
            rows.getChildAt(0).findViewById(R.id.rl_accept).performClick();
            waitFor(() -> !BackEnd.store().requestsOf("聊天业务-AppMessegeAddressBook-AgreeFriendApply").isEmpty());
            Presence answer = answers.poll(10, java.util.concurrent.TimeUnit.SECONDS);
            while (answer != null && answer.getType() != Presence.Type.subscribed) {
                answer = answers.poll(10, java.util.concurrent.TimeUnit.SECONDS);
            }
            assertTrue(answer != null);
        } finally {
            // leaves the two rosters as seeded, for the next run on the same chat server
            Roster roster = Roster.getInstanceFor(other);
            roster.reloadAndWait();
            if (roster.getEntry("e1001@chat.example") != null) {
                roster.removeEntry(roster.getEntry("e1001@chat.example"));
            }
            XmppManager.getInstance().removeFriend("v2001");
            other.disconnect();
        }
    }

    /** J13: the Me tab shows the user's names and the menu; the Settings row opens settings, and from there the permissions. */
    @Test
    public void meTabShowsProfileAndOpensSettings() throws Exception {
        openMain();
        MessageBottomFragment bottom = (MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0);
        bottom.getBottomBar().getChildAt(2).performClick();
        idle();
        layout();
        assertEquals("张伟", ((TextView) main.findViewById(R.id.tv_emp_name)).getText().toString());
        assertEquals("Wei Zhang", ((TextView) main.findViewById(R.id.tv_emp_enname)).getText().toString());
        RecyclerView menu = main.findViewById(R.id.recycler_me);
        List<String> rows = texts(menu);
        assertEquals(java.util.Arrays.asList(app.getString(R.string.other_my_profile), app.getString(R.string.mine_scan),
                app.getString(R.string.mine_about)), rows.subList(0, 3));
        assertEquals(4, menu.getAdapter().getItemCount());
        menu.scrollToPosition(3);
        layout();
        View settingsRow = menu.getLayoutManager().findViewByPosition(3);
        assertEquals(app.getString(R.string.mine_settings), texts(settingsRow).get(0));
        tap(menu, settingsRow);
        MsgSettingFragment settings = await(MsgSettingFragment.class);
        settings.getView().findViewById(R.id.ll_permission).performClick();
        // J43: personal information & permissions -> the grant state of camera, photos and microphone
        MsgPersonalInfoPermissionFragment info = await(MsgPersonalInfoPermissionFragment.class);
        info.getView().findViewById(R.id.tv_permission).performClick();
        MsgPermissionSettingFragment grants = await(MsgPermissionSettingFragment.class);
        assertEquals(app.getString(R.string.permission_01), ((TextView) grants.getView().findViewById(R.id.tv_camera)).getText().toString());
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        grants.onResume();
        assertEquals(app.getString(R.string.permission_02), ((TextView) grants.getView().findViewById(R.id.tv_camera)).getText().toString());
    }

    @After
    public void signOutOfXmpp() {
        XmppManager.getInstance().disconnect();
    }

    /** J40 + J42: the banner's help address book shows its label bar from the server; friend groups lists my work groups. */
    @Test
    public void bannerOpensHelpBookAndFriendGroups() throws Exception {
        IndexStickyView list = openContacts();
        list.findViewById(R.id.ll_enterprise_help).performClick();
        EnterpriseAddressBookFragment help = await(EnterpriseAddressBookFragment.class);
        waitFor(() -> !BackEnd.store().requestsOf("框架-AppMessegeAddressBook-GetOrganization").isEmpty());
        idle();
        layout();
        assertTrue(texts(help.getView()).toString(), texts(help.getView()).contains("职能组通讯录"));
        main.onBackPressed();
        idle();
        list.findViewById(R.id.ll_firends_group).performClick();
        GroupFriendsFragment groups = await(GroupFriendsFragment.class);
        RecyclerView rows = groups.getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        layout();
        assertTrue(texts(rows).toString(), texts(rows).contains("IT Team"));
    }

    // ---- driving the program

    /** Another seeded user on the chat server (password = the lower-cased EmpNo). */
    private static XMPPTCPConnection signIn(String user) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("127.0.0.1").setPort(5222)
                .setServiceName("chat.example").setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.connect();
        c.login(user, user, "test");
        return c;
    }

    private void openMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !ConnectService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        // the chat service MessageBottomFragment started: signs in to XMPP and tells the tabs
        Robolectric.buildService(ConnectService.class, service).create().startCommand(0, 1);
        waitFor(() -> XmppManager.getInstance().getConnection() != null && XmppManager.getInstance().getConnection().isAuthenticated());
    }

    private IndexStickyView openContacts() throws Exception {
        openMain();
        MessageBottomFragment bottom = (MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0);
        bottom.getBottomBar().getChildAt(1).performClick();
        IndexStickyView list = main.findViewById(R.id.indexStickyView);
        waitFor(() -> list.mAdapter != null && list.mAdapter.getItemCount() > 1);
        layout();
        return list;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T await(Class<T> type) throws Exception {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && !f.isHidden()) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        layout();
        return (T) found[0];
    }

    private void tapRow(ListView tree, String label) throws Exception {
        layout();
        for (int i = 0; i < tree.getChildCount(); i++) {
            TextView t = tree.getChildAt(i).findViewById(R.id.id_treenode_label);
            if (t.getText().toString().startsWith(label)) {
                int position = tree.getFirstVisiblePosition() + i;
                tree.performItemClick(tree.getChildAt(i), position, tree.getAdapter().getItemId(position));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + labels(tree));
    }

    private List<String> labels(ListView tree) {
        layout();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tree.getChildCount(); i++) {
            out.add(((TextView) tree.getChildAt(i).findViewById(R.id.id_treenode_label)).getText().toString());
        }
        return out;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void layout() {
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 360, 1600);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (network and XMPP replies come on other threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
