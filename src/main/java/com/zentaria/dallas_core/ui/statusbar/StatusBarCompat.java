package com.zentaria.dallas_core.ui.statusbar;

import android.app.Activity;
import android.view.View;

/**
 * Status bar helpers of the screens that switch to a light status bar while shown.
 */
public class StatusBarCompat {

    /** Back to light icons on the status bar (undoes a light status bar). */
    public static void cancelLightStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
