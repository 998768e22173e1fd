package com.zentaria.dallas_core.util.dialog;

import android.content.Context;
import android.os.Bundle;

import app.dialog.DeleteMessageDialog;

/**
 * Shown when a message older than two minutes is to be recalled: it can no longer be recalled.
 */
public class MsgBackDialog extends DeleteMessageDialog {

    public interface MsgBackListener {
        void ok();
    }

    public MsgBackDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent("发送时间超过2分钟的消息，不能被撤回");
    }

    public void setMsgBackListener(final MsgBackListener listener) {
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
