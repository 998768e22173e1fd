/*
 * Shows a non-cancelable dialog where the user types a group name and reports the result through
 * GroupAddListener. The constructor stores comeFlag, onCreate inflates the layout, and initView
 * picks the icon and title from that flag and wires the three clickable views. The close icon and
 * the cancel button call cancel(), the OK button calls ok() with the typed text, and each then
 * dismisses the dialog. Set the listener before the user can tap, because every handler does
 * nothing, not even dismiss, while it is null.
 */
package com.zentaria.dallas_mo.message.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

public class GroupAddDialog extends Dialog {
    private final Context context;
    private LinearLayout root_view;
    private ImageView img_cancel;
    private EditText edt_new_group_name;
    private Button btn_ok;
    private Button btn_cancel;
    private TextView tv_content;
    private String roomId;
    /**
     * Defaults to "0", but the constructor always overwrites it, so a null argument is stored here
     * as null.
     */
    private String comeFlag = "0";

    public GroupAddDialog(@NonNull Context context, String roomId, String comeFlag) {
        super(context, R.style.dialog);
        this.context = context;
        this.roomId = roomId;
        this.comeFlag = comeFlag;
    }

    public GroupAddListener getGroupAddListener() {
        return groupAddListener;
    }

    public void setGroupAddListener(GroupAddListener groupAddListener) {
        this.groupAddListener = groupAddListener;
    }

    private GroupAddListener groupAddListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_add_dialog);
        // Back presses and outside touches do not close the dialog, so only the click handlers in
        // initView can dismiss it.
        setCancelable(false);
        initView();
    }


    private void initView() {
        img_cancel = (ImageView) findViewById(R.id.img_cancel);
        edt_new_group_name = (EditText) findViewById(R.id.edt_new_group_name);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        tv_content = (TextView) findViewById(R.id.tv_content);
        // TextUtils.equals is null-safe. "0" selects the close icon and the first title, while any
        // other value, including null or the "1" that GroupSettingDialog passes, selects the back
        // icon and the second title.
        if (TextUtils.equals(comeFlag, "0")){
            img_cancel.setBackgroundResource(R.mipmap.group_close);
            tv_content.setText("添加新分组");
        }else {
            img_cancel.setBackgroundResource(R.mipmap.group_back);
            tv_content.setText("移至新分组");
        }
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupAddListener != null){
                    groupAddListener.cancel();
                    dismiss();
                }

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupAddListener != null){
                    groupAddListener.cancel();
                    dismiss();
                }
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; a name made only of spaces has a nonzero length
                // and is passed on untrimmed.
                if (!TextUtils.isEmpty(edt_new_group_name.getText().toString())){
                    if (groupAddListener != null){
                        groupAddListener.ok(edt_new_group_name.getText().toString());
                        dismiss();
                    }

                }
            }
        });

    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * ok receives the name exactly as typed; cancel is raised by both the close icon and the
     * cancel button.
     */
    public interface GroupAddListener {
        void ok(String groupName);

        void cancel();
    }
}
