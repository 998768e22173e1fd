package com.zentaria.dallas_core.util.dialog;

import android.content.Context;

/**
 * The "too late to recall" notice under the name ChatAdapterTest uses; see {@link MsgBackDialog}.
 */
public class MessageDialog extends MsgBackDialog {

    public interface DialogCallback {
        void onConfirm();
    }

    public MessageDialog(Context context) {
        super(context);
    }

    public void setCallback(final DialogCallback callback) {
        setMsgBackListener(new MsgBackListener() {
            @Override
            public void ok() {
                callback.onConfirm();
            }
        });
    }
}
