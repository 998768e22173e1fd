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
 * start.tap (comma-separated view id names to tap, id=text to type, or text:LABEL to touch the view showing LABEL
 * (else the first beginning with it),
 * in turn, when a screen has settled).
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
        // its camera app (stubs/host) answers photo requests
        Application app = RuntimeEnvironment.getApplication();
        android.content.ComponentName camera = new android.content.ComponentName(app, host.camera.CameraApp.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        android.content.IntentFilter capture = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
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
        // activities waiting for the answer of one they started for result: {asker, request}
        Deque<Object[]> askers = new ArrayDeque<>();
        while (intent != null && hops-- > 0) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Starting activity: " + cls.getName());
            if (request != null) {
                askers.push(new Object[]{shown, request});
            }
            shown = Robolectric.buildActivity(cls, intent).setup().get();
            intent = interact(app, shown, taps);
            // a finished activity started for result answers its asker, whose screen is shown again
            while (intent == null && shown.isFinishing() && !askers.isEmpty()) {
                Object[] waiting = askers.pop();
                System.out.println("Answer " + shadowOf(shown).getResultCode() + " to " + waiting[0].getClass().getName());
                shadowOf((Activity) waiting[0]).receiveResult((Intent) waiting[1], shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
                shown = (Activity) waiting[0];
                intent = interact(app, shown, taps);
            }
        }
        report(shown);
    }

    /** The request of the activity last returned by settle when it was started for result, else null. */
    private static Intent request;

    private static boolean asksPermission(Intent intent) {
        return intent != null && intent.getComponent() == null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction());
    }

    /** Settles the shown activity, answering permission dialogs and playing the taps while nothing else is started. */
    private static Intent interact(Application app, Activity shown, Deque<String> taps) throws InterruptedException {
        Intent intent = settle(app, shown);
        while (true) {
            while (asksPermission(intent)) {
                allow(shown, intent);
                intent = settle(app, shown);
            }
            if (intent != null || taps.isEmpty() || shown.isFinishing()) {
                break;
            }
            tap(shown, taps.poll());
            intent = settle(app, shown);
        }
        return intent;
    }

    /** Runs the main looper and timers until nothing new happens; returns the next activity started, if any. */
    private static Intent settle(Application app, Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices(app);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null && !asksPermission(next)) {
                request = null;
                ShadowActivity.IntentForResult waiting;
                while (request == null && (waiting = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                    request = waiting.intent.filterEquals(next) ? waiting.intent : null;
                }
                if (next.getComponent() == null) {
                    ResolveInfo handler = app.getPackageManager().resolveActivity(next, 0);
                    if (handler == null) {
                        // a screen of the system (settings, ...): none here; the person comes back at once
                        System.out.println("Asked for a screen of the system, none here: " + next);
                        continue;
                    }
                    next = new Intent(next).setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
                }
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

    private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();

    /** The system's part: runs the services the app started (Robolectric only records them), each created once. */
    private static void runServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            try {
                org.robolectric.android.controller.ServiceController<? extends android.app.Service> service = services.get(name);
                if (service == null) {
                    System.out.println("Starting service: " + name);
                    service = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, 1);
            } catch (ReflectiveOperationException | RuntimeException e) {
                System.out.println("Service " + name + " failed: " + e);
            }
        }
    }

    /**
     * The permission dialog: answers "Allow", as a person would; the system grants the permissions and hands the result
     * to the asking activity as the answer to its request (which closes the request, so the next one is asked again).
     */
    private static void allow(Activity activity, Intent asked) {
        String[] permissions = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        System.out.println("Allow permissions: " + String.join(", ", permissions));
        Intent granted = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[permissions.length]);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, granted);
    }

    /**
     * Taps the view with the given id name, in the dialog shown or else in the activity, as a person would;
     * "id=text" types the text into that view instead.
     */
    private static void tap(Activity activity, String action) {
        if (action.startsWith("text:")) {
            touchText(activity, action.substring(5));
            return;
        }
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

    /** "text:LABEL" touches the shown view whose text is LABEL (in the dialog shown or else the activity), as a finger would. */
    private static void touchText(Activity activity, String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        // the frame a display would draw now: lists lay out the rows they were given
        int w = root.getWidth() > 0 ? root.getWidth() : 360, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        View view = findText(root, label, false);
        if (view == null) {
            view = findText(root, label, true);
        }
        System.out.println("Tap text " + label + (view == null ? ": not shown" : ""));
        if (view != null) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
            long t = android.os.SystemClock.uptimeMillis();
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** The first shown TextView whose text is label (or, with prefix, begins with it). */
    private static View findText(View view, String label, boolean prefix) {
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (view.isShown() && text != null && (prefix ? text.startsWith(label) : text.equals(label))) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), label, prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
