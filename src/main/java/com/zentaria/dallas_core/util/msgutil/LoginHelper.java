package com.zentaria.dallas_core.util.msgutil;

import com.zentaria.dallas_core.bean.msgbean.User;

import app.util2.PreKeyUserStore;

/**
 * Keeps the logged-in chat user (user name = lower-cased EmpNo, nickname) for the chat code.
 */
public class LoginHelper {

    public static void saveUser(User user) {
        PreKeyUserStore.setPreKeyUser(user);
    }
}
