package com.zentaria.dallas_core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.common2.LocaleWrapper;

/**
 * The UI language applied to a context; see {@link LocaleWrapper}.
 */
public class LangUtils {

    /** Applies the language to the context's own resources too (the app after "changeLanguage"), and returns the wrapped context. */
    public static Context getAttachBaseContext(Context context, int language) {
        Locale locale = LocaleWrapper.getLocale(context, language);
        if (locale == null) {
            locale = LocaleWrapper.SYSTEM_LOCALE;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return LocaleWrapper.wrap(context, language);
    }
}
