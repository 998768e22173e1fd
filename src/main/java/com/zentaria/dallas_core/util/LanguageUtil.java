package com.zentaria.dallas_core.util;

import android.app.Activity;

import java.util.List;

/**
 * Language and screen helpers under the names the message screens use; see {@link AppUtil}.
 */
public class LanguageUtil extends AppUtil {

    /** [width, height] in pixels, as recorded at start. */
    public static List<Integer> getScreenSize() {
        return getScreenSizes();
    }

    public static int screenWidth(Activity activity) {
        return getScreenWidth(activity);
    }
}
