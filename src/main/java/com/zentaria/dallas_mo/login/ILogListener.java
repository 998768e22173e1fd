/*
 * Callback set for login and logout outcomes, as driven by LogHandler.
 */
package com.zentaria.dallas_mo.login;

public interface ILogListener {
    void onLoginSuccess();

    void onLogoutSuccess(boolean isLogin);

    void onLoginError(String msg);
}
