package com.zentaria.dallas_core;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.zentaria.dallas_core.fragments.PermissionCheckFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.RestClientBuilder;
import com.zentaria.dallas_core.util.callback.CallbackManager;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.util.callback.IGlobalCallback;
import com.zentaria.dallas_mo.message.MessageBottomFragment;
import com.zentaria.ichat.MainActivity;
import com.zentaria.testsupport.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import app.core.StatusHolder;
import app.prefs.AppPrefs;
import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runtime permission checks (activity and fragment), the session store (online-time log) on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BackEnd.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPrefs.setEmpNo("E1001");
        StatusHolder.getInstance().setStatus(2);
    }

    /** No reply of a test may reach the next one. */
    @After
    public void tearDown() {
        Screens.awaitReplies();
    }

    /** MainActivity asks for storage; a refusal shows its toast and still reaches the CHECK_STORAGE callback (the update check). */
    @Test
    public void storageRefusalReachesTheCallback() throws Exception {
        int checks = BackEnd.store().requestsOf("AppVersion-GetVersionInfo3").size(); // the store outlives the tests of this class
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("永久拒绝获取文件存储权限", ShadowToast.getTextOfLatestToast());
        Screens.await(() -> BackEnd.store().requestsOf("AppVersion-GetVersionInfo3").size() > checks);
    }

    /** A screen fragment's microphone check hands a refusal, then a grant, to the RECORD_AUDIO callback. */
    @Test
    public void fragmentMicrophoneGrantAndRefusalReachTheCallback() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        PermissionCheckFragment root = (PermissionCheckFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MessageBottomFragment.class.getName());
        final List<Object> results = new ArrayList<>();
        CallbackManager.getInstance().addCallback(CallbackType.RECORD_AUDIO, new IGlobalCallback<Object>() {
            @Override
            public void executeCallback(Object args) {
                results.add(args);
            }
        });
        // refused: the request goes to the system, the user says no
        root.getRecordAudioCheck();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Screens.idle(3);
        assertEquals("获取麦克风权限已被永久拒绝", ShadowToast.getTextOfLatestToast());
        // granted (in the system settings): the next check goes straight on
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        root.getRecordAudioCheck();
        assertEquals(2, results.size());
        assertEquals(CallbackType.STATE_REFUSE, results.get(0));
        assertEquals(CallbackType.STATE_ALLOW, results.get(1));
    }

    /** A session that ended before today is logged once at the next start (TimeRecords-InsertTimeLog) and the counters restart. */
    @Test
    public void earlierDaySessionIsLoggedAndCountersRestart() throws Exception {
        long day = 86400000L, now = System.currentTimeMillis();
        AppPrefs.setAppOnlineTimeIn(now - 2 * day);
        AppPrefs.setAppOnlineTimeOut(now - 2 * day + 600000L);
        AppPrefs.setAppOnlineTimeCount(30);
        AppPrefs.setAppLoginCount(3);
        com.zentaria.dallas_core.util.storage.DallasPreference.setAppReceptionTime("2026/01/01 10:00:00S,2026/01/01 10:10:00E");
        int logs = BackEnd.store().requestsOf("框架-TimeRecords-InsertTimeLog").size(); // the store outlives the tests of this class
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Screens.await(() -> BackEnd.store().requestsOf("框架-TimeRecords-InsertTimeLog").size() > logs);
        String body = BackEnd.store().requestsOf("框架-TimeRecords-InsertTimeLog").get(logs).getJSONObject("Params").getString("LogBody");
        assertTrue(body, body.startsWith("1,") && body.endsWith(",630,3|2,2026/01/01 10:00:00S,2026/01/01 10:10:00E"));
        assertEquals(1, AppPrefs.getAppLoginCount());
        assertEquals(0, AppPrefs.getAppOnlineTimeCount());

        // a second start on the same day only adds to the counters
        AppPrefs.setAppOnlineTimeOut(System.currentTimeMillis());
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        assertEquals(2, AppPrefs.getAppLoginCount());
        assertEquals(logs + 1, BackEnd.store().requestsOf("框架-TimeRecords-InsertTimeLog").size());
    }

    /** Two requests built at once (a chat screen builds one on its io thread while the main thread builds another) each reach the server with their own parameters. */
    @Test
    public void requestsBuiltAtOnceKeepTheirOwnParameters() {
        String applies = "聊天业务-AppMessegeAddressBook-GetFriendApplyNum", settings = "框架-Better-getHomeSetting";
        WeakHashMap<String, Object> first = new WeakHashMap<>();
        first.put("Func", applies);
        first.put("EmpNo", "E1001");
        WeakHashMap<String, Object> second = new WeakHashMap<>();
        second.put("Func", settings);
        int appliesBefore = BackEnd.store().requestsOf(applies).size(), settingsBefore = BackEnd.store().requestsOf(settings).size();
        RestClientBuilder pending = RestClient.builder().params(first);
        RestClient.builder().params(second).build().post();
        pending.build().post();
        Screens.await(() -> BackEnd.store().requestsOf(applies).size() > appliesBefore && BackEnd.store().requestsOf(settings).size() > settingsBefore);
        assertFalse(BackEnd.store().requestsOf(settings).get(settingsBefore).getJSONObject("Params").containsKey("EmpNo"));
    }
}
