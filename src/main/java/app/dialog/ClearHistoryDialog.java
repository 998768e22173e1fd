/*
 * Confirmation dialog for clearing chat history. Its views are bound in initViews, which onCreate
 * runs after setContentView, showing the text from setMessage or a default string resource; OK and
 * cancel report to the listener and then dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_core.R;

import org.jivesoftware.smack.util.StringUtils;

public class ClearHistoryDialog extends Dialog {

    public final Context context;
    public TextView messageView;
    public String message;
    public Button okButton;
    public Button cancelButton;

    public interface ClearHistoryListener {
        void cancel();
        void onConfirm();
    }

    private ClearHistoryListener listener;

    private void initViews() {
        // Read only here, when the dialog is first created, so setMessage must be called before
        // the first show; later calls never reach the view.
        if (StringUtils.isNullOrEmpty(message)) {
            message = context.getResources().getString(R.string.other_clear_chat_history_sure);
        }

        final LinearLayout root = (LinearLayout) findViewById(R.id.root_view);
        messageView = (TextView) findViewById(R.id.tv_content);
        okButton = (Button) findViewById(R.id.btn_ok);

        if (!StringUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        cancelButton = (Button) findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal sits inside the null check, so with no listener set neither button
                // closes the dialog, and setCancelable(false) also blocks the back key.
                if (listener != null) {
                    listener.cancel();
                    ClearHistoryDialog.this.dismiss();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                    ClearHistoryDialog.this.dismiss();
                }
            }
        });
    }

    public ClearHistoryDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    public void setListener(ClearHistoryListener listener) {
        this.listener = listener;
    }

    public void setMessage(String text) {
        this.message = text;
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.delete_chat_msg_dialog);
        this.setCancelable(false);
        initViews();
    }

    public void show() {
        super.show();
    }


}
