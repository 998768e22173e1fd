/*
 * Callback pair that LoginGuard invokes, one method for each login state.
 */
package app.core;

public interface LoginCallback {
        void onLoggedIn();
        void onLoggedOut();
    }
