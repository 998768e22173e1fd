/*
 * Calls onLoggedOut when the stored employee number is empty, and onLoggedIn otherwise.
 */
package app.core;

import app.prefs.AppPrefs;

public class LoginGuard {

    public static void guard(LoginCallback callback) {
        if (AppPrefs.getEmpNo().isEmpty()) {
            callback.onLoggedOut();
        } else {
            callback.onLoggedIn();
        }

    }


}
