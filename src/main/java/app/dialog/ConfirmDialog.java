package app.dialog;

import android.content.Context;

/**
 * Confirm / cancel dialog (the DeleteMessageDialog with its listener under this name).
 */
public class ConfirmDialog extends DeleteMessageDialog {

    public interface ConfirmDialogListener extends DialogListener {
    }

    public ConfirmDialog(Context context) {
        super(context);
    }
}
