package com.zentaria.ichat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.prefs.AppPrefs;
import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 sign in with account and password, J22 log out, from the launcher with no signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackEnd() {
        BackEnd.start();
    }

    @Before
    public void setUp() {
        BackEnd.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPrefs.setFirst(app, true);
    }

    @Test
    public void signInWithRightPassword() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent home = StartTest.awaitNextActivity(launcher);
        LoginHomeActivity loginHome = Robolectric.buildActivity(LoginHomeActivity.class, home).setup().get();
        idle();
        loginHome.findViewById(R.id.btn_login).performClick();
        Intent loginIntent = shadowOf(loginHome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("e1001");
        ((EditText) login.findViewById(R.id.et_password)).setText("Passw0rd1");
        login.findViewById(R.id.bt_login).performClick();
        Intent main = awaitNextActivity(login);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("E1001", AppPrefs.getEmpNo());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        idle();
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started; toast " + ShadowToast.getTextOfLatestToast());
    }
}
