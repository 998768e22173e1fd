/*
 * Adapts the parent dialog's two-way DialogListener to a single ok() callback: confirming calls
 * ok(), cancelling does nothing.
 */
package com.zentaria.dallas_core.util.dialog;

import android.content.Context;

import app.dialog.DeleteMessageDialog;

/**
 * "Clear the chat history?" confirmation; the dialog itself is {@link DeleteMessageDialog}.
 */
public class DeleteChatMsgDialog extends DeleteMessageDialog {

    public interface DeleteChatMsgListener {
        void ok();
    }

    public DeleteChatMsgDialog(Context context) {
        super(context);
    }

    /**
     * A null listener is not rejected here; it throws only when the user confirms.
     */
    public void setDeleteChatMsgListener(final DeleteChatMsgListener listener) {
        setListener(new DialogListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void onConfirm() {
                listener.ok();
            }
        });
    }
}
