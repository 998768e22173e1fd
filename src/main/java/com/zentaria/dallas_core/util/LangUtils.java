package com.zentaria.dallas_core.util;

import android.content.Context;

import app.common2.LocaleWrapper;

/**
 * The UI language applied to a context; see {@link LocaleWrapper}.
 */
public class LangUtils {

    public static Context getAttachBaseContext(Context context, int language) {
        return LocaleWrapper.wrap(context, language);
    }
}
