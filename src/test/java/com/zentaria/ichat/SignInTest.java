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

import app.core.StatusHolder;
import app.core.StorageUtils;
import app.prefs.AppPrefs;
import backend.BackEnd;

import static com.zentaria.testsupport.Screens.nextScreen;
import static com.zentaria.testsupport.Screens.awaitReplies;
import static com.zentaria.testsupport.Screens.awaitDialog;
import static com.zentaria.testsupport.Screens.awaitNextActivity;
import static com.zentaria.testsupport.Screens.awaitToast;
import static com.zentaria.testsupport.Screens.idle;
import static com.zentaria.testsupport.Screens.idleFor;
import static com.zentaria.testsupport.Screens.shown;
import static com.zentaria.testsupport.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and account jobs (J10-J17, J21, J22, J38), each from the launcher with no signed-in user, against the back-end replacement. */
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

    /** J12: a registered account with the right password is signed in: session stored, chat database opened, main screen. */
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

    /** J12 error paths: a wrong password and an account not opened for the app show the server's message; nothing is stored. */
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

    /** J22: signed in, Me tab, Settings, Log out: back to the login home, chat service stopped, session cleared. */
    @Test
    public void logOutReturnsToLoginHome() throws Exception {
        Intent mainIntent = awaitNextActivity(typeAndSignIn("E1002", "Passw0rd2"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        idle(10);
        // Me tab is the last tab of the bottom bar
        android.view.ViewGroup bar = main.findViewById(com.zentaria.dallas_core.R.id.bottom_bar);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        idle(10);
        MsgMeFragment me = shown(main, MsgMeFragment.class);
        assertNotNull(me);
        MsgRecyclerView list = me.getView().findViewById(com.zentaria.dallas_mo.R.id.recycler_me);
        tap(list, list.getChildAt(list.getChildCount() - 1));
        idle(10);
        MsgSettingFragment settings = shown(main, MsgSettingFragment.class);
        assertNotNull(settings);
        settings.getView().findViewById(com.zentaria.dallas_mo.R.id.btn_log_out).performClick();
        idle(10);
        Intent next = nextScreen(main);
        assertEquals(LoginHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("REMOVE", false));
        assertTrue(main.isFinishing());
        assertEquals("", AppPrefs.getEmpNo());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ConnectService.class.getName(), stopped.getComponent().getClassName());
    }


    /** J10: in a fresh process (status -1) a tapped chat notification and the restored main screen both go back through the launcher. */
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

    /** J38: the face identification screen posts the camera's face to the service (-Dfaceid.host) and shows who it is; an unknown face shows the service's answer. */
    @Test
    public void faceIdentificationShowsWhoItIs() throws Exception {
        AppPrefs.setEmpNo("E1001");
        StatusHolder.getInstance().setStatus(2); // started through the launcher
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // no screen of this flavour opens it: started as a menu names it
        com.zentaria.dallas_mo.faceid.CheckFaceFrg face = new com.zentaria.dallas_mo.faceid.CheckFaceFrg();
        face.setArguments(new android.os.Bundle());
        ((com.zentaria.dallas_core.fragments.DallasFragment) main.getSupportFragmentManager().getFragments().get(0)).start(face);
        idle(10);
        // the camera hands over a frame with a face: the face stand-in is a QR code of the EmpNo
        face.onPreviewFrame(faceOf("E1002"));
        android.widget.TextView name = face.getView().findViewById(com.zentaria.dallas_mo.R.id.tv_name);
        for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
            idleFor(50);
        }
        assertEquals("Name:李娜", name.getText().toString());
        assertEquals("EEID:E1002", ((android.widget.TextView) face.getView().findViewById(com.zentaria.dallas_mo.R.id.tv_eeid)).getText().toString());
        assertEquals(1, BackEnd.store().requestsOf("8006/api/identification").size());

        face.getView().findViewById(com.zentaria.dallas_mo.R.id.btn_ok).performClick();
        face.onPreviewFrame(faceOf("NOBODY"));
        android.widget.TextView tip = face.getView().findViewById(com.zentaria.dallas_mo.R.id.tv_check_tip);
        for (int i = 0; i < 200 && !tip.getText().toString().startsWith("No registered"); i++) {
            idleFor(50);
        }
        assertEquals("No registered face found in the picture", tip.getText().toString());
        assertEquals(View.GONE, face.getView().findViewById(com.zentaria.dallas_mo.R.id.ll_info).getVisibility());
    }

    /** J17: the local face check compares the camera's face with the downloaded photo: another face fails ("again"), the same face answers 518. */
    @Test
    public void localFaceCheckComparesWithDownloadedPhoto() throws Exception {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(StorageUtils.HeadImageFiles.getHeadImageFile("MobileCard_empPhoto_0"))) {
            faceOf("E1004").compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // as OpenAccountActivity opens it when the server asks for a face check
        Intent intent = new Intent(app, com.zentaria.dallas_mo.face.AtyCheckFaceLocal.class).putExtra("mEmpNo", "E1004").putExtra("logType", "register");
        com.zentaria.dallas_mo.face.AtyCheckFaceLocal check = Robolectric.buildActivity(com.zentaria.dallas_mo.face.AtyCheckFaceLocal.class, intent).setup().get();
        android.widget.TextView tip = check.findViewById(com.zentaria.dallas_mo.R.id.tv_check_tip);
        check.faceDetector.detect(nv21Of(faceOf("E9999")), 600, 600, 0);
        idleFor(200);
        assertEquals(check.getString(com.zentaria.dallas_mo.R.string.comparison_faile), tip.getText().toString());
        assertEquals(View.VISIBLE, check.findViewById(com.example.facelibrary.R.id.btn_again).getVisibility());
        assertFalse(check.isFinishing());

        check.findViewById(com.example.facelibrary.R.id.btn_again).performClick();
        check.faceDetector.detect(nv21Of(faceOf("E1004")), 600, 600, 0);
        idleFor(200);
        assertEquals(518, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());
        for (int i = 0; i < 100 && BackEnd.store().logsOf("移动打卡-MobileCard-InsertFaceRecLog").size() < 2; i++) {
            idleFor(50);
        }
        java.util.List<com.alibaba.fastjson.JSONObject> logs = BackEnd.store().logsOf("移动打卡-MobileCard-InsertFaceRecLog");
        assertEquals(2, logs.size());
        assertTrue(logs.toString(), logs.toString().contains("\"FaceRes\":\"N\"") && logs.toString().contains("\"FaceRes\":\"Y\""));
    }

    /** A camera frame (NV21) of the picture: its grey plane, then neutral colour. */
    private static byte[] nv21Of(android.graphics.Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        byte[] out = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(out, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = b.getPixel(x, y);
                out[y * w + x] = (byte) (((c >> 16 & 0xFF) * 299 + (c >> 8 & 0xFF) * 587 + (c & 0xFF) * 114) / 1000);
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

    /** J11 + J15: with the server's review flag, Login and Open account lead to the review-mode screens; register there, then sign in. */
    @Test
    public void reviewFlagLeadsToReviewModeScreens() throws Exception {
        BackEnd.store().homeSettings.getJSONObject("ThirdLogin").put("IsShow", "0");
        try {
            LoginHomeActivity home = openLoginHome();
            assertFalse(AppPrefs.isFake());
            home.findViewById(R.id.btn_openAccount).performClick();
            Intent registerIntent = shadowOf(home).getNextStartedActivity();
            assertEquals(FakeOpenAccountActivity.class.getName(), registerIntent.getComponent().getClassName());
            FakeOpenAccountActivity register = Robolectric.buildActivity(FakeOpenAccountActivity.class, registerIntent).setup().get();
            ((EditText) register.findViewById(R.id.et_register_account)).setText("R3001");
            ((EditText) register.findViewById(R.id.et_register_name)).setText("Reviewer");
            ((EditText) register.findViewById(R.id.et_register_password)).setText("Review1");
            ((EditText) register.findViewById(R.id.et_register_confirm)).setText("Review1");
            register.findViewById(R.id.tv_register).performClick();
            Intent loginIntent = awaitNextActivity(register);
            assertEquals(FakeLoginActivity.class.getName(), loginIntent.getComponent().getClassName());

            FakeLoginActivity login = Robolectric.buildActivity(FakeLoginActivity.class, loginIntent).setup().get();
            ((EditText) login.findViewById(R.id.et_account)).setText("r3001");
            ((EditText) login.findViewById(R.id.et_password)).setText("Review2");
            login.findViewById(R.id.tv_login).performClick();
            awaitToast("Wrong account or password");
            assertEquals("", AppPrefs.getEmpNo());
            ((EditText) login.findViewById(R.id.et_password)).setText("Review1");
            login.findViewById(R.id.tv_login).performClick();
            assertEquals(MainActivity.class.getName(), awaitNextActivity(login).getComponent().getClassName());
            assertEquals("R3001", AppPrefs.getEmpNo());
        } finally {
            BackEnd.store().homeSettings.getJSONObject("ThirdLogin").put("IsShow", "1");
        }
    }

    /** J14: the companion-app tile: "not installed" when absent; its answer signs a registered user in, an unregistered one sees LoginErrorActivity. */
    @Test
    public void companionAppSignIn() throws Exception {
        LoginHomeActivity home = openLoginHome();
        home.findViewById(R.id.aboveDallas).performClick();
        assertEquals(home.getString(com.zentaria.dallas_core.R.string.is_install_app), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.zentaria.dallas");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.zentaria.dallas";
        info.activityInfo.name = "com.zentaria.dallas.MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, info);
        home.findViewById(R.id.aboveDallas).performClick();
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

    /** J16 + J13: open an account: company from GetRegistCfg, number, English name; the agreement must be ticked; the form goes in and its progress shows. */
    @Test
    public void openAccountNeedsAgreementAndSubmitsForm() throws Exception {
        OpenAccountActivity open = fillOpenAccount("E1004", "Jie Chen");
        int before = BackEnd.store().requestsOf("账号-Form-InsertFormApply").size();
        open.findViewById(R.id.submit_button).performClick();
        assertEquals(open.getString(R.string.agree_df_agree_xy_agree_ys_text), ShadowToast.getTextOfLatestToast());
        assertEquals(before, BackEnd.store().requestsOf("账号-Form-InsertFormApply").size());

        open.findViewById(R.id.agree_check).performClick();
        open.findViewById(R.id.submit_button).performClick();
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
        home.findViewById(R.id.btn_openAccount).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(OpenAccountActivity.class.getName(), intent.getComponent().getClassName());
        OpenAccountActivity open = Robolectric.buildActivity(OpenAccountActivity.class, intent).setup().get();
        awaitReplies(); // the companies
        open.findViewById(R.id.company_text).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView companies = picker.findViewById(R.id.system_roles_list);
        assertEquals(2, companies.getAdapter().getCount());
        companies.performItemClick(companies.getAdapter().getView(0, null, companies), 0, 0);
        assertEquals("示例集团总部", ((android.widget.TextView) open.findViewById(R.id.company_text)).getText().toString());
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

    /** J21: the main screen, opened after sign-in, reports the previous day's usage (seconds online, sign-in count) once. */
    @Test
    public void mainScreenReportsYesterdaysUsage() throws Exception {
        Intent mainIntent = awaitNextActivity(typeAndSignIn("E1003", "Passw0rd3"));
        long yesterday = System.currentTimeMillis() - 36L * 3600 * 1000;
        AppPrefs.setAppOnlineTimeIn(yesterday);
        AppPrefs.setAppOnlineTimeOut(yesterday + 600_000);
        AppPrefs.setAppLoginCount(2);
        int before = BackEnd.store().logsOf("框架-TimeRecords-InsertTimeLog").size();
        Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        for (int i = 0; i < 100 && BackEnd.store().logsOf("框架-TimeRecords-InsertTimeLog").size() == before; i++) {
            idle(10);
        }
        java.util.List<com.alibaba.fastjson.JSONObject> logs = BackEnd.store().logsOf("框架-TimeRecords-InsertTimeLog");
        assertEquals(before + 1, logs.size());
        com.alibaba.fastjson.JSONObject log = logs.get(logs.size() - 1);
        String params = log.toJSONString();
        assertTrue(params, params.contains("E1003"));
        assertTrue(params, params.contains(",600,2"));
        assertEquals(1, AppPrefs.getAppLoginCount());
    }

    /** J16 face gate: when the server requires a face check, the form goes in only after the face screen answers 518. */
    @Test
    public void requiredFaceCheckGatesTheForm() throws Exception {
        BackEnd.store().account("E1004").put("FaceRequired", true);
        try {
            OpenAccountActivity open = fillOpenAccount("E1004", "Jie Chen");
            open.findViewById(R.id.agree_check).performClick();
            int before = BackEnd.store().requestsOf("账号-Form-InsertFormApply").size();
            open.findViewById(R.id.submit_button).performClick();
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
            shadowOf(open).receiveResult(face, 518, null);
            awaitDialog(R.id.track_title);
            assertEquals(before + 1, BackEnd.store().requestsOf("账号-Form-InsertFormApply").size());
        } finally {
            BackEnd.store().account("E1004").put("FaceRequired", false);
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
        loginHome.findViewById(R.id.btn_login).performClick();
        Intent loginIntent = shadowOf(loginHome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }
}
