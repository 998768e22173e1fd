/*
 * Reads the stored employee number and calls the checker's sign-in callback when it is non-empty,
 * otherwise its not-signed-in callback.
 */
package com.zentaria.dallas_core.app;

import com.zentaria.dallas_core.util.storage.DallasPreference;

public class AccountManager {

    /**
     * 判断用户是否登录
     */
    public static void checkAccount(IUserChecker checkerLis) {
        final String key = DallasPreference.getEmpNo();
        if (!key.isEmpty()) {
            checkerLis.onSignIn();

        } else {
            checkerLis.onNotSignIn();
        }
    }
}
