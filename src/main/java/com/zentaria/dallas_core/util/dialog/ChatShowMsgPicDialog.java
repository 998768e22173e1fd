package com.zentaria.dallas_core.util.dialog;

import android.content.Context;

import app.dialog.ImageDialog;

/**
 * Shows the picture of a quoted message; see {@link ImageDialog}.
 */
public class ChatShowMsgPicDialog extends ImageDialog {

    public ChatShowMsgPicDialog(Context context, String imageUrl) {
        super(context, imageUrl);
    }
}
