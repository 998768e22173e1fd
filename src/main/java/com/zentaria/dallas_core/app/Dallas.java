package com.zentaria.dallas_core.app;

import android.content.Context;

import app.core.AppConfigurator;
import app.core.AppContexts;

/**
 * Static facade of the app configuration: {@code Dallas.init(ctx).withApiHost(url).configure()}.
 * The configuration itself is app.core.AppConfigurator / AppContexts.
 */
public final class Dallas {

    public static AppConfigurator init(Context context) {
        return AppContexts.configure(context);
    }

    public static <T> T getConfiguration(Object key) {
        return AppContexts.getConfig(key);
    }

    public static Context getApplicationContext() {
        return AppContexts.getAppContext();
    }
}
