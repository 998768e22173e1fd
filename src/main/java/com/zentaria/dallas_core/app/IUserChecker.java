/*
 * Callback with one method for signed-in and one for signed-out.
 */
package com.zentaria.dallas_core.app;

public interface IUserChecker {

    /**
     * 已登录
     */
    void onSignIn();

    /**
     * 未登录
     */
    void onNotSignIn();
}
