/*
 * Shows a non-cancelable dialog prefilled with a group name so the user can confirm or edit it.
 * The caller constructs it with a name, sets a listener, then shows it. onCreate loads the layout
 * and calls initViews, which binds the views and wires the close, cancel and OK clicks. OK fires
 * the listener's onConfirm, which takes no arguments, and only when the name field is non-empty,
 * so a caller that needs the entered name reads nameText itself.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

public class GroupNameDialog extends Dialog {
    /**
     * 共有属性
     */
    public Context context;

    /**
     * UI
     */
    public ImageView closeIcon;
    public TextView nameText;
    public TextView contentText;
    public Button okButton;
    public Button cancelButton;

    /**
     * 群名称
     */
    public String groupName;

    /**
     * 回调
     */
    public OnConfirmListener listener;

    /**
     * Only stores the values; views are untouched until onCreate, because findViewById needs the
     * layout to be set first.
     */
    public GroupNameDialog(Context context, String groupName) {
        super(context, R.style.dialog);
        this.groupName = groupName;
        this.context = context;
    }

    public final void initViews() {
        closeIcon = findViewById(R.id.img_cancel); // 关闭图标
        nameText = findViewById(R.id.edt_new_group_name); // 名称UI
        okButton = findViewById(R.id.btn_ok); // 确定
        cancelButton = findViewById(R.id.btn_cancel); // 取消
        contentText = findViewById(R.id.tv_content); // 内容

        closeIcon.setBackgroundResource(R.mipmap.group_close); // 关闭
        contentText.setText(context.getResources().getString(R.string.contacts_10)); // 内容
        nameText.setText(groupName); // 名称

        // Close and cancel dismiss only when a listener has been set. setCancelable(false) also
        // blocks the back key, so setListener must be called before show for the dialog to be
        // closable.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    /*
                        取消
                     */
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    /*
                        取消
                     */
                    dismiss();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is ignored and the dialog stays open; whitespace-only text counts
                // as non-empty here.
                if(!TextUtils.isEmpty(nameText.getText().toString())) {
                    if(listener != null) {
                        listener.onConfirm();
                        dismiss();
                    }
                }
            }
        });
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        /**
         * 确定
         */
        void onConfirm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载布局
        setContentView(R.layout.group_tip_dialog);
        setCancelable(false);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }
}
