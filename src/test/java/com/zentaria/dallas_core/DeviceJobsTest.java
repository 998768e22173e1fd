package com.zentaria.dallas_core;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.vivo.push.PushClient;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.MessageBottomFragment;
import com.zentaria.ichat.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.prefs.AppPrefs;
import backend.BackEnd;
import push.PushManager;
import push.PushPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device and system jobs (issue 12): language, vendor push, network change, crash reports, photos, native helpers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackEnd() {
        BackEnd.start();
    }

    @Before
    public void setUp() {
        BackEnd.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPrefs.setFirst(application, true);
        AppPrefs.setEmpNo("E1001");
        // a new process: no chat database of an earlier test's application is cached
        com.zentaria.dallas_core.database.msgdatabase.DBHelper.getInstance().changeUser();
        app.chat.service.DatabaseRegistry.instances.clear();
    }

    /** J4: the stored language and the "changeLanguage" broadcast switch the application's strings; screens opened then show it. */
    @Test
    public void changeLanguageSwitchesTheScreens() {
        assertEquals("Chats", tabTitle(0));

        AppPrefs.setLanguageType("TraditionalChinese");
        application.sendBroadcast(new Intent("changeLanguage"));
        idle();
        assertEquals("通訊錄", application.getString(R.string.contacts_contacts));
        assertEquals("聊天", tabTitle(0));
        assertEquals("我的", tabTitle(2));

        AppPrefs.setLanguageType("Vietnam");
        application.sendBroadcast(new Intent("changeLanguage"));
        idle();
        assertEquals("Danh bạ", tabTitle(1));

        AppPrefs.setLanguageType("FollowSystem");
        application.sendBroadcast(new Intent("changeLanguage"));
        idle();
        assertEquals("Me", tabTitle(2));
    }

    /** J2: on a vivo phone the push token reaches the main screen, which registers it with the server. */
    @Test
    public void vendorPushTokenIsSentToTheServer() {
        ShadowBuild.setManufacturer("vivo");
        PushManager.registerPush(application);
        Robolectric.buildActivity(MainActivity.class).setup();
        String token = PushPrefs.getRegId(application);
        assertFalse(token.isEmpty());
        assertEquals("VIVO", PushPrefs.getMfrs(application));
        await(() -> BackEnd.store().pushTokens.containsKey("E1001"));
        JSONObject sent = BackEnd.store().pushTokens.get("E1001");
        assertEquals(token, sent.getString("Uuid"));
        assertEquals("VIVO", sent.getString("CompanyName"));
    }

    /** J3: a pass-through message of the vendor push channel reaches the project's receiver. */
    @Test
    public void vendorPushMessageReachesTheReceiver() {
        ShadowLog.clear();
        application.sendBroadcast(new Intent(PushClient.ACTION_RECEIVE).setPackage(application.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_MESSAGE, "{\"title\":\"hello\"}"));
        idle();
        boolean seen = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushMessageReceiver")) {
            seen |= item.msg.contains("{\"title\":\"hello\"}");
        }
        assertTrue(seen);
    }

    /** J5: a connectivity broadcast posts the connected network on EventBus; none when nothing is connected. */
    @Test
    public void connectivityChangeIsPosted() {
        NetworkEvents events = new NetworkEvents();
        EventBus.getDefault().register(events);
        try {
            application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            assertEquals(1, events.infos.size());
            assertTrue(events.infos.get(0).isConnected());

            events.infos.clear();
            shadowOf((ConnectivityManager) application.getSystemService(ConnectivityManager.class)).clearAllNetworks();
            application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            assertTrue(events.infos.isEmpty());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /** J6: an exception report reaches the server; without a user the batch report sends nothing and texts wait in the cache, which a handled batch clears. */
    @Test
    public void exceptionReportsReachTheServer() {
        app.crash2.ExceptionReporter.report("4", "接口调用异常", "in:x,out:y");
        await(() -> !BackEnd.store().logsOf("Exception-addXxtExceptionInfo").isEmpty());
        JSONObject params = BackEnd.store().logsOf("Exception-addXxtExceptionInfo").get(0).getJSONObject("Params");
        assertEquals("E1001", params.getString("EmpNo"));
        assertEquals("接口调用异常", params.getString("ExceptionModule"));
        assertEquals("in:x,out:y", params.getString("ExceptionDesc"));

        AppPrefs.setEmpNo("");
        app.common2.ExceptionReporter.reportException("crash two", true);
        app.common2.ExceptionReporter.cacheException("crash two");
        await(() -> !AppPrefs.getExceptionInfos(application).isEmpty());
        assertEquals("crash two", AppPrefs.getExceptionInfos(application));
        app.common2.ExceptionReporter.cacheException("crash three");
        await(() -> "crash two;crash three".equals(AppPrefs.getExceptionInfos(application)));
        assertTrue(BackEnd.store().logsOf("框架-Exception-addXxtExceptionBatch").isEmpty());

        AppPrefs.setEmpNo("E1001");
        app.common2.ExceptionReporter.reportException("crash two;crash three", true);
        await(() -> AppPrefs.getExceptionInfos(application).isEmpty());
        assertEquals("crash two;crash three", BackEnd.store().logsOf("框架-Exception-addXxtExceptionBatch").get(0).getJSONObject("Params").getString("ExceptionInfos"));
    }

    /** J40: the debug browser lists the user's chat database and shows its messages. */
    @Test
    public void debugBrowserShowsChatDatabaseMessages() {
        com.zentaria.dallas_core.bean.msgbean.ChatMessage message = new com.zentaria.dallas_core.bean.msgbean.ChatMessage();
        message.setContent("hello database");
        message.setDatetime("2026-12-17 03:00:00");
        com.zentaria.dallas_core.database.msgdatabase.DBHelper.getInstance().getSQLiteDB().save(message);

        com.zentaria.ichat.AtyDBlist dbList = Robolectric.buildActivity(com.zentaria.ichat.AtyDBlist.class).setup().get();
        android.widget.ListView names = dbList.findViewById(com.zentaria.ichat.R.id.lv_db_list);
        int position = -1;
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            if ("ichatmsg02E1001.db".equals(names.getAdapter().getItem(i))) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        shadowOf(names).performItemClick(position);
        Intent next = shadowOf(dbList).getNextStartedActivity();
        assertEquals("ichatmsg02E1001.db", next.getStringExtra("DBNAME"));

        com.zentaria.ichat.AtyMsglist msgList = Robolectric.buildActivity(com.zentaria.ichat.AtyMsglist.class, next).setup().get();
        android.widget.ListView messages = msgList.findViewById(com.zentaria.ichat.R.id.lv_db_list);
        assertEquals(1, messages.getAdapter().getCount());
        android.view.View row = messages.getAdapter().getView(0, null, messages);
        assertEquals("hello database", ((TextView) row.findViewById(com.zentaria.ichat.R.id.tv_item_key)).getText().toString());
        assertEquals("2026-12-17 03:00:00", ((TextView) row.findViewById(com.zentaria.ichat.R.id.tv_item_value)).getText().toString());
    }

    /** J45: the TOTP code of RFC 6238's test secret at its test times (6 digits, 30 s step). */
    @Test
    public void totpCodeFollowsRfc6238() {
        String secret = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
        assertEquals("287082", otp.v1.TotpGenerator.generateTotp(secret, 59_000L, 30, 6));
        assertEquals("081804", otp.v1.TotpGenerator.generateTotp(secret, 1_111_111_109_000L, 30, 6));
        assertEquals("005924", otp.v1.TotpGenerator.generateTotp(secret.toLowerCase() + "====", 1_234_567_890_000L, 30, 6));
    }

    /** F9: on the car details screen the camera app's picture comes back through ON_CROP and fills the first slot; a cancelled shot leaves it empty. */
    @Test
    public void takenPhotoIsDeliveredToTheAskingScreen() throws Exception {
        Robolectric.setupContentProvider(host.media.MediaStoreProvider.class, "media");
        shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        MessageBottomFragment bottom = (MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0);
        bottom.start((me.yokeyword.fragmentation.ISupportFragment) androidx.fragment.app.Fragment.instantiate(main, "com.zentaria.dallas_mo.parkingprocess.CarDetalsFrg"));
        idle();

        main.findViewById(R.id.iv_car1_add_pic_left).performClick();
        idle();
        Intent cancelled = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, cancelled.getAction());
        shadowOf(main).receiveResult(cancelled, android.app.Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.rl_add_car_left_1).getVisibility());

        main.findViewById(R.id.iv_car1_add_pic_left).performClick();
        idle();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // the camera app writes its picture to the Uri it is given, then answers OK
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.RED);
        android.os.ParcelFileDescriptor descriptor = application.getContentResolver().openFileDescriptor(output, "w");
        try (java.io.OutputStream out = new java.io.FileOutputStream(descriptor.getFileDescriptor())) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        idle();
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.iv_delete_car1_left).getVisibility());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.rl_add_car_left_1).getVisibility());
        String path = app.util.file.FileUtils2.getPathFromUri(application, output);
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(path).getWidth());
    }

    /** F11: the restart service opens the package's launcher after the asked delay, then stops. */
    @Test
    public void restartServiceRelaunchesTheAppAfterTheDelay() {
        Intent restart = new Intent(application, com.zentaria.dallas_core.util.killSelfService.class)
                .putExtra("Delayed", 2000L).putExtra("PackageName", application.getPackageName());
        org.robolectric.android.controller.ServiceController<com.zentaria.dallas_core.util.killSelfService> service =
                Robolectric.buildService(com.zentaria.dallas_core.util.killSelfService.class, restart).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertEquals(null, shadowOf(application).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        Intent launch = shadowOf(application).getNextStartedActivity();
        assertEquals(com.zentaria.ichat.LauncherActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** J47: the home settings give the group-creation flag (1 owned room of 5: may create); a refused reply leaves it unchanged. */
    @Test
    public void homeSettingsSetTheGroupCreationFlag() {
        AppPrefs.setIsCreate("");
        app.crash2.HomeSettingLoader.loadHomeSetting();
        await(() -> "1".equals(AppPrefs.getIsCreate()));

        AppPrefs.setEmpNo("E1004");
        AppPrefs.setIsCreate("0");
        app.crash2.HomeSettingLoader.loadHomeSetting();
        await(() -> {
            for (JSONObject request : BackEnd.store().requestsOf("框架-Better-getHomeSetting")) {
                if ("E1004".equals(request.getJSONObject("Params").getString("EmpNo"))) {
                    return true;
                }
            }
            return false;
        });
        long until = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > until);
        assertEquals("0", AppPrefs.getIsCreate());
    }

    public static class NetworkEvents {
        final List<NetworkInfo> infos = new ArrayList<>();

        @Subscribe
        public void onNetwork(NetworkInfo info) {
            infos.add(info);
        }
    }

    private String tabTitle(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        MessageBottomFragment bottom = (MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0);
        TextView title = bottom.getBottomBar().getChildAt(index).findViewById(com.zentaria.dallas_core.R.id.tv_bottom_item);
        assertNotNull(title);
        return title.getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
