/*
 * Shows a non-cancelable dialog for entering a group name. The mode decides the close icon and
 * prompt text: "0" picks one pair, and any other value picks the other. Views are looked up and
 * wired in onCreate, and every button checks the listener only when clicked, so setListener can be
 * called before or after show. The buttons close the dialog only when a listener is set.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

import app.toast.ToastUtils;

import org.jivesoftware.smack.util.StringUtils;

public class GroupAddDialog extends Dialog {
    private final Context context;
    private EditText nameInput;
    private Button confirmButton;
    private String mode = "0";
    private Button cancelButton;
    private ImageView closeButton;

    private TextView contentText;

    private GroupAddListener listener;

    /**
     * Only mode is kept; it is compared with "0" once the views are created.
     */
    public GroupAddDialog(Context context, String name, String mode) {
        super(context, R.style.dialog);
        this.context = context;
        this.mode = mode;
    }


    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.img_cancel);
        nameInput = (EditText) findViewById(R.id.edt_new_group_name);
        confirmButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        contentText = (TextView) findViewById(R.id.tv_content);

        if (TextUtils.equals(mode, "0")) {
            closeButton.setBackgroundResource(R.mipmap.group_close);
            contentText.setText(context.getResources().getString(R.string.group_setting_05));
        } else {
            closeButton.setBackgroundResource(R.mipmap.group_back);
            contentText.setText(context.getResources().getString(R.string.group_setting_15));
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, both close and cancel do nothing. Because back and outside
                // touches are disabled, the dialog then stays open.
                if (listener != null) {
                    listener.cancel();
                    GroupAddDialog.this.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                    GroupAddDialog.this.dismiss();
                }
            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whitespace-only input counts as empty after trimming. The toast shows only when
                // the raw text is empty, so "   " is rejected without a message.
                if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    if (StringUtils.isEmpty(GroupAddDialog.this.nameInput.getText().toString())) {
                        ToastUtils.showShort(context, "输入内容不能为空！");
                    }
                } else {
                    if (listener != null) {
                        // Passes the untrimmed text, so surrounding spaces reach the listener.
                        listener.onConfirm(nameInput.getText().toString());
                        GroupAddDialog.this.dismiss();
                    }
                }
            }
        });
    }

    public void setListener(GroupAddListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_add_dialog);
        // Set after the content view is applied; from then on only the buttons can close the
        // dialog.
        setCancelable(false);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    public interface GroupAddListener {
        void onConfirm(String name);

        void cancel();
    }
}
