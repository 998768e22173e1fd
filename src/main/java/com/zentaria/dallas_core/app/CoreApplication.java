/*
 * Application subclass that publishes itself and its application context through static fields
 * during onCreate, and lazily caches an IMEI string read from AppPrefs; both statics stay null
 * until onCreate has run.
 */
package com.zentaria.dallas_core.app;

import android.content.Context;
import android.text.TextUtils;

import com.zentaria.mfrspush.MfrsPushApplication;

import app.prefs.AppPrefs;

public class CoreApplication extends MfrsPushApplication {

    public static Context appContext;
    public static CoreApplication instance;

    public static synchronized CoreApplication getInstance() {
        if (instance == null) {
            instance = new CoreApplication();
        }
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    public String imei = "";

    // Lazily loads the stored IMEI on first access
    public String getImei() {
        // The stored value is re-read while the cache is null or empty, so an empty result is
        // fetched again on every call; the read uses appContext and so needs onCreate to have run
        // first.
        if (TextUtils.isEmpty(imei)) {
            imei = AppPrefs.getPermissionState(appContext, "IMEI");
        }
        return imei;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
    }
}
