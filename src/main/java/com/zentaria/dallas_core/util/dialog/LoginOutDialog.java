package com.zentaria.dallas_core.util.dialog;

import android.content.Context;

import app.dialog.LogoutDialog;

/**
 * "Your account was signed in elsewhere at (now)" notice; see {@link LogoutDialog}.
 */
public class LoginOutDialog extends LogoutDialog {

    public LoginOutDialog(Context context) {
        super(context, null);
    }
}
