package com.zentaria.ichat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_mo.message.MsgMeFragment;
import com.zentaria.dallas_mo.message.MsgSettingFragment;
import com.zentaria.dallas_mo.message.service.ConnectService;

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

import app.chat.invite.XmppManager;
import app.core.StatusHolder;
import app.prefs.AppPrefs;
import backend.BackEnd;
import com.zentaria.testsupport.Screens;

import static com.zentaria.testsupport.Screens.nextScreen;
import static com.zentaria.testsupport.Screens.press;
import static com.zentaria.testsupport.Screens.awaitReplies;
import static com.zentaria.testsupport.Screens.awaitDialog;
import static com.zentaria.testsupport.Screens.awaitNextActivity;
import static com.zentaria.testsupport.Screens.awaitToast;
import static com.zentaria.testsupport.Screens.idle;
import static com.zentaria.testsupport.Screens.idleFor;
import static com.zentaria.testsupport.Screens.shown;
import static com.zentaria.testsupport.Screens.startChatService;
import static com.zentaria.testsupport.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and account jobs, each from the launcher with no signed-in user, against the back-end replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackEnd() {
        if (System.getProperty("iportal.loginKey") == null) {
            System.setProperty("iportal.loginKey", "local-login-key1");
            System.setProperty("iportal.userInfoKey", "local-user-info1");
        }
    }

    @Before
    public void setUp() {
        // here, not in @BeforeClass: Robolectric has installed Conscrypt by now, and the back end's TLS must run on it
        BackEnd.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPrefs.setFirst(app, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    /** No reply of a test may reach the next one. */
    @After
    public void tearDown() {
        awaitReplies();
    }

    /** A registered account with the right password is signed in: session stored, chat database opened, main screen. */
    @Test
    public void rightPasswordSignsIn() throws Exception {
        LoginActivity login = typeAndSignIn("e1001", "Passw0rd1");
        Intent main = awaitNextActivity(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("E1001", AppPrefs.getEmpNo());
        assertEquals("张伟", AppPrefs.getEmpName());
        assertFalse(AppPrefs.getAccountInfo().isEmpty());
        assertEquals("ichatmsg02E1001.db", ((MainApplication) app).getGlobalDbConfig().getDbName());
        assertEquals(11, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    /** Error paths: a wrong password and an account not opened for the app show the server's message; nothing is stored. */
    @Test
    public void wrongPasswordOrUnregisteredAccountStoresNoSession() throws Exception {
        LoginActivity login = typeAndSignIn("E1001", "wrong");
        awaitToast("Wrong account or password");
        assertNoSession(login);

        int logins = BackEnd.store().requestsOf("Login").size();
        ShadowToast.reset();
        login = typeAndSignIn("E1004", "Passw0rd4");
        awaitToast(null);
        // the registration check answers (no application yet, or one under review) and the login is not sent
        assertTrue(ShadowToast.getTextOfLatestToast().matches("This account has not been opened for the app|Your application is being reviewed"));
        assertNoSession(login);
        assertEquals(logins, BackEnd.store().requestsOf("Login").size());
    }

    /** Signed in, Me tab, Settings, Log out: back to the login home, chat service stopped, session cleared. */
    @Test
    public void logOutReturnsToLoginHome() throws Exception {
        Intent mainIntent = awaitNextActivity(typeAndSignIn("E1002", "Passw0rd2"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        idle(10);
        // Me tab is the last tab of the bottom bar
        android.view.ViewGroup bar = main.findViewById(com.zentaria.dallas_core.R.id.bottom_bar);
        press(bar.getChildAt(bar.getChildCount() - 1));
        idle(10);
        MsgMeFragment me = shown(main, MsgMeFragment.class);
        assertNotNull(me);
        MsgRecyclerView list = me.getView().findViewById(com.zentaria.dallas_mo.R.id.recycler_me);
        tap(list, list.getChildAt(list.getChildCount() - 1));
        idle(10);
        MsgSettingFragment settings = shown(main, MsgSettingFragment.class);
        assertNotNull(settings);
        press(settings.getView().findViewById(com.zentaria.dallas_mo.R.id.btn_log_out));
        idle(10);
        Intent next = nextScreen(main);
        assertEquals(LoginHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("REMOVE", false));
        assertTrue(main.isFinishing());
        assertEquals("", AppPrefs.getEmpNo());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ConnectService.class.getName(), stopped.getComponent().getClassName());
    }


    /** In a fresh process (status -1) a tapped chat notification and the restored main screen both go back through the launcher. */
    @Test
    public void reentryAfterProcessDeathGoesThroughLauncher() throws Exception {
        AppPrefs.setEmpNo("E1003");
        StatusHolder.instance = null;
        new com.zentaria.dallas_mo.message.service.NotificationClickReceiver().onReceive(app, new Intent());
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(main.isFinishing());
        // once started through the launcher, a tapped notification opens the main screen
        new com.zentaria.dallas_mo.message.service.NotificationClickReceiver().onReceive(app, new Intent());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A camera frame (NV21) of the picture: its grey plane (white dimmed to the brightness contrast), then neutral colour. */
    private static byte[] nv21Of(android.graphics.Bitmap b, int contrast) {
        int w = b.getWidth(), h = b.getHeight();
        byte[] out = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(out, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = b.getPixel(x, y);
                int grey = ((c >> 16 & 0xFF) * 299 + (c >> 8 & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
                out[y * w + x] = (byte) (grey * contrast / 255);
            }
        }
        return out;
    }

    private static android.graphics.Bitmap faceOf(String text) throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 600, 600);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(600, 600, android.graphics.Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return b;
    }

    /** With the server's review flag, Login and Open account lead to the review-mode screens; register there, sign in, and the chat logs in. */
    @Test
    public void reviewFlagLeadsToReviewModeScreens() throws Exception {
        BackEnd.store().homeSettings.getJSONObject("ThirdLogin").put("IsShow", "0");
        try {
            LoginHomeActivity home = openLoginHome();
            assertFalse(AppPrefs.isFake());
            press(home.findViewById(R.id.btn_openAccount));
            Intent registerIntent = shadowOf(home).getNextStartedActivity();
            assertEquals(FakeOpenAccountActivity.class.getName(), registerIntent.getComponent().getClassName());
            FakeOpenAccountActivity register = Robolectric.buildActivity(FakeOpenAccountActivity.class, registerIntent).setup().get();
            ((EditText) register.findViewById(R.id.et_register_account)).setText("R3001");
            ((EditText) register.findViewById(R.id.et_register_name)).setText("Reviewer");
            ((EditText) register.findViewById(R.id.et_register_password)).setText("Review1");
            ((EditText) register.findViewById(R.id.et_register_confirm)).setText("Review1");
            press(register.findViewById(R.id.tv_register));
            Intent loginIntent = awaitNextActivity(register);
            assertEquals(FakeLoginActivity.class.getName(), loginIntent.getComponent().getClassName());

            FakeLoginActivity login = Robolectric.buildActivity(FakeLoginActivity.class, loginIntent).setup().get();
            ((EditText) login.findViewById(R.id.et_account)).setText("r3001");
            ((EditText) login.findViewById(R.id.et_password)).setText("Review2");
            press(login.findViewById(R.id.tv_login));
            awaitToast("Wrong account or password");
            assertEquals("", AppPrefs.getEmpNo());
            ((EditText) login.findViewById(R.id.et_password)).setText("Review1");
            press(login.findViewById(R.id.tv_login));
            Intent mainIntent = awaitNextActivity(login);
            assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
            assertEquals("R3001", AppPrefs.getEmpNo());
            Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
            idle(10);
            // the system's part: the chat service the main screen started signs in to XMPP as the new user
            startChatService(app);
            assertEquals("r3001@chat.example", XmppManager.getInstance().getConnection().getUser().split("/")[0]);
            // the chat host outlives the run's store: its account goes, so the next run registers it again
            org.jivesoftware.smackx.iqregister.AccountManager chatAccount = org.jivesoftware.smackx.iqregister.AccountManager.getInstance(XmppManager.getInstance().getConnection());
            chatAccount.sensitiveOperationOverInsecureConnection(true);
            chatAccount.deleteAccount();
        } finally {
            BackEnd.store().homeSettings.getJSONObject("ThirdLogin").put("IsShow", "1");
            XmppManager.getInstance().disconnect();
        }
    }

    /** The companion-app tile: "not installed" when absent; its answer signs a registered user in, an unregistered one sees LoginErrorActivity. */
    @Test
    public void companionAppSignIn() throws Exception {
        LoginHomeActivity home = openLoginHome();
        press(home.findViewById(R.id.aboveDallas));
        assertEquals(home.getString(com.zentaria.dallas_core.R.string.is_install_app), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.zentaria.dallas");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.zentaria.dallas";
        info.activityInfo.name = "com.zentaria.dallas.MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, info);
        press(home.findViewById(R.id.aboveDallas));
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals("login", ask.getAction());
        assertEquals("iChat", ask.getStringExtra("Key"));

        shadowOf(home).receiveResult(ask, 202, new Intent().putExtra("EMP_NO", "E1004").putExtra("EMP_NAME", "陈杰"));
        assertEquals(LoginErrorActivity.class.getName(), awaitNextActivity(home).getComponent().getClassName());
        assertEquals("", AppPrefs.getEmpNo());

        shadowOf(home).receiveResult(ask, 202, new Intent().putExtra("EMP_NO", "E1003").putExtra("EMP_NAME", "王芳"));
        assertEquals(MainActivity.class.getName(), awaitNextActivity(home).getComponent().getClassName());
        assertEquals("E1003", AppPrefs.getEmpNo());
    }

    /**
     * The login screen's register mode applies for an account not opened yet (the form goes in); asked again, it shows
     * the application's progress: each approval step by name, the done one with its time.
     */
    @Test
    public void registerModeAppliesAndShowsTheStepsOfTheApplication() throws Exception {
        synchronized (BackEnd.store()) { // no application of this number yet (the tests share one store)
            BackEnd.store().forms.values().removeIf(f -> "E1004".equals(f.getString("EmpNo")));
        }
        LoginHomeActivity home = openLoginHome();
        press(home.findViewById(R.id.btn_login));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        press(login.findViewById(R.id.tv_login));
        ((EditText) login.findViewById(R.id.et_account)).setText("E1004");
        int before = BackEnd.store().requestsOf("账号-Form-InsertFormApply").size();
        press(login.findViewById(R.id.bt_login));
        awaitReplies();
        assertEquals(before + 1, BackEnd.store().requestsOf("账号-Form-InsertFormApply").size());
        assertNotNull(BackEnd.store().openForm("E1004"));

        press(login.findViewById(R.id.bt_login));
        android.app.Dialog progress = awaitDialog(R.id.lv_sign_log);
        android.widget.ListView steps = progress.findViewById(R.id.lv_sign_log);
        Screens.await(() -> steps.getChildCount() == 3); // the rows, once the dialog's window is laid out
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < steps.getChildCount(); i++) {
            names.add(((android.widget.TextView) steps.getChildAt(i).findViewById(R.id.tv_sign_title)).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("提交申请", "部门主管审核", "IT开通账号"), names);
        assertFalse(((android.widget.TextView) steps.getChildAt(0).findViewById(R.id.tv_time)).getText().toString().isEmpty());
    }

    /** Open an account: company from GetRegistCfg, number, English name; the agreement must be ticked; the form goes in and its progress shows. */
    @Test
    public void openAccountNeedsAgreementAndSubmitsForm() throws Exception {
        OpenAccountActivity open = fillOpenAccount("E1004", "Jie Chen");
        int before = BackEnd.store().requestsOf("账号-Form-InsertFormApply").size();
        press(open.findViewById(R.id.submit_button));
        assertEquals(open.getString(R.string.agree_df_agree_xy_agree_ys_text), ShadowToast.getTextOfLatestToast());
        assertEquals(before, BackEnd.store().requestsOf("账号-Form-InsertFormApply").size());

        press(open.findViewById(R.id.agree_check));
        press(open.findViewById(R.id.submit_button));
        awaitReplies();
        assertEquals(before + 1, BackEnd.store().requestsOf("账号-Form-InsertFormApply").size());
        assertNotNull(BackEnd.store().openForm("E1004"));
        assertEquals(View.VISIBLE, open.findViewById(R.id.error_msg).getVisibility());
        // progress: the first approval step (the application itself) carries its time
        android.app.Dialog progress = awaitDialog(R.id.track_title);
        assertFalse(((android.widget.TextView) progress.findViewById(R.id.tv_2)).getText().toString().isEmpty());
    }

    /** Login home -> Open account: picks the first company, types the number (leaving the field checks it) and the English name. */
    private OpenAccountActivity fillOpenAccount(String number, String name) throws Exception {
        synchronized (BackEnd.store()) { // no application of this number yet (the tests share one store)
            BackEnd.store().forms.values().removeIf(f -> number.equals(f.getString("EmpNo")));
        }
        LoginHomeActivity home = openLoginHome();
        press(home.findViewById(R.id.btn_openAccount));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(OpenAccountActivity.class.getName(), intent.getComponent().getClassName());
        OpenAccountActivity open = Robolectric.buildActivity(OpenAccountActivity.class, intent).setup().get();
        awaitReplies(); // the companies
        press(open.findViewById(R.id.company_text));
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView companies = picker.findViewById(R.id.system_roles_list);
        assertEquals(2, companies.getAdapter().getCount());
        Screens.await(() -> companies.getChildCount() == 2); // the rows, once the dialog's window is laid out
        tap(companies, Screens.rowWithText(companies, "示例集团总部"));
        android.widget.TextView company = open.findViewById(R.id.company_text);
        // the list takes the tap as a click once the row's pressed state has shown
        Screens.awaitTicking(() -> "示例集团总部".equals(company.getText().toString()), () -> { }, () -> "no company picked: " + company.getText());
        EditText empNo = open.findViewById(R.id.account_input);
        EditText englishName = open.findViewById(R.id.english_account_input);
        empNo.requestFocus();
        empNo.setText(number);
        englishName.requestFocus();
        awaitReplies();
        englishName.setText(name);
        return open;
    }

    private LoginHomeActivity openLoginHome() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent home = awaitNextActivity(launcher);
        LoginHomeActivity loginHome = Robolectric.buildActivity(LoginHomeActivity.class, home).setup().get();
        awaitReplies();
        return loginHome;
    }

    /**
     * Face gate: when the server requires a face check, the photo the server names is downloaded and the local check
     * compares the camera's face with it: another face fails ("again"), a dim one (no sharp edge) is refused as too
     * blurred, the person's own face answers
     * 518 and only then the form goes in.
     */
    @Test
    public void requiredFaceCheckComparesWithDownloadedPhotoAndGatesTheForm() throws Exception {
        BackEnd.store().account("E1004").put("FaceRequired", true);
        try {
            OpenAccountActivity open = fillOpenAccount("E1004", "Jie Chen");
            press(open.findViewById(R.id.agree_check));
            int before = BackEnd.store().requestsOf("账号-Form-InsertFormApply").size();
            int logs = BackEnd.store().logsOf("移动打卡-MobileCard-InsertFaceRecLog").size();
            press(open.findViewById(R.id.submit_button));
            Intent ask = awaitNextActivity(open);
            // the system's permission dialog: the user allows the camera
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
            open.onRequestPermissionsResult(767, new String[]{android.Manifest.permission.CAMERA}, new int[]{0});
            Intent face = shadowOf(open).getNextStartedActivity();
            assertEquals(com.zentaria.dallas_mo.face.AtyCheckFaceLocal.class.getName(), face.getComponent().getClassName());
            assertEquals("register", face.getStringExtra("logType"));
            shadowOf(open).receiveResult(face, Activity.RESULT_CANCELED, null);
            awaitReplies();
            assertEquals(before, BackEnd.store().requestsOf("账号-Form-InsertFormApply").size());

            com.zentaria.dallas_mo.face.AtyCheckFaceLocal check = Robolectric.buildActivity(com.zentaria.dallas_mo.face.AtyCheckFaceLocal.class, face).setup().get();
            android.widget.TextView tip = check.findViewById(com.zentaria.dallas_mo.R.id.tv_check_tip);
            check.faceDetector.detect(nv21Of(faceOf("E9999"), 255), 600, 600, 0);
            idleFor(200);
            assertEquals(check.getString(com.zentaria.dallas_mo.R.string.comparison_faile), tip.getText().toString());
            assertFalse(check.isFinishing());
            press(check.findViewById(com.example.facelibrary.R.id.btn_again));
            check.faceDetector.detect(nv21Of(faceOf("E1004"), 40), 600, 600, 0);
            idleFor(200);
            assertEquals(check.getString(com.zentaria.dallas_mo.R.string.the_image_is_too_blurred), tip.getText().toString());
            assertFalse(check.isFinishing());
            press(check.findViewById(com.example.facelibrary.R.id.btn_again));
            check.faceDetector.detect(nv21Of(faceOf("E1004"), 255), 600, 600, 0);
            idleFor(200);
            assertEquals(518, shadowOf(check).getResultCode());
            assertTrue(check.isFinishing());
            for (int i = 0; i < 100 && BackEnd.store().logsOf("移动打卡-MobileCard-InsertFaceRecLog").size() < logs + 2; i++) {
                idleFor(50);
            }
            java.util.List<com.alibaba.fastjson.JSONObject> sent = BackEnd.store().logsOf("移动打卡-MobileCard-InsertFaceRecLog");
            assertEquals(logs + 2, sent.size());
            assertTrue(sent.toString(), sent.get(logs).toString().contains("\"FaceRes\":\"N\"") && sent.get(logs + 1).toString().contains("\"FaceRes\":\"Y\""));

            shadowOf(open).receiveResult(face, shadowOf(check).getResultCode(), null);
            awaitDialog(R.id.track_title);
            assertEquals(before + 1, BackEnd.store().requestsOf("账号-Form-InsertFormApply").size());
        } finally {
            BackEnd.store().account("E1004").put("FaceRequired", false);
        }
    }

    /** Face gate: a photo the server names that cannot be read ends the wait with a message; nothing asks for the camera. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void unreadableFacePhotoEndsTheWaitWithAMessage() throws Exception {
        String photo = "/MobileCard/EmpPhoto/E1004.png";
        BackEnd.store().account("E1004").put("FaceRequired", true);
        synchronized (BackEnd.store()) {
            BackEnd.store().files.put(photo, new byte[0]);
        }
        try {
            OpenAccountActivity open = fillOpenAccount("E1004", "Jie Chen");
            press(open.findViewById(R.id.agree_check));
            press(open.findViewById(R.id.submit_button));
            android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            awaitToast(open.getString(R.string.request_failed));
            Screens.await(() -> !progress.isShowing());
            assertNull(shadowOf(open).getNextStartedActivity());
        } finally {
            BackEnd.store().account("E1004").put("FaceRequired", false);
            synchronized (BackEnd.store()) {
                BackEnd.store().files.remove(photo);
            }
        }
    }

    private void assertNoSession(LoginActivity login) {
        assertEquals("", AppPrefs.getEmpNo());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** Launcher -> login home -> Login -> account screen; types the account and password and taps Login. */
    private LoginActivity typeAndSignIn(String account, String password) throws Exception {
        LoginHomeActivity loginHome = openLoginHome();
        press(loginHome.findViewById(R.id.btn_login));
        Intent loginIntent = shadowOf(loginHome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        press(login.findViewById(R.id.bt_login));
        return login;
    }
}
