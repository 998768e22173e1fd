package dialog.w1;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_core.R;

/**
 * This dialog cannot be cancelled. The message is applied once, in onCreate, so changing the field
 * later is not shown unless bindViews runs again.
 */
public class LoadingDialog extends Dialog {

    public String message; // message to display in dialog
    public TextView messageView; // text view to display message

    // constructor storing context & message
    public LoadingDialog(Context context, String msg) {
        super(context, R.style.LoadingDialogTheme); // dialog theme
        this.message = msg;
    }

    // binds views to variables
    public final void bindViews() {
        LinearLayout mainLayout = findViewById(R.id.root_view);
        messageView = findViewById(R.id.tv_content);
        messageView.setText(message);
    }

    // initializes dialog UI
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCancelable(false); // prevents dismissing by back button
        // This must follow setContentView; before that, findViewById finds nothing and setText
        // would throw.
        bindViews();
    }

    // shows the dialog
    @Override
    public void show() {
        super.show();
    }
}
