package app.platform.core.common2;

import app.common2.AppContextUtils;

/**
 * MD5 hex of a text under the name one caller uses; see {@link AppContextUtils#md5}.
 */
public class ContextUtils {

    public static String md5(String text) throws Exception {
        return AppContextUtils.md5(text);
    }
}
