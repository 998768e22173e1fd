package app.ui.dialog;

import android.content.Context;

/**
 * One-time tip dialog with an OK button (TipDialog2 given its listener at construction).
 */
public class TipDialog extends TipDialog2 {

    /** OK was pressed. */
    public interface TipListener extends OnCancelListener {
    }

    public TipDialog(Context context, TipListener listener) {
        super(context);
        setListener(listener);
    }
}
