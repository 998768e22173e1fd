package com.zentaria.dallas_core.util;

import android.app.Application;

/**
 * Starts the blankj utilcode helpers (SPUtils and others) with the application.
 */
public final class Utils {

    private Utils() {
    }

    public static void init(Application app) {
        com.blankj.utilcode.util.Utils.init(app);
    }
}
