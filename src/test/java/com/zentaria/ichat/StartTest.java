package com.zentaria.ichat;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zentaria.dallas_mo.message.service.OfflineDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppContexts;
import app.prefs.AppPrefs;

import static com.zentaria.testsupport.Screens.awaitNextActivity;
import static com.zentaria.testsupport.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Process start, launch and route, first-run consent: from the manifest's Application and launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** MainApplication.onCreate ran whole: configuration ready, language stored, both receivers registered. */
    @Test
    public void applicationStartConfiguresTheApp() {
        assertTrue(app instanceof MainApplication);
        assertSame(app, AppContexts.getAppContext());
        assertEquals(0, com.zentaria.dallas_core.util.storage.SPUtils.getInstance("setting").getInt("user_language"));
        boolean language = false;
        boolean network = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            language |= wrapper.getIntentFilter().hasAction("changeLanguage");
            network |= wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(language);
        assertTrue(network);
    }

    /** With no signed-in user the launcher goes to the login home after the splash. */
    @Test
    public void launcherWithoutUserOpensLoginHome() throws Exception {
        AppPrefs.setFirst(app, true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = awaitNextActivity(launcher);
        assertEquals(LoginHomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** With a signed-in user the launcher starts the offline-data service and goes to the main screen. */
    @Test
    public void launcherWithUserOpensMainAndStartsOfflineData() throws Exception {
        AppPrefs.setFirst(app, true);
        AppPrefs.setEmpNo("E1001");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(OfflineDataService.class.getName(), service.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), awaitNextActivity(launcher).getComponent().getClassName());
    }

    /** A link that opens the app without a share type, or without a TYPE at all, still goes on to the login home. */
    @Test
    public void launcherLinkWithoutShareTypeOpensLoginHome() throws Exception {
        AppPrefs.setFirst(app, true);
        for (String link : new String[]{"ichat://share?TYPE=Notes&TITLE=Plan", "ichat://open"}) {
            Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link));
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, view).setup().get();
            assertEquals(link, LoginHomeActivity.class.getName(), awaitNextActivity(launcher).getComponent().getClassName());
        }
    }

    /** The consent dialog shows on the first start; agreeing is remembered and the launcher goes on. */
    @Test
    public void firstStartAsksForConsentOnce() throws Exception {
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        press(dialog.findViewById(R.id.btn_Agree));
        assertFalse(dialog.isShowing());
        assertTrue(AppPrefs.isFirst(app));
        assertEquals(LoginHomeActivity.class.getName(), awaitNextActivity(first).getComponent().getClassName());

        ShadowDialog.reset();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
