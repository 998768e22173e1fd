/*
 * Static facade over AppConfigurator: configure(context) stores the application context and
 * returns the configurator for chaining. getAppContext reads the context back through getConfig,
 * so it throws until configure() has run.
 */
package app.core;

import android.content.Context;

import com.zentaria.dallas_core.app.ConfigKeys;

public final class AppContexts {
    public static AppConfigurator configure(Context context) {
        AppConfigurator.getInstance().getConfigs()
                .put(ConfigKeys.APPLICATION_CONTEXT, context.getApplicationContext());

        return AppConfigurator.getInstance();
    }

    public static AppConfigurator getInstance() {
        return AppConfigurator.getInstance();
    }

    public static Context getAppContext() {
        return getConfig(ConfigKeys.APPLICATION_CONTEXT);

    }


    public static <T> T getConfig(Object key) {
        return getInstance().getConfig(key);
    }
}
