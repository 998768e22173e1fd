package com.zentaria.dallas_mo.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.zentaria.dallas_mo.main.mine.AboutFragment;
import com.zentaria.dallas_mo.main.mine.ModifyPasswordFragment;
import com.zentaria.dallas_mo.main.notice.NoticeDetailFragment;
import com.zentaria.dallas_mo.main.workstation.WSThirdItemBean;
import com.zentaria.dallas_mo.main.workstation.WorkStationFragment;
import com.zentaria.dallas_mo.message.MessageBottomFragment;
import com.zentaria.ichat.LoginHomeActivity;
import com.zentaria.ichat.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.prefs.AppPrefs;
import backend.BackEnd;

import com.zentaria.testsupport.Screens.Probe;

import static com.zentaria.testsupport.Screens.nextScreen;
import static com.zentaria.testsupport.Screens.awaitReplies;
import static com.zentaria.testsupport.Screens.awaitValue;
import static com.zentaria.testsupport.Screens.findText;
import static com.zentaria.testsupport.Screens.idle;
import static com.zentaria.testsupport.Screens.layout;
import static com.zentaria.testsupport.Screens.openContactsTab;
import static com.zentaria.testsupport.Screens.qrImage;
import static com.zentaria.testsupport.Screens.scanFromAlbum;
import static com.zentaria.testsupport.Screens.signIn;
import static com.zentaria.testsupport.Screens.startChatService;
import static com.zentaria.testsupport.Screens.startMain;
import static com.zentaria.testsupport.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mobile office from the main screen of a signed-in user (Me tab): J30 my QR card, J31 scan (album
 * image), J29 change password (a screen the server names for a scanned app code), J36 About, J23 update;
 * quick replies in a chat (J1-J3); and the Dallas tab shell (J25 tabs, J26/J27 home, J28 Mine, J32 attendance
 * scan, J33 notices, J34 workstation, J39 its web page), which no screen of this flavour opens.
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
    public void tearDown() {
        awaitReplies();
    }

    /** J30 + J31: my card shows my QR code; scanning that image from the album reads it back. */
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

    /** J31 + J29: an app code ("dls:") names a screen on the server; the password change refuses a wrong old password. */
    @Test
    public void appCodeOpensPasswordChange() throws Exception {
        openMe(-1);
        scanFromAlbum(main, qrImage("dls:N01"));
        ModifyPasswordFragment pwd = top(ModifyPasswordFragment.class);
        View v = pwd.getView();
        ((EditText) v.findViewById(R.id.modifypwd_oldpwd_et)).setText("wrong");
        ((EditText) v.findViewById(R.id.modifypwd_newpwd_et)).setText("N3wPass1");
        ((EditText) v.findViewById(R.id.modifypwd_confirmnewpwd_et)).setText("N3wPass2");
        v.findViewById(R.id.modifypwd_submit_bt).performClick();
        assertEquals("password do not match", ((TextView) v.findViewById(R.id.tv_mismatch)).getText().toString());

        ((EditText) v.findViewById(R.id.modifypwd_confirmnewpwd_et)).setText("N3wPass1");
        v.findViewById(R.id.modifypwd_submit_bt).performClick();
        await(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Passw0rd1", BackEnd.store().account("E1001").getString("Password"));

        ((EditText) v.findViewById(R.id.modifypwd_oldpwd_et)).setText("Passw0rd1");
        v.findViewById(R.id.modifypwd_submit_bt).performClick();
        await(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("N3wPass1", BackEnd.store().account("E1001").getString("Password"));
    }

    /** J31: an app code the server does not know is told and the scanner goes on. */
    @Test
    public void unknownAppCodeIsTold() throws Exception {
        openMe(-1);
        scanFromAlbum(main, qrImage("dls:X99"));
        await(() -> "Unknown code: X99".equals(ShadowToast.getTextOfLatestToast()));
        top(GeneralScanFrg.class);
    }

    /** J36: About shows the version; its update row says the app is up to date, then finds a newer version on the server. */
    @Test
    public void aboutChecksForUpdate() throws Exception {
        openMe(2);
        AboutFragment about = top(AboutFragment.class);
        assertEquals("V1.0.6", ((TextView) about.getView().findViewById(R.id.tv_version_name)).getText().toString());
        about.getView().findViewById(R.id.ly_is_needupdate).performClick();
        await(() -> app.getString(R.string.mine_is_new).equals(ShadowToast.getTextOfLatestToast()));
        BackEnd.store().appVersion.put("VersionCode", 54);
        BackEnd.store().appVersion.put("Version", "1.0.7");
        about.getView().findViewById(R.id.ly_is_needupdate).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof app.update.UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(!dialog.isShowing());
        assertTrue(!main.isFinishing());
    }

    /** J36 + J23: a forced update that the user cancels exits the app. */
    @Test
    public void forcedUpdateCancelledExits() throws Exception {
        BackEnd.store().appVersion.put("VersionCode", 54);
        BackEnd.store().appVersion.put("Forced", true);
        openMe(2);
        top(AboutFragment.class).getView().findViewById(R.id.ly_is_needupdate).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof app.update.UpdateDialog);
        assertTrue(!main.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    /** J23 legacy: the main screen checks for an update once storage is granted and offers it. */
    @Test
    public void mainScreenOffersUpdate() throws Exception {
        BackEnd.store().appVersion.put("VersionCode", 54);
        BackEnd.store().appVersion.put("Version", "1.0.7");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main = startMain();
        await(() -> ShadowDialog.getLatestDialog() instanceof com.zentaria.dallas_mo.checkupdate.UpdateDialogView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.update_finish_tv)).getText().toString().contains("1.0.7"));
    }

    /**
     * J25 + J34 + J39: the Dallas tab shell builds its tabs from the server's main menu (as the Dallas sign-in
     * stores it); the workstation tab lists the server's workspace menu and opens an item by class name,
     * logging the tap. Nothing in this flavour opens the shell: it is started over the main screen.
     */
    @Test
    public void shellTabsAndWorkstationGrid() throws Exception {
        MoBottomFragment shell = openShell();
        assertEquals("工作台", ((TextView) ((ViewGroup) shell.getBottomBar().getChildAt(2)).getChildAt(2)).getText().toString());
        shell.getBottomBar().getChildAt(2).performClick();
        idle(10);
        WorkStationFragment ws = (WorkStationFragment) shell.getItemFragments().get(2);
        assertTrue(!ws.isHidden());
        GridView grid = await(() -> {
            View g = ws.getView().findViewById(R.id.gv_item);
            return g instanceof GridView && ((GridView) g).getCount() == 3 ? (GridView) g : null;
        });
        assertEquals("我的名片", ((WSThirdItemBean) ((java.util.List<?>) grid.getTag()).get(1)).getMenuName());
        int logs = BackEnd.store().requestsOf("AppOptLog-InsertMenuOptLog").size(); // the store outlives the tests of this class
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        top(OwnBusinessCardFrg.class);
        await(() -> BackEnd.store().requestsOf("AppOptLog-InsertMenuOptLog").size() > logs);
        main.onBackPressed();
        idle(10);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // J39: the item's page opens in the in-app web view
        FrgWebView page = top(FrgWebView.class);
        assertEquals("https://www.company.example/h5page/handbook.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    /** J33: notices list with unread count, reading one marks it read and opens its task; receive, then finish (a description is required). */
    @Test
    public void noticesReadAndTaskDone() throws Exception {
        BackEnd.store().notices.getJSONObject(0).put("ReadFlag", "N");
        BackEnd.store().tasks.getJSONObject(0).keySet().removeIf(k -> k.endsWith("Time") || k.endsWith("By") || k.equals("Desc"));
        MoBottomFragment shell = openShell();
        shell.getBottomBar().getChildAt(1).performClick();
        ListView list = await(() -> {
            ListView l = shell.getItemFragments().get(1).getView().findViewById(R.id.lv_notice);
            return l.getAdapter() != null && l.getAdapter().getCount() == 2 ? l : null;
        });
        // the unread count goes on the shell's third tab, as the code writes it
        assertEquals("1", ((TextView) ((ViewGroup) shell.getBottomBar().getChildAt(2)).getChildAt(1)).getText().toString());
        idle(10);
        own(list.getChildAt(0), R.id.tv_detail).performClick();
        NoticeDetailFragmentView detail = new NoticeDetailFragmentView(top(NoticeDetailFragment.class));
        await(() -> "Y".equals(BackEnd.store().notices.getJSONObject(0).getString("ReadFlag")));
        await(() -> detail.row() != null && own(detail.row(), R.id.btn_processing_task).isShown());
        int loads = BackEnd.store().requestsOf("AppMessageManage-GetStationDetails").size();
        own(detail.row(), R.id.btn_processing_task).performClick();
        await(() -> BackEnd.store().tasks.getJSONObject(0).containsKey("ReceiveTime"));
        // the detail reloads after the receive: the card turns into the finish form
        await(() -> BackEnd.store().requestsOf("AppMessageManage-GetStationDetails").size() == loads + 1);
        awaitReplies();
        own(detail.row(), R.id.btn_finish_task).performClick();
        await(() -> "Describe what was done".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) own(detail.row(), R.id.et_process_desc)).setText("Belt replaced");
        own(detail.row(), R.id.btn_finish_task).performClick();
        await(() -> "Belt replaced".equals(BackEnd.store().tasks.getJSONObject(0).getString("Desc")));
    }

    /** J28: the Mine tab lists the server's mine menu; an entry opens its screen by class name (logged); log out goes to sign-in. */
    @Test
    public void mineTabMenuAndLogout() throws Exception {
        MoBottomFragment shell = openShell();
        shell.getBottomBar().getChildAt(3).performClick();
        Fragment mine = shell.getItemFragments().get(3);
        ListView list = await(() -> {
            ListView l = mine.getView().findViewById(R.id.lv_mine_menu);
            return l.getAdapter() != null && l.getAdapter().getCount() == 3 ? l : null;
        });
        assertEquals("E1001", ((TextView) mine.getView().findViewById(R.id.tv_emp_no)).getText().toString());
        int logs = BackEnd.store().requestsOf("AppOptLog-InsertMenuOptLog").size();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        top(ModifyPasswordFragment.class);
        await(() -> BackEnd.store().requestsOf("AppOptLog-InsertMenuOptLog").size() == logs + 1);
        main.onBackPressed();
        idle(10);
        mine.getView().findViewById(R.id.btn_log_out).performClick();
        idle(10);
        Intent next = nextScreen(main);
        assertEquals(LoginHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", DallasPreference.getEmpNo());
    }

    /** J26: the home tab shows the day's work and attendance cards; Confirm sends the day's result and the cards reload; the date picker loads another day. */
    @Test
    public void homeCardsAndDatePicker() throws Exception {
        MoBottomFragment shell = openShell();
        ViewGroup cards = shell.getItemFragments().get(0).getView().findViewById(R.id.home_view);
        await(() -> cards.getChildCount() == 2);
        assertEquals("Contract hours", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_key)).getText().toString());
        assertTrue(((TextView) cards.getChildAt(1).findViewById(R.id.tv_name)).getText().toString().startsWith("Attendance "));
        GridView buttons = cards.getChildAt(0).findViewById(R.id.gridview_work_item);
        buttons.getAdapter().getView(0, null, buttons).findViewById(R.id.ly_parent).performClick();
        await(() -> cards.getChildCount() == 2 && "Confirmed".equals(workValue(cards, 1)));

        cards.getChildAt(0).findViewById(R.id.img_calender).performClick();
        android.widget.PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        GridView days = picker.getContentView().findViewById(R.id.gridview_calendar);
        java.util.Calendar today = java.util.Calendar.getInstance();
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            View day = days.getAdapter().getView(i, null, days);
            if ("15".equals(((TextView) day.findViewById(R.id.tv_day)).getText().toString())) {
                day.findViewById(R.id.rl_day).performClick();
            }
        }
        String date = (today.get(java.util.Calendar.MONTH) + 1) + "/15/" + today.get(java.util.Calendar.YEAR);
        await(() -> cards.getChildCount() == 2 && date.equals(workValue(cards, 2)));
        assertEquals("Pending", workValue(cards, 1));
    }

    private static String workValue(ViewGroup cards, int item) {
        GridView grid = cards.getChildAt(0).findViewById(R.id.gridview_work);
        return grid.getAdapter() == null ? null : ((com.zentaria.dallas_mo.main.home.WorkItemBean) grid.getAdapter().getItem(item)).getVal();
    }

    /** J27: a home tab that the server names HomeDefaultFragment shows my visiting card. */
    @Test
    public void visitingCardHomeTab() throws Exception {
        com.alibaba.fastjson.JSONArray tabs = com.alibaba.fastjson.JSON.parseArray(BackEnd.store().menus.getJSONArray("main").toString());
        tabs.getJSONObject(0).put("AndroidClass", com.zentaria.dallas_mo.main.home.HomeDefaultFragment.class.getName());
        View home = openShell(tabs).getItemFragments().get(0).getView();
        await(() -> "E1001".equals(((TextView) home.findViewById(R.id.tv_empid)).getText().toString()));
        assertEquals(BackEnd.store().account("E1001").getString("Email"), ((TextView) home.findViewById(R.id.tv_mail)).getText().toString());
    }

    /**
     * J32 + F18: the scan screen's camera (Robolectric's, handed a frame made from the badge image) reads a badge while
     * the back end is down: it waits in the backlog; the not-uploaded list re-sends it.
     */
    @Test
    public void attendanceScanBacklogResent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
        MoBottomFragment shell = openShell();
        shell.getBottomBar().getChildAt(2).performClick();
        GridView grid = await(() -> {
            View g = shell.getItemFragments().get(2).getView().findViewById(R.id.gv_item);
            return g instanceof GridView && ((GridView) g).getCount() == 3 ? (GridView) g : null;
        });
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ScanFrg scan = top(ScanFrg.class);
        layout(main);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) scan.getView().findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback cb : new java.util.ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        android.hardware.Camera camera = org.robolectric.util.ReflectionHelpers.getField(scan.getCameraManager(), "camera");
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();

        File badge = FileUtil.createFile("card", "badge-E1002");
        assertTrue(QRCodeUtils.createQRImage(AES256Cipher.AES_Encode_Default_Key("BADGE1:E1002|李娜"), 600, 600, null, badge.getPath()));
        BackEnd.stop();
        try {
            shadowOf(camera).invokePreviewCallback(cameraFrame(BitmapFactory.decodeFile(badge.getPath()), size.width, size.height, scan.getCropRect()));
            await(() -> "scan failure".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackEnd.start();
        }
        assertTrue(DallasPreference.getNeedSendQrcode(app).endsWith(",E1002,李娜;"));
        scan.getView().findViewById(R.id.btn_no_upload).performClick();
        NoUpLoadFrg backlog = top(NoUpLoadFrg.class);
        assertEquals(1, ((RecyclerView) backlog.getView().findViewById(R.id.rv_code)).getAdapter().getItemCount());
        backlog.getView().findViewById(R.id.tv_upload).performClick();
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
        if (crop == null || !r.intersect(crop) || r.width() < 100 || r.height() < 100) {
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
     * J1-J3: in a chat, more -> quick reply: add one (the editor keeps 200 characters), tap it into the input;
     * manage the list: pin one to the top, delete one after confirming.
     */
    @Test
    public void quickRepliesInChat() throws Exception {
        ChatKeyboard kb = openChat("李娜 (Na Li)").getView().findViewById(R.id.chat_keyboard);
        BackEnd.store().quickRepliesOf("E1001").add(com.alibaba.fastjson.JSONObject.parseObject("{\"ReplyId\":900,\"ReplyOrder\":\"1\",\"ReplyContent\":\"In a meeting\"}"));
        kb.toolBoxView.getMoreFunButton().performClick();
        layout(main);
        // the grid's item click (a MsgRecyclerView: its click listener gets the adapter position)
        for (int i = 0; i < kb.moreFunView.adapter.getItems().size(); i++) {
            if (((KeyBoardMoreFunView.FunItem) kb.moreFunView.adapter.getItem2(i)).funType == KeyBoardMoreFunType.FUN_TYPE_FAST_REPLAY.value()) {
                kb.moreFunView.onItemClick(kb.moreFunView.adapter, i, kb.moreFunView.recyclerView.getChildAt(i));
            }
        }
        assertTrue(kb.popupLayout.isShown());
        await(() -> kb.replyList.size() == 1);

        // J2: add one from the panel
        kb.addReplayLayout.performClick();
        AddReplayActivity add = Robolectric.buildActivity(AddReplayActivity.class, nextScreen(main)).setup().get();
        EditText content = add.findViewById(R.id.et_context);
        content.setText(new String(new char[250]).replace('\0', 'x'));
        assertEquals(200, content.getText().length());
        assertEquals("200", ((TextView) add.findViewById(R.id.tv_shuliang)).getText().toString());
        content.setText("On my way");
        add.findViewById(R.id.tv_right).performClick();
        await(() -> add.isFinishing());

        // J1: the list reloads; a tap puts the reply into the input
        await(() -> kb.replyList.size() == 2);
        layout(main);
        kb.recyclerView.getChildAt(1).findViewById(R.id.tv_content).performClick();
        assertEquals("On my way", kb.toolBoxView.getInputEditText().getText().toString());

        // J3: manage: add a third there, pin "On my way" to the top, delete "In a meeting" after confirming
        kb.editReplayLayout.performClick();
        com.zentaria.dallas_core.activites.replay.EditReplayActivity edit =
                Robolectric.buildActivity(com.zentaria.dallas_core.activites.replay.EditReplayActivity.class, nextScreen(main)).setup().get();
        RecyclerView rows = edit.findViewById(R.id.recyclerView);
        edit.findViewById(R.id.tv_apply).performClick();
        AddReplayActivity third = Robolectric.buildActivity(AddReplayActivity.class, nextScreen(edit)).setup().get();
        ((EditText) third.findViewById(R.id.et_context)).setText("Back soon");
        third.findViewById(R.id.tv_right).performClick();
        await(() -> rows.getAdapter().getItemCount() == 3 && BackEnd.store().quickRepliesOf("E1001").size() == 3);
        layout(edit);
        row(rows, "On my way").findViewById(R.id.tv_top).performClick();
        await(() -> "On my way".equals(BackEnd.store().quickRepliesOf("E1001").get(0).getString("ReplyContent")));
        layout(edit);
        row(rows, "In a meeting").findViewById(R.id.tv_delete).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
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

    /** A view of a list row itself (the rows' inner lists reuse the row's ids). */
    private static View own(View row, int id) {
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            if (((ViewGroup) row).getChildAt(i).getId() == id) {
                return ((ViewGroup) row).getChildAt(i);
            }
        }
        throw new AssertionError("no view " + id);
    }

    private static final class NoticeDetailFragmentView {
        private final Fragment fragment;

        NoticeDetailFragmentView(Fragment fragment) {
            this.fragment = fragment;
        }

        View row() throws Exception {
            ListView list = fragment.getView().findViewById(R.id.lv_notice_detail);
            return list.getChildCount() > 0 ? list.getChildAt(0) : null;
        }
    }

    private MoBottomFragment openShell() throws Exception {
        return openShell(BackEnd.store().menus.getJSONArray("main"));
    }

    private MoBottomFragment openShell(com.alibaba.fastjson.JSONArray tabs) throws Exception {
        DallasPreference.setTabBar(tabs.toString());
        main = startMain();
        idle(10);
        ((MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0)).getSupportDelegate().start(new MoBottomFragment());
        return top(MoBottomFragment.class);
    }

    // ---- driving the screens ----

    /** Starts the main screen, opens the Me tab and taps row `row` (none when -1: the scan row is tapped by scanFromAlbum). */
    private void openMe(int row) throws Exception {
        main = startMain();
        idle(10);
        MessageBottomFragment bottom = (MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0);
        bottom.getBottomBar().getChildAt(2).performClick();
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
