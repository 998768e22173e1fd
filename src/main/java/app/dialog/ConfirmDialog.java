package app.dialog;

import android.content.Context;
import android.os.Bundle;

import com.zentaria.dallas_core.R;

/**
 * Confirm / cancel dialog (the DeleteMessageDialog with its listener under this name), asking whether to remove
 * the ticked members.
 */
public class ConfirmDialog extends DeleteMessageDialog {

    public interface ConfirmDialogListener extends DialogListener {
    }

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(context.getResources().getString(R.string.multi_delete_muc_tips));
    }
}
