/*
 * Application subclass that sets up the push service in two steps: configuration in
 * attachBaseContext with the base context, then registration in onCreate with the application
 * itself.
 */
package com.zentaria.mfrspush;

import android.app.Application;
import android.content.Context;

import push.PushManager;

public class MfrsPushApplication extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so this configuration is in place before
        // registerPush is called.
        PushManager.initHuaweiConfig(base);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        PushManager.registerPush(this);
    }
}
