package com.zentaria.dallas_core.util;

import java.util.Locale;

import app.common2.LocaleWrapper;
import app.core.AppContexts;

/**
 * The Locale of a "user_language" setting value (see {@link LocaleWrapper}); the device locale
 * when it names none.
 */
public class LocaleUtil {

    public static Locale getLocale(String language) {
        int index;
        try {
            index = Integer.parseInt(language);
        } catch (NumberFormatException e) {
            index = 0;
        }
        Locale locale = LocaleWrapper.getLocale(AppContexts.getAppContext(), index);
        return locale == null ? Locale.getDefault() : locale;
    }
}
