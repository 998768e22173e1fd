package com.zentaria.dallas_mo.main;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentaria.dallas_core.activites.replay.AddReplayActivity;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard;
import com.zentaria.dallas_core.ui.view.keyboard.KeyBoardMoreFunView;
import com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType;
import com.zentaria.dallas_mo.message.ChatFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.zxing.tools.QRCodeUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import app.about.AboutFragment;
import com.zentaria.dallas_mo.main.mine.ModifyPasswordFragment;
import com.zentaria.dallas_mo.message.MessageBottomFragment;
import com.zentaria.ichat.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.prefs.AppPrefs;
import backend.BackEnd;

import com.zentaria.testsupport.Screens.Probe;

import static com.zentaria.testsupport.Screens.nextScreen;
import static com.zentaria.testsupport.Screens.awaitReplies;
import static com.zentaria.testsupport.Screens.awaitValue;
import static com.zentaria.testsupport.Screens.download;
import static com.zentaria.testsupport.Screens.findText;
import static com.zentaria.testsupport.Screens.idle;
import static com.zentaria.testsupport.Screens.layout;
import static com.zentaria.testsupport.Screens.openContactsTab;
import static com.zentaria.testsupport.Screens.press;
import static com.zentaria.testsupport.Screens.qrImage;
import static com.zentaria.testsupport.Screens.scanFromAlbum;
import static com.zentaria.testsupport.Screens.signIn;
import static com.zentaria.testsupport.Screens.startChatService;
import static com.zentaria.testsupport.Screens.startMain;
import static com.zentaria.testsupport.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mobile office from the main screen of a signed-in user (Me tab): my QR card, scan (album
 * image), change password and attendance scan (screens the server names for a scanned app code), a
 * page named so, About, update; quick replies in a chat.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @BeforeClass
    public static void startBackEnd() {
        BackEnd.start();
    }

    @Before
    public void setUp() {
        signIn(app, "E1001");
        AppPrefs.setEmpName("张伟");
        // the store lives as long as the sandbox: seed values back for each test
        BackEnd.store().account("E1001").put("Password", "Passw0rd1");
        BackEnd.store().appVersion.put("VersionCode", 53);
        BackEnd.store().appVersion.put("Forced", false);
        // a device plays the scan sounds; Robolectric's player needs to be told the sounds exist
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** No reply of a test may reach the next one. */
    @After
    public void tearDown() throws Exception {
        awaitReplies();
        showStatusBar(false);
    }

    /** A phone's status bar (24dp over the screen's top, the window's content under it), or none: Robolectric's default. */
    private static void showStatusBar(boolean shown) throws Exception {
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        Object behavior = ReflectionHelpers.getStaticField(systemUi, shown ? "STANDARD_STATUS_BAR" : "NO_STATUS_BAR");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(systemUi, "systemUiForDefaultDisplay"), "setStatusBarBehavior",
                ReflectionHelpers.ClassParameter.from(Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior"), behavior));
    }

    /** My card shows my QR code; scanning that image from the album reads it back. */
    @Test
    public void myCardScansBackFromAlbum() throws Exception {
        openMe(0);
        OwnBusinessCardFrg card = top(OwnBusinessCardFrg.class);
        assertEquals("E1001", ((TextView) card.getView().findViewById(R.id.tv_emp_no)).getText().toString());
        assertNotNull(((ImageView) card.getView().findViewById(R.id.iv_qr_code)).getDrawable());
        File image = FileUtil.createFile("card", "E1001");
        assertTrue(image.length() > 0);
        main.onBackPressed();
        idle(10);

        // the album holds a 600 px copy of the card: Robolectric's decoder samples a 1200 px JPEG
        // down by cropping, which a device does not do
        File photo = FileUtil.createFile("card", "photo.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            Bitmap.createScaledBitmap(BitmapFactory.decodeFile(image.getPath()), 600, 600, false)
                    .compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        scanFromAlbum(main, photo);
        ScanResultTxtFrg result = top(ScanResultTxtFrg.class);
        String text = ((TextView) result.getView().findViewById(R.id.scan_result)).getText().toString();
        assertTrue(text, text.startsWith("xxt:"));
        assertEquals("E1001|张伟", AES256Cipher.decryptWithDefaultKey(text.substring(4)));
    }

    /** An app code ("dls:") names a screen on the server; the password change refuses a wrong old password. */
    @Test
    public void appCodeOpensPasswordChange() throws Exception {
        openMe(-1);
        scanFromAlbum(main, qrImage("dls:N01"));
        ModifyPasswordFragment pwd = top(ModifyPasswordFragment.class);
        View v = pwd.getView();
        ((EditText) v.findViewById(R.id.modifypwd_oldpwd_et)).setText("wrong");
        ((EditText) v.findViewById(R.id.modifypwd_newpwd_et)).setText("N3wPass1");
        ((EditText) v.findViewById(R.id.modifypwd_confirmnewpwd_et)).setText("N3wPass2");
        press(v.findViewById(R.id.modifypwd_submit_bt));
        assertEquals("password do not match", ((TextView) v.findViewById(R.id.tv_mismatch)).getText().toString());

        ((EditText) v.findViewById(R.id.modifypwd_confirmnewpwd_et)).setText("N3wPass1");
        press(v.findViewById(R.id.modifypwd_submit_bt));
        await(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Passw0rd1", BackEnd.store().account("E1001").getString("Password"));

        ((EditText) v.findViewById(R.id.modifypwd_oldpwd_et)).setText("Passw0rd1");
        press(v.findViewById(R.id.modifypwd_submit_bt));
        await(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("N3wPass1", BackEnd.store().account("E1001").getString("Password"));
    }

    /** An app code the server does not know is told and the scanner goes on. */
    @Test
    public void unknownAppCodeIsTold() throws Exception {
        openMe(-1);
        scanFromAlbum(main, qrImage("dls:X99"));
        await(() -> "Unknown code: X99".equals(ShadowToast.getTextOfLatestToast()));
        top(GeneralScanFrg.class);
    }

    /** An app code of a web item opens its page in the in-app web view. */
    @Test
    public void appCodeOpensItsPage() throws Exception {
        openMe(-1);
        scanFromAlbum(main, qrImage("dls:W03"));
        FrgWebView page = top(FrgWebView.class);
        assertEquals("https://www.company.example/h5page/handbook.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    /**
     * About shows the version; its update row says the app is up to date, then finds a newer version on the
     * server; the update downloads the package at the version's URL.
     */
    @Test
    public void aboutChecksForUpdate() throws Exception {
        openMe(2);
        AboutFragment about = top(AboutFragment.class);
        assertEquals("V1.0.6", ((TextView) about.getView().findViewById(R.id.tv_version_name)).getText().toString());
        press(about.getView().findViewById(R.id.ly_is_needupdate));
        await(() -> app.getString(R.string.mine_is_new).equals(ShadowToast.getTextOfLatestToast()));
        BackEnd.store().appVersion.put("VersionCode", 54);
        BackEnd.store().appVersion.put("Version", "1.0.7");
        press(about.getView().findViewById(R.id.ly_is_needupdate));
        await(() -> ShadowDialog.getLatestDialog() instanceof app.update.UpdateDialog);
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        press(offer.findViewById(R.id.btn_cancel));
        assertTrue(!offer.isShowing());
        press(about.getView().findViewById(R.id.ly_is_needupdate));
        await(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog() instanceof app.update.UpdateDialog);
        app.update.UpdateDialog dialog = (app.update.UpdateDialog) ShadowDialog.getLatestDialog();
        press(dialog.findViewById(R.id.btn_confirm));
        await(() -> Integer.valueOf(1).equals(dialog.findViewById(R.id.tv_progress).getTag()));
        byte[] served = download(BackEnd.store().appVersion.getString("UpdateUrl"));
        assertTrue(served.length > 0);
        assertTrue(java.util.Arrays.equals(served, java.nio.file.Files.readAllBytes(new File(dialog.filePath).toPath())));
        assertTrue(!main.isFinishing());
    }

    /** A forced update that the user cancels exits the app. */
    @Test
    public void forcedUpdateCancelledExits() throws Exception {
        BackEnd.store().appVersion.put("VersionCode", 54);
        BackEnd.store().appVersion.put("Forced", true);
        openMe(2);
        press(top(AboutFragment.class).getView().findViewById(R.id.ly_is_needupdate));
        await(() -> ShadowDialog.getLatestDialog() instanceof app.update.UpdateDialog);
        assertTrue(!main.isFinishing());
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        assertTrue(main.isFinishing());
    }

    /**
     * Me > Scan reads the attendance scanner's app code; its camera (Robolectric's, handed a frame made from
     * the image held inside the scan frame the screen shows) scans on after a short code not issued for the app, then
     * reads a badge while the back end is down: it waits in the backlog; the not-uploaded list re-sends it.
     */
    @Test
    public void attendanceScanBacklogResent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
        // the scan screen's crop maths takes the window's content to start under the status bar, as on a phone
        showStatusBar(true);
        openMe(-1);
        scanFromAlbum(main, qrImage("dls:W01"));
        ScanFrg scan = top(ScanFrg.class);
        layout(main);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) scan.getView().findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback cb : new java.util.ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        android.hardware.Camera camera = org.robolectric.util.ReflectionHelpers.getField(scan.getCameraManager(), "camera");
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // where the screen shows the scan frame: its place inside the preview's container, mapped to the camera frame
        // (portrait: the resolution's x and y swapped) as the preview fills the container
        View container = scan.getView().findViewById(R.id.scanContainer);
        View frame = scan.getView().findViewById(R.id.capture_crop_view);
        int[] at = new int[2];
        int[] frameAt = new int[2];
        container.getLocationInWindow(at);
        frame.getLocationInWindow(frameAt);
        android.graphics.Point resolution = scan.getCameraManager().getCameraResolution();
        int left = (frameAt[0] - at[0]) * resolution.y / container.getWidth();
        int top = (frameAt[1] - at[1]) * resolution.x / container.getHeight();
        android.graphics.Rect shown = new android.graphics.Rect(left, top, left + frame.getWidth() * resolution.y / container.getWidth(), top + frame.getHeight() * resolution.x / container.getHeight());

        // a short code not issued for the app: the scanner scans on
        shadowOf(camera).invokePreviewCallback(cameraFrame(BitmapFactory.decodeFile(qrImage("ABC").getPath()), size.width, size.height, shown));
        await(() -> "ABC".equals(ReflectionHelpers.getField(scan, "oldResult")));
        idle(10);
        assertSame(scan, top(ScanFrg.class));

        File badge = FileUtil.createFile("card", "badge-E1002");
        assertTrue(QRCodeUtils.createQRImage(AES256Cipher.AES_Encode_Default_Key("BADGE1:E1002|李娜"), 600, 600, null, badge.getPath()));
        BackEnd.stop();
        try {
            shadowOf(camera).invokePreviewCallback(cameraFrame(BitmapFactory.decodeFile(badge.getPath()), size.width, size.height, shown));
            await(() -> "scan failure".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackEnd.start();
        }
        assertTrue(DallasPreference.getNeedSendQrcode(app).endsWith(",E1002,李娜;"));
        press(scan.getView().findViewById(R.id.btn_no_upload));
        NoUpLoadFrg backlog = top(NoUpLoadFrg.class);
        assertEquals(1, ((RecyclerView) backlog.getView().findViewById(R.id.rv_code)).getAdapter().getItemCount());
        press(backlog.getView().findViewById(R.id.tv_upload));
        await(() -> DallasPreference.getNeedSendQrcode(app).isEmpty());
        assertTrue(BackEnd.store().logsOf("AppQrCode-QrCodeScanning").get(0).getJSONObject("Params").getString("Value").endsWith(",E1002;"));
    }

    /**
     * A camera frame as the sensor gives it (NV21, landscape w x h) whose upright (portrait) picture shows the image
     * inside the scan frame `crop` (portrait frame pixels; the whole frame when it is empty).
     */
    private static byte[] cameraFrame(Bitmap image, int w, int h, android.graphics.Rect crop) {
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        java.util.Arrays.fill(nv21, 0, w * h, (byte) 235);
        android.graphics.Rect r = new android.graphics.Rect(0, 0, h, w);
        if (crop == null || !r.intersect(crop)) {
            r = new android.graphics.Rect(0, 0, h, w);
        }
        int side = Math.min(r.width(), r.height()) - 8;
        Bitmap shown = Bitmap.createScaledBitmap(image, side, side, false);
        int left = r.left + (r.width() - side) / 2;
        int top = r.top + (r.height() - side) / 2;
        for (int py = 0; py < side; py++) {
            for (int px = 0; px < side; px++) {
                int c = shown.getPixel(px, py);
                int lum = (android.graphics.Color.red(c) * 299 + android.graphics.Color.green(c) * 587 + android.graphics.Color.blue(c) * 114) / 1000;
                // the upright point (X, Y) is the sensor's (Y, h - 1 - X)
                nv21[(h - 1 - (left + px)) * w + top + py] = (byte) lum;
            }
        }
        return nv21;
    }

    /**
     * In a chat, more -> quick reply: add one (the editor keeps 200 characters), tap it into the input;
     * manage the list: pin one to the top, delete one after confirming.
     */
    @Test
    public void quickRepliesInChat() throws Exception {
        ChatKeyboard kb = openChat("李娜 (Na Li)").getView().findViewById(R.id.chat_keyboard);
        BackEnd.store().quickRepliesOf("E1001").add(com.alibaba.fastjson.JSONObject.parseObject("{\"ReplyId\":900,\"ReplyOrder\":\"1\",\"ReplyContent\":\"In a meeting\"}"));
        press(kb.toolBoxView.getMoreFunButton());
        layout(main);
        // the grid's item click (a MsgRecyclerView: its click listener gets the adapter position)
        for (int i = 0; i < kb.moreFunView.adapter.getItems().size(); i++) {
            if (((KeyBoardMoreFunView.FunItem) kb.moreFunView.adapter.getItem(i)).funType == KeyBoardMoreFunType.FUN_TYPE_FAST_REPLAY.value()) {
                kb.moreFunView.onItemClick(kb.moreFunView.adapter, i, kb.moreFunView.recyclerView.getChildAt(i));
            }
        }
        assertTrue(kb.popupLayout.isShown());
        await(() -> kb.replyList.size() == 1);

        // add one from the panel
        press(kb.addReplayLayout);
        AddReplayActivity add = Robolectric.buildActivity(AddReplayActivity.class, nextScreen(main)).setup().get();
        EditText content = add.findViewById(R.id.et_context);
        content.setText(new String(new char[250]).replace('\0', 'x'));
        assertEquals(200, content.getText().length());
        assertEquals("200", ((TextView) add.findViewById(R.id.tv_shuliang)).getText().toString());
        content.setText("On my way");
        press(add.findViewById(R.id.tv_right));
        await(() -> add.isFinishing());

        // the list reloads; a tap puts the reply into the input
        await(() -> kb.replyList.size() == 2);
        layout(main);
        press(kb.recyclerView.getChildAt(1).findViewById(R.id.tv_content));
        assertEquals("On my way", kb.toolBoxView.getInputEditText().getText().toString());

        // manage: add a third there, pin "On my way" to the top, delete "In a meeting" after confirming
        press(kb.editReplayLayout);
        com.zentaria.dallas_core.activites.replay.EditReplayActivity edit =
                Robolectric.buildActivity(com.zentaria.dallas_core.activites.replay.EditReplayActivity.class, nextScreen(main)).setup().get();
        RecyclerView rows = edit.findViewById(R.id.recyclerView);
        press(edit.findViewById(R.id.tv_apply));
        AddReplayActivity third = Robolectric.buildActivity(AddReplayActivity.class, nextScreen(edit)).setup().get();
        ((EditText) third.findViewById(R.id.et_context)).setText("Back soon");
        press(third.findViewById(R.id.tv_right));
        await(() -> rows.getAdapter().getItemCount() == 3 && BackEnd.store().quickRepliesOf("E1001").size() == 3);
        layout(edit);
        press(row(rows, "On my way").findViewById(R.id.tv_top));
        await(() -> "On my way".equals(BackEnd.store().quickRepliesOf("E1001").get(0).getString("ReplyContent")));
        layout(edit);
        press(row(rows, "In a meeting").findViewById(R.id.tv_delete));
        press(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok));
        await(() -> BackEnd.store().quickRepliesOf("E1001").size() == 2);
        assertEquals("[On my way, Back soon]", BackEnd.store().quickRepliesOf("E1001").stream().map(x -> x.getString("ReplyContent")).collect(java.util.stream.Collectors.toList()).toString());
    }

    /** Signs in to the chat server as the chat service does, opens the Contacts tab and the chat of a friend. */
    private ChatFragment openChat(String friend) throws Exception {
        AppPrefs.setXmppServerIp("127.0.0.1");
        AppPrefs.setXmppServerPort(5222);
        BackEnd.store().quickRepliesOf("E1001").clear();
        main = startMain();
        idle(10);
        startChatService(app);
        IndexStickyView contacts = openContactsTab(main);
        for (int i = 0; i < contacts.mRecyclerView.getChildCount(); i++) {
            View row = contacts.mRecyclerView.getChildAt(i);
            if (findText(row, friend) != null) {
                tap(contacts.mRecyclerView, row);
                break;
            }
        }
        ChatFragment chat = top(ChatFragment.class);
        layout(main);
        return chat;
    }

    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    // ---- driving the screens ----

    /** Starts the main screen, opens the Me tab and taps row `row` (none when -1: the scan row is tapped by scanFromAlbum). */
    private void openMe(int row) throws Exception {
        main = startMain();
        idle(10);
        MessageBottomFragment bottom = (MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0);
        press(bottom.getBottomBar().getChildAt(2));
        idle(10);
        if (row >= 0) {
            tapRow(row);
        }
    }

    private void tapRow(int row) throws Exception {
        MsgRecyclerView list = main.findViewById(R.id.recycler_me);
        await(() -> list.isShown() && list.getChildCount() > row);
        tap(list, list.getChildAt(row));
        idle(10);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T top(Class<T> type) throws Exception {
        await(() -> {
            java.util.List<Fragment> list = main.getSupportFragmentManager().getFragments();
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getView() != null && !list.get(i).isHidden()) {
                    return type.isInstance(list.get(i));
                }
            }
            return false;
        });
        java.util.List<Fragment> list = main.getSupportFragmentManager().getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (type.isInstance(list.get(i))) {
                return (T) list.get(i);
            }
        }
        throw new AssertionError();
    }

    /** Runs the main looper until the probe gives a value (null or false: not yet); a timeout lists the fragments, toast and dialog. */
    private <T> T await(Probe<T> probe) throws Exception {
        return awaitValue(probe, () -> {
            StringBuilder s = new StringBuilder();
            if (main != null) {
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    s.append(f.getClass().getSimpleName()).append(f.isHidden() ? "(hidden) " : " ");
                }
            }
            return "timed out; fragments " + s + "; toast " + ShadowToast.getTextOfLatestToast() + "; dialog " + ShadowDialog.getLatestDialog();
        });
    }
}
