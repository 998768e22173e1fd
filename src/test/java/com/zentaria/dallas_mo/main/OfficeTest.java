package com.zentaria.dallas_mo.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import com.zentaria.ichat.LauncherActivity;
import com.zentaria.ichat.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.prefs.AppPrefs;
import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mobile office from the main screen of a signed-in user (Me tab): J30 my QR card, J31 scan (album
 * image), J29 change password (a screen the server names for a scanned app code), J36 About, J23 update;
 * and the Dallas tab shell (J25 tabs, J34 workstation, J33 notices), which no screen of this flavour opens.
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
        BackEnd.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPrefs.setFirst(app, true);
        AppPrefs.setEmpNo("E1001");
        AppPrefs.setEmpName("张伟");
        // the store lives as long as the sandbox: seed values back for each test
        BackEnd.store().account("E1001").put("Password", "Passw0rd1");
        BackEnd.store().appVersion.put("VersionCode", 53);
        BackEnd.store().appVersion.put("Forced", false);
        // a device plays the scan sounds; Robolectric's player needs to be told the sounds exist
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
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
        idle();

        // the album holds a 600 px copy of the card: Robolectric's decoder samples a 1200 px JPEG
        // down by cropping, which a device does not do
        File photo = FileUtil.createFile("card", "photo.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            Bitmap.createScaledBitmap(BitmapFactory.decodeFile(image.getPath()), 600, 600, false)
                    .compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        scanFromAlbum(photo);
        ScanResultTxtFrg result = top(ScanResultTxtFrg.class);
        String text = ((TextView) result.getView().findViewById(R.id.scan_result)).getText().toString();
        assertTrue(text, text.startsWith("xxt:"));
        assertEquals("E1001|张伟", AES256Cipher.decryptWithDefaultKey(text.substring(4)));
    }

    /** J31 + J29: an app code ("dls:") names a screen on the server; the password change refuses a wrong old password. */
    @Test
    public void appCodeOpensPasswordChange() throws Exception {
        openMe(-1);
        scanFromAlbum(qrImage("dls:N01"));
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
        await(() -> "N3wPass1".equals(BackEnd.store().account("E1001").getString("Password")));
    }

    /** J31: an app code the server does not know is told and the scanner goes on. */
    @Test
    public void unknownAppCodeIsTold() throws Exception {
        openMe(-1);
        scanFromAlbum(qrImage("dls:X99"));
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
     * J25 + J34: the Dallas tab shell builds its tabs from the server's main menu (as the Dallas sign-in
     * stores it); the workstation tab lists the server's workspace menu and opens an item by class name,
     * logging the tap. Nothing in this flavour opens the shell: it is started over the main screen.
     */
    @Test
    public void shellTabsAndWorkstationGrid() throws Exception {
        MoBottomFragment shell = openShell();
        assertEquals("工作台", ((TextView) ((ViewGroup) shell.getBottomBar().getChildAt(2)).getChildAt(2)).getText().toString());
        shell.getBottomBar().getChildAt(2).performClick();
        idle();
        WorkStationFragment ws = (WorkStationFragment) shell.getItemFragments().get(2);
        assertTrue(!ws.isHidden());
        GridView grid = await(() -> {
            View g = ws.getView().findViewById(R.id.gv_item);
            return g instanceof GridView && ((GridView) g).getCount() == 3 ? (GridView) g : null;
        });
        assertEquals("我的名片", ((WSThirdItemBean) ((java.util.List<?>) grid.getTag()).get(1)).getMenuName());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        top(OwnBusinessCardFrg.class);
        await(() -> !BackEnd.store().requestsOf("AppOptLog-InsertMenuOptLog").isEmpty());
        main.onBackPressed();
        idle();
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("https://www.company.example/h5page/handbook.html", top(FrgWebView.class).getArguments().getString("WEB_URL"));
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
        idle();
        own(list.getChildAt(0), R.id.tv_detail).performClick();
        NoticeDetailFragmentView detail = new NoticeDetailFragmentView(top(NoticeDetailFragment.class));
        await(() -> "Y".equals(BackEnd.store().notices.getJSONObject(0).getString("ReadFlag")));
        await(() -> detail.row() != null && own(detail.row(), R.id.btn_processing_task).isShown());
        int loads = BackEnd.store().requestsOf("AppMessageManage-GetStationDetails").size();
        own(detail.row(), R.id.btn_processing_task).performClick();
        await(() -> BackEnd.store().tasks.getJSONObject(0).containsKey("ReceiveTime"));
        // the detail reloads after the receive: the card turns into the finish form
        await(() -> BackEnd.store().requestsOf("AppMessageManage-GetStationDetails").size() == loads + 1);
        idle();
        own(detail.row(), R.id.btn_finish_task).performClick();
        await(() -> "Describe what was done".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) own(detail.row(), R.id.et_process_desc)).setText("Belt replaced");
        own(detail.row(), R.id.btn_finish_task).performClick();
        await(() -> "Belt replaced".equals(BackEnd.store().tasks.getJSONObject(0).getString("Desc")));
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
        DallasPreference.setTabBar(BackEnd.store().menus.getJSONArray("main").toString());
        main = startMain();
        idle();
        ((MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0)).getSupportDelegate().start(new MoBottomFragment());
        return top(MoBottomFragment.class);
    }

    // ---- driving the screens ----

    /** Starts the main screen, opens the Me tab and taps row `row` (none when -1: the scan row is tapped by scanFromAlbum). */
    private void openMe(int row) throws Exception {
        main = startMain();
        idle();
        MessageBottomFragment bottom = (MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0);
        bottom.getBottomBar().getChildAt(2).performClick();
        idle();
        if (row >= 0) {
            tapRow(row);
        }
    }

    /** The launcher of a signed-in user opens the main screen. */
    private MainActivity startMain() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = await(() -> shadowOf(launcher).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private void tapRow(int row) throws Exception {
        MsgRecyclerView list = main.findViewById(R.id.recycler_me);
        await(() -> list.isShown() && list.getChildCount() > row);
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Me -> Scan -> Album: the picker hands back the image, as the gallery would. */
    private void scanFromAlbum(File image) throws Exception {
        tapRow(1);
        GeneralScanFrg scan = top(GeneralScanFrg.class);
        scan.getView().findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
    }

    private static File qrImage(String text) {
        File file = FileUtil.createFile("card", "test-" + text.replace(':', '_'));
        assertTrue(QRCodeUtils.createQRImage(text, 600, 600, null, file.getPath()));
        return file;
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

    interface Probe<T> {
        T get() throws Exception;
    }

    /** Runs the main looper until the probe gives a value (null or false: not yet). */
    private <T> T await(Probe<T> probe) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(25);
        }
        StringBuilder s = new StringBuilder();
        if (main != null) {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                s.append(f.getClass().getSimpleName()).append(f.isHidden() ? "(hidden) " : " ");
            }
        }
        throw new AssertionError("timed out; fragments " + s + "; toast " + ShadowToast.getTextOfLatestToast()
                + "; dialog " + ShadowDialog.getLatestDialog());
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
