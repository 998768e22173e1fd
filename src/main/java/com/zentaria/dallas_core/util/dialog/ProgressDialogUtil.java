/*
 * Keeps at most one progress dialog in a static field: showDialog first closes any previous one,
 * and hideDialog dismisses and forgets it.
 */
package com.zentaria.dallas_core.util.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared progress dialog ("Login ...", "scanning ...").
 */
public class ProgressDialogUtil {

    private static ProgressDialog progressDialog;

    public static void showDialog(Context context, String message) {
        // Closing the old dialog first stops a second call from leaving an earlier dialog on
        // screen with no reference left to dismiss it.
        hideDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Not cancelable, so only hideDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
