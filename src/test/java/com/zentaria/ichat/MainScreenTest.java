package com.zentaria.ichat;

import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_mo.checkupdate.UpdateDialogView;
import com.zentaria.dallas_mo.message.MessageBottomFragment;
import com.zentaria.dallas_mo.message.service.ConnectService;
import com.zentaria.dallas_mo.message.MsgContactsFragment;
import com.zentaria.dallas_mo.message.MsgHomeFragment;
import com.zentaria.dallas_mo.message.MsgMeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import app.prefs.AppPrefs;
import backend.BackEnd;
import push.PushManager;
import push.PushPrefs;

import static com.zentaria.testsupport.Screens.awaitReplies;
import static com.zentaria.testsupport.Screens.press;
import static com.zentaria.testsupport.Screens.await;
import static com.zentaria.testsupport.Screens.idle;
import static com.zentaria.testsupport.Screens.signIn;
import static com.zentaria.testsupport.Screens.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen from the launcher (hosts and tabs), its start-up gateway calls and the avatar fetch. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /** Started per test: Robolectric installs Conscrypt per test, and the back end's TLS client context must see it. */
    @Before
    public void setUp() {
        signIn(application, "E1001");
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        AppPrefs.setEmpName("张伟");
        AppPrefs.setAccountInfo("10001");
    }

    /** No reply of a test may reach the next one. */
    @After
    public void tearDown() {
        awaitReplies();
    }

    /** The launcher opens MainActivity, whose root shows the Messages tab; tapping Contacts and Me shows them. */
    @Test
    public void launcherOpensMainScreenAndTabsSwitch() throws Exception {
        MainActivity main = openMain();
        Fragment root = main.getSupportFragmentManager().findFragmentByTag(MessageBottomFragment.class.getName());
        assertTrue(root instanceof MessageBottomFragment && root.isVisible());
        assertTrue(shownTab(root) instanceof MsgHomeFragment);
        ViewGroup bar = main.findViewById(com.zentaria.dallas_core.R.id.bottom_bar);
        assertEquals(3, bar.getChildCount());
        assertEquals(main.getString(com.zentaria.dallas_mo.R.string.contacts_contacts),
                ((TextView) bar.getChildAt(1).findViewById(com.zentaria.dallas_core.R.id.tv_bottom_item)).getText().toString());

        press(bar.getChildAt(1));
        idle(5);
        assertTrue(shownTab(root) instanceof MsgContactsFragment);
        press(bar.getChildAt(2));
        idle(5);
        Fragment me = shownTab(root);
        assertTrue(me instanceof MsgMeFragment);
        assertEquals("张伟", ((TextView) me.getView().findViewById(com.zentaria.dallas_mo.R.id.tv_emp_name)).getText().toString());
    }

    /** The chat service stopped while the user was away; back on the main screen, its shell starts the service again. */
    @Test
    public void returnToMainScreenRestartsStoppedChatService() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> screen = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        idle(10);
        screen.get().stopService(new android.content.Intent(application, ConnectService.class));
        while (shadowOf(application).getNextStartedService() != null) { }
        screen.pause().stop().restart().start().resume();
        assertTrue(shadowOf(application).getAllStartedServices().stream().anyMatch(i -> ConnectService.class.getName().equals(i.getComponent().getClassName())));
    }

    /**
     * GetHeadPic stores the head-URL template, the update check shows a newer version, and the push token that the
     * device holds (issued by the vendor's push service as the process started) registers through Message-ConnectServer.
     */
    @Test
    public void startUpCallsReachTheBackEndAndRepliesAreUsed() throws Exception {
        // a vivo phone: its push service hands over the token before any screen listens (MfrsPushApplication.onCreate)
        ShadowBuild.setManufacturer("vivo");
        PushManager.registerPush(application);
        idle();
        awaitReplies(); // a main screen left by an earlier test may still listen and send it: the start below must send it again
        String token = PushPrefs.getRegId(application);
        assertFalse(token.isEmpty());
        synchronized (BackEnd.store()) {
            BackEnd.store().pushTokens.remove("E1001");
        }
        BackEnd.store().appVersion.put("VersionCode", 54);
        shadowOf(application).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int heads = BackEnd.store().requestsOf("一账通-Account-GetHeadPic").size(); // the store outlives the tests of this class
        int checks = BackEnd.store().requestsOf("AppVersion-GetVersionInfo3").size();
        openMain();
        await(() -> AppPrefs.getHeadUrl().contains("{UserNo}") && ShadowDialog.getLatestDialog() instanceof UpdateDialogView);
        assertEquals("E1001", BackEnd.store().requestsOf("一账通-Account-GetHeadPic").get(heads).getJSONObject("Params").getString("EmpNo"));
        assertTrue(AppPrefs.getHeadUrl().startsWith("https://www.photo.example/webpage/common/getuserphotoEncrypt.ashx?userno={UserNo}"));
        assertEquals("E1001", BackEnd.store().requestsOf("AppVersion-GetVersionInfo3").get(checks).getJSONObject("Params").getString("EmpNo"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialogView && dialog.isShowing());

        await(() -> BackEnd.store().pushTokens.containsKey("E1001"));
        assertEquals(token, BackEnd.store().pushTokens.get("E1001").getString("Uuid"));
        assertEquals("VIVO", BackEnd.store().pushTokens.get("E1001").getString("CompanyName"));
    }

    /** Forced update: the update the server forces offers no Cancel, before its download nor after it. */
    @Test
    public void forcedUpdateOffersNoCancelOnceDownloaded() throws Exception {
        BackEnd.store().appVersion.put("VersionCode", 54);
        BackEnd.store().appVersion.put("Forced", true);
        shadowOf(application).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            openMain();
            await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialogView);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertFalse(dialog.findViewById(com.zentaria.dallas_mo.R.id.btn_cancel).isShown());
            press(dialog.findViewById(com.zentaria.dallas_mo.R.id.btn_confirm));
            await(() -> Integer.valueOf(1).equals(dialog.findViewById(com.zentaria.dallas_mo.R.id.btn_confirm).getTag()));
            assertFalse(dialog.findViewById(com.zentaria.dallas_mo.R.id.btn_cancel).isShown());
        } finally {
            BackEnd.store().appVersion.put("Forced", false);
        }
    }

    /** The Me tab has no stored avatar, fetches the picture from the stored head URL and keeps it. */
    @Test
    public void meTabFetchesTheAvatarAndKeepsIt() throws Exception {
        File avatar = new File(FileUtil.getAppChatHead() + "/e1001");
        avatar.delete();
        openMain();
        await(avatar::exists);
        assertTrue(avatar.length() > 0);
    }

    /** Error reply: an unknown employee gets IsOK 0 from GetHeadPic; the stored head URL stays as it was. */
    @Test
    public void headPicErrorReplyKeepsTheHeadUrl() throws Exception {
        AppPrefs.setEmpNo("E9999");
        String before = AppPrefs.getHeadUrl();
        openMain();
        await(() -> headPicReplyOf("E9999") != null);
        awaitReplies();
        assertEquals("0", headPicReplyOf("E9999").getString("IsOK"));
        assertEquals(before, AppPrefs.getHeadUrl());
    }

    private MainActivity openMain() throws Exception {
        MainActivity main = startMain();
        idle(10);
        return main;
    }

    private static com.alibaba.fastjson.JSONObject headPicReplyOf(String empNo) {
        for (com.alibaba.fastjson.JSONObject r : BackEnd.store().requestsOf("一账通-Account-GetHeadPic")) {
            if (empNo.equals(r.getJSONObject("Params").getString("EmpNo"))) {
                return com.alibaba.fastjson.JSON.parseObject(r.getString("Reply"));
            }
        }
        return null;
    }

    private static Fragment shownTab(Fragment root) {
        Fragment shown = null;
        List<Fragment> tabs = root.getChildFragmentManager().getFragments();
        for (Fragment tab : tabs) {
            if (tab.isVisible()) {
                assertTrue("one tab at a time", shown == null);
                shown = tab;
            }
        }
        return shown;
    }
}
