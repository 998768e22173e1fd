package app.login;

import android.app.Activity;

/**
 * Implemented by the activity that hosts the app screens: it hears the outcome of sign-in and
 * sign-out. MessageFragment hands it to LogoutHelper; UpdateDialog calls exitApp() when a forced
 * update is refused.
 */
public interface LoginCallback {
    void onLoginSuccess();

    void onCancel();

    void onLoginFailed(String msg);

    void onLogout();

    /**
     * reLogin is true when the user chose to sign in again, msg is the server's reason (may be empty).
     */
    void onLogoutResult(boolean reLogin, String msg);

    /** Closes every activity of the app. */
    default void exitApp() {
        if (this instanceof Activity) {
            ((Activity) this).finishAffinity();
        }
    }
}
