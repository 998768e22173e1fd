/*
 * Application subclass whose startup adds nothing beyond the base onCreate.
 */
package com.zentaria.dallas_core;

import android.app.Application;

public class CoreApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationContext();
    }
}
