package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the whole text of a message, with an OK button.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context, String content) {
        super(context);
        setMessage(content);
        setCanceledOnTouchOutside(true);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
}
