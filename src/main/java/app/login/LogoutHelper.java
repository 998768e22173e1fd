package app.login;

import app.prefs.AppPrefs;

/**
 * Signs the user out locally: the stored preferences are cleared except the chosen language, then
 * the host hears the result.
 */
public final class LogoutHelper {

    private LogoutHelper() {
    }

    public static void logout(LoginCallback host, boolean reLogin, String msg) {
        String languageType = AppPrefs.getLanguageType();
        AppPrefs.clearAll();
        AppPrefs.setLanguageType(languageType);
        if (host != null) {
            host.onLogoutResult(reLogin, msg);
        }
    }
}
