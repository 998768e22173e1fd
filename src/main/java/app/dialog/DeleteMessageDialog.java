/*
 * Confirmation dialog for deleting chat messages, using the same layout as the chat-history
 * dialog. initViews, run from onCreate, fills the content view with a fixed string resource and
 * wires OK and cancel to the listener, each dismissing only when a listener is set. setContent and
 * setOkButtonColor act on views bound there, so they only work after the first show has created
 * the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_core.R;

import org.jivesoftware.smack.util.StringUtils;

public class DeleteMessageDialog extends Dialog {

    public final Context context;
    public TextView contentView;
    public String text;
    public Button okButton;
    public Button cancelButton;

    public interface DialogListener {
        void cancel();
        void onConfirm();
    }

    private DialogListener listener;

    private void initViews() {
        // Overwrites the public text field on creation, so assigning it before show has no effect
        // on what is displayed.
        text = context.getResources().getString(R.string.others_20);
        final LinearLayout root = (LinearLayout) findViewById(R.id.root_view);
        contentView = (TextView) findViewById(R.id.tv_content);
        okButton = (Button) findViewById(R.id.btn_ok);

        if (!StringUtils.isEmpty(text)) {
            contentView.setText(text);
        }

        cancelButton = (Button) findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                    DeleteMessageDialog.this.dismiss();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                    DeleteMessageDialog.this.dismiss();
                }
            }
        });
    }


    public void setContent(String string) {
        // contentView is null before onCreate, so calling this earlier throws
        // NullPointerException.
        this.contentView.setText(string);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public DeleteMessageDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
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

    public void setOkButtonColor(String colorCode) {
        try {
            okButton.setText(context.getResources().getString(R.string.others_29));
            // Color.parseColor accepts forms such as #RRGGBB, e.g. #FF0000 for red; an unknown
            // string, or a null okButton before creation, is swallowed by the empty catch, leaving
            // the button partly or wholly unchanged.
            okButton.setTextColor(Color.parseColor(colorCode));
        } catch (Exception e) {

        }
    }


}
