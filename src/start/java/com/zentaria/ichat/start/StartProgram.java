package com.zentaria.ichat.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackEnd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program in Robolectric the way Android would: the Application from the manifest, then the
 * activity of the MAIN/LAUNCHER intent, the main looper run until the screen settles, each activity that
 * the shown one starts in turn; writes a PNG of the last screen and prints the activity and fragments shown.
 * Run by start.sh (README). Optional system properties: start.png (output file), start.hops (activities to follow),
 * start.tap (comma-separated view id names to tap, or id=text to type, in turn, when a screen has settled).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    /** The back-end replacement (stubs/server) answers the app's gateway calls. */
    @BeforeClass
    public static void startServers() throws Exception {
        BackEnd.start();
    }

    /** The device's part: its shared storage is mounted and its media provider answers. */
    @Before
    public void setUpDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(host.media.MediaStoreProvider.class, "media");
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        String launcher = found.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName()
                : found.get(0).activityInfo.name;
        Intent intent = new Intent(launch).setClassName(app, launcher);
        int hops = Integer.getInteger("start.hops", 3);
        Deque<String> taps = new ArrayDeque<>();
        for (String tap : System.getProperty("start.tap", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                taps.add(tap.trim());
            }
        }
        Activity shown = null;
        while (intent != null && hops-- > 0) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Starting activity: " + cls.getName());
            shown = Robolectric.buildActivity(cls, intent).setup().get();
            intent = settle(app, shown);
            while (intent != null && intent.getComponent() == null
                    && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                allow(shown);
                intent = settle(app, shown);
            }
            while (intent == null && !taps.isEmpty()) {
                tap(shown, taps.poll());
                intent = settle(app, shown);
            }
            if (intent != null && intent.getComponent() == null) {
                System.out.println("Activity asked for an intent that names no component: " + intent);
                intent = null;
            }
        }
        report(shown);
    }

    /** Runs the main looper and timers until nothing new happens; returns the next activity started, if any. */
    private static Intent settle(Application app, Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return null;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The permission dialog: answers "Allow", as a person would, and hands the result to the asking activity. */
    private static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        System.out.println("Allow permissions: " + String.join(", ", request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /**
     * Taps the view with the given id name, in the dialog shown or else in the activity, as a person would;
     * "id=text" types the text into that view instead.
     */
    private static void tap(Activity activity, String action) {
        String idName = action.contains("=") ? action.substring(0, action.indexOf('=')) : action;
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        System.out.println((action.contains("=") ? "Type " : "Tap ") + action + (view == null ? ": not shown" : ""));
        if (view instanceof TextView && action.contains("=")) {
            ((TextView) view).setText(action.substring(action.indexOf('=') + 1));
        } else if (view != null) {
            view.performClick();
        }
    }

    private static void report(Activity activity) throws Exception {
        if (activity == null) {
            return;
        }
        System.out.println("Shown activity: " + activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            printFragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), "  ");
        }
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Shown dialog: " + dialog.getClass().getName());
            View dv = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate(Math.max(0, (w - dv.getWidth()) / 2f), Math.max(0, (h - dv.getHeight()) / 2f));
            canvas.drawARGB(0, 0, 0, 0);
            dv.draw(canvas);
            canvas.restore();
        }
        File out = new File(System.getProperty("start.png", "target/start-screen.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
    }

    private static void printFragments(List<Fragment> fragments, String indent) {
        for (Fragment fragment : fragments) {
            System.out.println(indent + "Fragment: " + fragment.getClass().getName() + (fragment.isVisible() ? " (visible)" : ""));
            printFragments(fragment.getChildFragmentManager().getFragments(), indent + "  ");
        }
    }
}
