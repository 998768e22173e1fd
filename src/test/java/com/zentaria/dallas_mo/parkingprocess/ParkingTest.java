/*
 * Drives the parking screens of a signed-in user end to end under Robolectric. Each test sets an
 * employee number, starts MainActivity, switches to the Me tab and scans an album QR image holding
 * "dls:" plus a workspace MenuId, so the app itself navigates to the wanted fragment. The tests
 * then press views, drain replies with awaitReplies, and check both the screen texts and the
 * Parking store behind the back end. Timed rules are reached by advancing the main looper or by
 * sleeping: a 3 s refusal window, a 4 s lock on dialog OK buttons and a 30-minute overtime.
 */
package com.zentaria.dallas_mo.parkingprocess;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_mo.R;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.prefs.AppPrefs;
import backend.BackEnd;
import backend.Parking;
import me.yokeyword.fragmentation.ISupportFragment;

import com.zentaria.testsupport.Screens;

import static com.zentaria.testsupport.Screens.await;
import static com.zentaria.testsupport.Screens.awaitReplies;
import static com.zentaria.testsupport.Screens.awaitFragment;
import static com.zentaria.testsupport.Screens.idle;
import static com.zentaria.testsupport.Screens.layout;
import static com.zentaria.testsupport.Screens.press;
import static com.zentaria.testsupport.Screens.qrImage;
import static com.zentaria.testsupport.Screens.scanFromAlbum;
import static com.zentaria.testsupport.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Parking process jobs of a signed-in user, opened from the Me tab's scanner by the app codes of the seeded workspace menu. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

    /**
     * The Robolectric application, used for preferences, permission grants and the
     * started-services shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by open; top, pick, typeMake and the dialog lookups read it, so open must run first
     * in each test.
     */
    private MainActivity main;

    @BeforeClass
    public static void startBackEnd() {
        BackEnd.start();
    }

    @Before
    public void setUp() {
        BackEnd.start();
        // Reports external storage as mounted, so code that checks the storage state finds it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPrefs.setFirst(app, true);
    }

    /** No reply of a test may reach the next one. */
    @After
    public void tearDown() {
        awaitReplies();
    }

    /** The overview shows the free/used/mine counters and the cars; a tapped slot is named. */
    @Test
    public void overviewShowsCountersCarsAndTappedSlot() throws Exception {
        Parking.Slot m39 = Parking.store().slot("M-39");
        // Removed before the screen loads, so the map is drawn from a store without M-39.
        Parking.store().slots.remove(m39.id); // a left wing shorter than its 39 cells
        Fragment map = open("ParkingManagerFrg", "V2001");
        // Put back once open has returned; the map already drawn keeps the shorter wing, while the
        // store is whole again for the slot tap below.
        Parking.store().slots.put(m39.id, m39);
        assertEquals("Mine D-11", text(map, R.id.tv_num_right));
        assertTrue(text(map, R.id.tv_num_left).startsWith("Free "));
        assertEquals("OK5116", text(map, R.id.tv_car_code_1));
        // The first cell of row 1 is the seeded slot M-01, as the now-slot text then confirms.
        press(slot(map, R.id.ll_car_arrya_1, 0));
        awaitReplies();
        assertEquals("Now Slot : M-01", text(map, R.id.tv_now_slot));
    }

    /** Pick a free slot, fill in the car (pickers), apply; the slot and the car are stored. */
    @Test
    public void applyForSlotWithCarDetails() throws Exception {
        Fragment apply = open("ParkingApplyFrg", "E1001");
        // Runs the reserved-slot refusal check before the real pick, on the same screen.
        tapTwoReservedSlots(apply);
        press(slot(apply, R.id.ll_car_arrya_1, 0));
        awaitReplies();
        assertEquals("Park NO.M-01", text(apply, R.id.tv_park_num));
        press(apply.getView().findViewById(R.id.btn_apply_change));
        awaitReplies();
        Fragment details = top();
        assertTrue(details instanceof CarDetalsFrg);
        assertEquals("Park No.M-01", text(details, R.id.tv_park_num));
        assertEquals("Wei Zhang (E1001)", text(details, R.id.tv_fullname_empid));
        // The timer text starts at "29:", which fits a countdown from the 30 minutes after which
        // the overtime dialog appears in the refusal test.
        assertTrue(text(details, R.id.tv_time).startsWith("29:"));

        ((TextView) details.getView().findViewById(R.id.et_license1)).setText("TX9001");
        pick(details, R.id.ll_make, "Toyota");
        pick(details, R.id.ll_modle, "Corolla");
        pick(details, R.id.ll_year, null);
        pick(details, R.id.ll_year, null); // a year confirmed again is still one field
        // With the state still unpicked, Apply must stay unclickable; the year picked twice counts
        // as one filled field, not two.
        assertFalse(details.getView().findViewById(R.id.btn_apply_details).isClickable());
        pick(details, R.id.ll_state, null);
        assertEquals("Toyota", text(details, R.id.tv_make1));
        assertEquals("Corolla", text(details, R.id.tv_model1));
        // The year is whatever the wheel confirms by default, so only its four-digit form is
        // checked.
        assertTrue(text(details, R.id.tv_year1).matches("(19|20)\\d\\d"));
        // Kept so the stored car can be compared with what the screen showed.
        String state = text(details, R.id.tv_state1);
        assertFalse(state.isEmpty());
        assertEquals("Apply", text(details, R.id.btn_apply_details));
        press(details.getView().findViewById(R.id.btn_apply_details));
        awaitReplies();

        // Each dialog of these screens is found under the fragment tag "dialog" in the activity's
        // manager.
        DialogFragment done = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Successful application", ((TextView) done.getDialog().findViewById(R.id.tv_title)).getText().toString());
        View ok = done.getDialog().findViewById(R.id.btn_ok);
        // The OK button is locked when the dialog appears; four seconds of main-looper time unlock
        // it.
        assertFalse(ok.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(ok.isClickable());
        press(ok);
        awaitReplies();
        // The fragment's string is the failure message, so a wrong top screen is named.
        assertTrue(String.valueOf(top()), top() instanceof ParkingApplyFrg);

        // The store must now link E1001 to M-01 and hold the car TX9001 with the chosen model and
        // state.
        Parking p = Parking.store();
        assertEquals("M-01", p.slotOf("E1001").label);
        JSONObject car = p.car("TX9001");
        assertEquals("E1001", car.getString("EmpNo"));
        assertEquals("Corolla", car.getString("CarModel"));
        assertEquals(state, car.getString("CarState"));
    }

    /** Error paths: a licence of another employee is refused (server message); after 30 minutes the overtime dialog closes the screen. */
    @Test
    public void carDetailsRefusalAndOvertime() throws Exception {
        Fragment apply = open("ParkingApplyFrg", "E1001");
        // The second cell of row 1; after the refusal, M-02 must still have no holder.
        press(slot(apply, R.id.ll_car_arrya_1, 1));
        awaitReplies();
        press(apply.getView().findViewById(R.id.btn_apply_change));
        awaitReplies();
        Fragment details = top();
        for (char c : "TX4821".toCharArray()) ((TextView) details.getView().findViewById(R.id.et_license1)).append(String.valueOf(c)); // typed first, key by key
        // A licence alone does not enable Apply.
        assertFalse(details.getView().findViewById(R.id.btn_apply_details).isClickable());
        typeMake(details, "Honda");
        typeMake(details, ""); // Cancel leaves the brand
        pick(details, R.id.ll_modle, "Civic");
        pick(details, R.id.ll_year, null);
        pick(details, R.id.ll_state, null);
        assertEquals("Honda", text(details, R.id.tv_make1));
        assertEquals("Apply", text(details, R.id.btn_apply_details));
        press(details.getView().findViewById(R.id.btn_apply_details));
        awaitReplies();
        // TX4821 belongs to another employee in the seeded data; the toast shows the server's
        // refusal text.
        assertEquals("Licence TX4821 is registered by another employee", ShadowToast.getTextOfLatestToast());
        assertNull(Parking.store().slot("M-02").holder);

        // Advances the main looper by 30 minutes, so the screen's time limit runs out and the
        // Overtime dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        awaitReplies();
        DialogFragment overtime = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Overtime", ((TextView) overtime.getDialog().findViewById(R.id.tv_title)).getText().toString());
        press(overtime.getDialog().findViewById(R.id.btn_ok));
        awaitReplies();
        assertTrue(top() instanceof ParkingApplyFrg);
        // After the overtime return, leaving the apply screen must still start no delayed reload.
        leaveAfterRefusal(top());
    }

    /** A slot holder picks another free slot and changes to it; the screen reloads with the new slot. */
    @Test
    public void changeSlot() throws Exception {
        // E1002 already holds slot A-03, so this screen labels its button Change instead of Apply.
        Fragment change = open("ParkingProcessFrg", "E1002");
        assertEquals("Change", text(change, R.id.btn_apply_change));
        tapTwoReservedSlots(change);
        // The fifth cell of row 1 is M-05, as the chosen-slot text confirms.
        press(slot(change, R.id.ll_car_arrya_1, 4));
        awaitReplies();
        assertEquals("Park NO.M-05", text(change, R.id.tv_choose_park_num));
        press(change.getView().findViewById(R.id.btn_apply_change));
        awaitReplies();
        DialogFragment done = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Your parking slot changed from A-03 to M-05", ((TextView) done.getDialog().findViewById(R.id.tv_content)).getText().toString());
        assertFalse(done.getDialog().findViewById(R.id.btn_ok).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Pressed only after four seconds of looper time, when the OK button has been unlocked.
        press(done.getDialog().findViewById(R.id.btn_ok));
        awaitReplies();
        // Both the store and the reloaded Mine counter must show the new slot.
        assertEquals("M-05", Parking.store().slotOf("E1002").label);
        assertEquals("Mine M-05", text(change, R.id.tv_num_right));
        leaveAfterRefusal(change);
    }

    /** Edit a registered car (its model, two photos); incomplete data asks first; saved with both photos, the change screen reloads. */
    @Test
    public void editCarAsksForMissingDataThenSaves() throws Exception {
        // Adds the first photo of OK5116 to LA2207's photo list; after saving, the list must hold
        // two entries.
        Parking.store().car("LA2207").getJSONArray("Photos").add(Parking.store().car("OK5116").getJSONArray("Photos").get(0));
        Fragment change = open("ParkingProcessFrg", "E1003");
        assertEquals("LA2207", text(change, R.id.tv_car_code_1));
        press(change.getView().findViewById(R.id.ll_car_1));
        awaitReplies();
        Fragment edit = top();
        assertTrue(edit instanceof EditCarFrg);
        assertEquals("LA2207", text(edit, R.id.et_license1));
        assertEquals("Focus", text(edit, R.id.tv_model1));
        pick(edit, R.id.ll_modle, "Mustang");
        ((TextView) edit.getView().findViewById(R.id.et_license1)).setText("");
        // With the licence cleared, Back does not leave; it shows EditInfoDialog asking for the
        // missing data.
        press(edit.getView().findViewById(R.id.btn_back));
        awaitReplies();
        DialogFragment incomplete = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(String.valueOf(incomplete), incomplete instanceof EditInfoDialog);
        incomplete.dismiss();
        awaitReplies();
        ((TextView) edit.getView().findViewById(R.id.et_license1)).setText("LA2207");
        // With the licence restored, Back saves the car, shows the toast and returns to the change
        // screen.
        press(edit.getView().findViewById(R.id.btn_back));
        awaitReplies();
        assertEquals("Car information saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Mustang", Parking.store().car("LA2207").getString("CarModel"));
        assertEquals(2, Parking.store().car("LA2207").getJSONArray("Photos").size());
        assertTrue(top() instanceof ParkingProcessFrg);
    }


    /** A user with two cars removes the second one; the change screen reloads without it. */
    @Test
    public void removeCar() throws Exception {
        Fragment change = open("ParkingProcessFrg", "E1002");
        assertEquals("KM7730", text(change, R.id.tv_car_code_2));
        // The second car of E1002 is KM7730, shown in the second car slot.
        press(change.getView().findViewById(R.id.ll_car_2));
        awaitReplies();
        Fragment edit = top();
        // The delete link is shown for this car; pressing it removes the car from the store.
        assertEquals(View.VISIBLE, edit.getView().findViewById(R.id.tv_delete).getVisibility());
        press(edit.getView().findViewById(R.id.tv_delete));
        awaitReplies();
        assertNull(Parking.store().car("KM7730"));
        assertTrue(top() instanceof ParkingProcessFrg);
        assertEquals(View.VISIBLE, change.getView().findViewById(R.id.iv_car_pic_2).getVisibility());
    }

    /** Manual entry with live suggestions, result cards and a PASS record; back to the scan screen. */
    @Test
    public void auditByManualEntry() throws Exception {
        Fragment scan = open("AuditScanFrg", "E1003");
        ((TextView) scan.getView().findViewById(R.id.et_enter)).setText("ok51");
        // The suggestion lookup gets one second of looper time before its reply is drained; "ok51"
        // yields one hint.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitReplies();
        android.widget.ListView hints = scan.getView().findViewById(R.id.lv_keyword);
        assertEquals(1, hints.getAdapter().getCount());
        // ListView rows exist only after layout, so the test waits until the window is laid out
        // and a row is there.
        await(() -> layout(main) && hints.getChildCount() > 0);
        tap(hints, hints.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list clicks its row once the pressed state has shown
        awaitReplies();
        Fragment result = top();
        assertTrue(result instanceof AuditResultFrg);
        RecyclerView cards = result.getView().findViewById(R.id.rv_car);
        assertEquals(3, cards.getAdapter().getItemCount());
        press(result.getView().findViewById(R.id.tv_ok));
        awaitReplies();
        // Exactly one audit record must exist after OK; the last entry is the one read.
        assertEquals(1, Parking.store().audits.size());
        JSONObject rec = Parking.store().audits.get(Parking.store().audits.size() - 1);
        assertEquals("D-11", rec.getString("Slot"));
        assertEquals("OK5116", rec.getString("CarNo"));
        assertEquals("PASS", rec.getString("AuditStatus"));
        assertEquals("Parked in the registered slot", rec.getString("AuditResult"));
        assertTrue(top() instanceof AuditScanFrg);
    }

    /** Licence mode: the camera frame (a plate strip carrying the plate) is posted to the plate service and read back. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void auditByPlatePicture() throws Exception {
        // A granted camera permission and a back-facing camera 0 let the scan screen open a camera
        // under Robolectric.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
        Fragment scan = open("AuditScanFrg", "E1003");
        // Switches the scan screen to licence mode, which shows the camera preview.
        press(scan.getView().findViewById(R.id.ll_license));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.view.SurfaceView surface = scan.getView().findViewById(R.id.capture_preview);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The callbacks are walked over a copy, so a callback that adds or removes callbacks while
        // running does not change the list being iterated.
        for (android.view.SurfaceHolder.Callback cb : new java.util.ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        // The screen's private camera field is read to get the preview size and to hand it a
        // frame.
        android.hardware.Camera camera = org.robolectric.util.ReflectionHelpers.getField(scan, "camera");
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        com.zentaria.dallas_core.ui.view.RectScanView frame = scan.getView().findViewById(R.id.scan_view);
        // The frame is built at the preview size, with its bars inside the rectangle the scan view
        // gives for that size in landscape.
        shadowOf(camera).invokePreviewCallback(plateFrame("OK5116", size.width, size.height, frame.getScanLandImageRect(size.width, size.height)));
        // The screen's private tv_ok field is the button that posts the captured frame.
        View ok = org.robolectric.util.ReflectionHelpers.getField(scan, "tv_ok");
        press(ok);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits until the result screen is on top; its search field must hold the plate read back.
        await(() -> top() instanceof AuditResultFrg);
        Fragment result = top();
        assertTrue(String.valueOf(result), result instanceof AuditResultFrg);
        assertEquals("OK5116", text(result, R.id.et_search));
    }

    /** A camera frame (NV21) with a Code 128 strip of the plate inside the scan frame. */
    private static byte[] plateFrame(String plate, int w, int h, android.graphics.Rect r) throws Exception {
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for 640x480 that
        // is 307200 + 153600 = 460800.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Chroma 128 means no colour, so the picture is grey-scale.
        java.util.Arrays.fill(nv21, (byte) 128);
        // Luma 235 is video-range white, the background behind the bars.
        java.util.Arrays.fill(nv21, 0, w * h, (byte) 235);
        // the strip runs along the frame's long side (the picture is turned upright before it is posted)
        com.google.zxing.common.BitMatrix bars = new com.google.zxing.oned.Code128Writer()
                .encode(plate, com.google.zxing.BarcodeFormat.CODE_128, r.height() - 16, 1);
        // Bar column i becomes frame row r.top + 8 + i, and the loop stops before the rectangle's
        // bottom.
        for (int i = 0; i < bars.getWidth() && r.top + 8 + i < r.bottom; i++) {
            if (bars.get(i, 0)) {
                // Each dark module is painted across the rectangle's width, keeping 2 pixels clear
                // on each side.
                for (int x = r.left + 2; x < r.right - 2; x++) {
                    // Luma 16 is video-range black.
                    nv21[(r.top + 8 + i) * w + x] = (byte) 16;
                }
            }
        }
        return nv21;
    }

    // ---- helpers ----

    /** Starts the main screen of the user and opens the parking screen as the program does from the start: Me > Scan reads the app code of its seeded workspace item (dls:MenuId). */
    private Fragment open(String simpleName, String empNo) throws Exception {
        // Set before the activity starts, so start-up and the screen's loads use this employee.
        AppPrefs.setEmpNo(empNo);
        String cls = null;
        String code = null;
        // The last workspace item whose AndroidClass ends with "." plus the simple name supplies
        // both the class and the MenuId; with no match, cls stays null and Class.forName fails.
        for (Object o : BackEnd.store().menus.getJSONObject("workspace").getJSONArray("items")) {
            String c = ((JSONObject) o).getString("AndroidClass");
            if (c.endsWith("." + simpleName)) {
                cls = c;
                code = ((JSONObject) o).getString("MenuId");
            }
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitReplies();
        // The activity's first fragment is the bottom-bar host; its third bar item is the Me tab
        // with the scanner.
        MessageBottomFragment bottom = (MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0);
        press(bottom.getBottomBar().getChildAt(2));
        idle(10);
        // Feeds the scanner a QR image of "dls:" plus the MenuId, the same way the app opens a
        // screen from a scanned code.
        scanFromAlbum(main, qrImage("dls:" + code));
        Fragment screen = awaitFragment(main, Class.forName(cls).asSubclass(Fragment.class));
        awaitReplies(); // its loads
        return screen;
    }

    /**
     * Returns the last fragment in getFragments order that is a support fragment, not a dialog,
     * added and not hidden; it returns null when none matches.
     */
    private Fragment top() {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ISupportFragment && !(f instanceof DialogFragment) && !f.isHidden() && f.isAdded()) {
                shown = f;
            }
        }
        return shown;
    }

    /** Two reserved slots (C-01, C-02) tapped within the 3 s of the first refusal: both reloads draw the map once. */
    private static void tapTwoReservedSlots(Fragment f) throws Exception {
        // The cell count of row 1 is recorded, so a second drawing of the map, which would add
        // cells, can be detected.
        ViewGroup row = f.getView().findViewById(R.id.ll_car_arrya_1);
        int cells = row.getChildCount();
        press(slot(f, R.id.ll_car_array_30, 0));
        press(slot(f, R.id.ll_car_array_30, 1));
        // A wall-clock wait of 3.5 s outlasts the 3 s refusal window before the replies are
        // drained.
        Thread.sleep(3500);
        awaitReplies();
        assertEquals(cells, row.getChildCount());
    }

    /** A reserved slot (C-01) tapped, then the page left within the 3 s of the refusal: no reload (its progress dialog) follows. */
    private static void leaveAfterRefusal(Fragment f) throws Exception {
        // The reserved slot is tapped and the page is left at once, inside the refusal window.
        press(slot(f, R.id.ll_car_array_30, 0));
        press(f.getView().findViewById(R.id.btn_back));
        awaitReplies();
        // Counts the dialogs shown so far; the count must not grow once the window has passed.
        int shown = ShadowDialog.getShownDialogs().size();
        Thread.sleep(3500);
        awaitReplies();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Returns the cell's iv_truck view, the part a tap must hit; index counts cells within the
     * given row layout.
     */
    private static View slot(Fragment f, int row, int index) {
        ViewGroup r = f.getView().findViewById(row);
        return r.getChildAt(index).findViewById(R.id.iv_truck);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Opens the picker of a field; picks the named make/model from the A-Z list, or confirms the wheel. */
    private void pick(Fragment screen, int field, String name) throws Exception {
        press(screen.getView().findViewById(field));
        awaitReplies();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        View root = dialog.getView();
        // A null name means a wheel picker, confirmed as shown with its OK button.
        if (name == null) {
            press(root.findViewById(R.id.btn_ok));
        } else {
            RecyclerView list = root.findViewById(R.id.rv_index_second);
            View item = null;
            // a finger scrolls the list until the row shows
            for (int i = 0; item == null && i < list.getAdapter().getItemCount(); i++) {
                // A RecyclerView binds only the rows in view, so each scroll is followed by a
                // layout pass before its children are searched.
                list.scrollToPosition(i);
                Screens.layoutWindow(list.getRootView());
                for (int c = 0; c < list.getChildCount(); c++) {
                    TextView small = list.getChildAt(c).findViewById(R.id.tv_small);
                    // Rows without a tv_small view are skipped; a matching row is kept and the
                    // search stops at the end of that pass.
                    if (small != null && name.equals(small.getText().toString())) {
                        item = list.getChildAt(c);
                    }
                }
            }
            // The name is the failure message when no row matches.
            assertNotNull(name, item);
            tap(list, item);
            idle();
            // The make/model picker has its own confirm button, pressed after the tapped row has
            // been handled.
            press(root.findViewById(R.id.btn_ok_make_model));
        }
        awaitReplies();
    }

    /** Opens the make picker and types the brand under Other (a brand typed, then cleared, when it is empty); presses the button then shown (OK, or Cancel). */
    private void typeMake(Fragment screen, String brand) throws Exception {
        press(screen.getView().findViewById(R.id.ll_make));
        awaitReplies();
        View root = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        press(root.findViewById(R.id.tv_other));
        TextView input = root.findViewById(R.id.et_other_input);
        // "Honda" is typed first, so an empty brand is a field that was typed and then cleared,
        // not one left untouched.
        input.setText("Honda");
        input.setText(brand);
        press(root.findViewById(R.id.btn_ok_make_model));
        awaitReplies();
    }
}
