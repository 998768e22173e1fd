/*
 * Modal dialog that asks for a new group name and rejects any name already held in the shared
 * GroupSettingFragment2.groupNames list. It hands an accepted name to an OnNameAddedListener.
 * onCreate inflates the layout, then initViews wires the views and the character filter; the
 * constructor's mode picks the close icon and the prompt text. The caller must call setListener
 * before the user acts: close, cancel and OK all do nothing while the listener is null, and
 * setCancelable(false) also keeps the back key from dismissing it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.dallas_mo.R;

import app.chat.ui.GroupSettingFragment2;

public class AddGroupDialog extends Dialog {

    private EditText nameEdit;
    private Button okButton, cancelButton;
    private Context context;
    private OnNameAddedListener listener;
    private TextView contentText;
    private ImageView closeImage;
    private String mode = "0";



    //去除特殊字符或者限制输入
    String filterChars = "，。？！、……@：；＆＾～“”＊＃％＋＝／·￥＄￦￡€※×÷°《》｛｝【】＜＞「」‘’ ,.?!/…@:;&^~'\"*#%+=\\·¥$₩£€￠`×÷¿¡<>{}[]|°○●□■♤♡◇♧☆▪ ";//你要过滤的字符


    /**
     * Drops an edit only when the whole inserted text occurs as one run inside filterChars. For
     * example, typing "@" returns "" and is discarded, typing "a" passes, and pasting "a@" passes
     * intact because "a@" is not a substring. Deletions have an empty source, which contains()
     * matches, so they still go through as an empty replacement.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //当这个里面包含时 返回""
            if (filterChars.contains(source))
                return "";
            //不是的话原路返回
            return source;
        }

    };


    public AddGroupDialog(Context context, String mode) {
        super(context, R.style.dialog);
        this.context = context;
        this.mode = mode;
    }

    public interface OnNameAddedListener {
        void onNameAdded(String name);
    }

    public void setListener(OnNameAddedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_group_add_dialog);
        setCancelable(false);

        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews() {
        closeImage=findViewById(R.id.img_cancel);
        nameEdit = findViewById(R.id.edt_new_group_name);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);
        contentText = findViewById(R.id.tv_content);

        // Any mode other than "0" gets the back icon and the group_setting_15 prompt.
        if (TextUtils.equals(mode, "0")){
            closeImage.setBackgroundResource(R.mipmap.group_close);
            contentText.setText(context.getResources().getString(R.string.group_setting_05));
        } else {
            closeImage.setBackgroundResource(R.mipmap.group_back);
            contentText.setText(context.getResources().getString(R.string.group_setting_15));
        }

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    dismiss();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank names are ignored without feedback; a duplicate shows a toast and leaves
                // the dialog open so the user can edit it.
                if (!TextUtils.isEmpty(nameEdit.getText().toString()) && listener != null) {
                    if(GroupSettingFragment2.groupNames.contains(nameEdit.getText().toString())){
                        Toast.makeText(context,context.getResources().getString(R.string.contacts_11),Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        // The name is recorded in the shared list before the listener runs, so a
                        // dialog opened afterwards rejects it whatever the listener then does.
                        GroupSettingFragment2.groupNames.add(nameEdit.getText().toString());
                        listener.onNameAdded(nameEdit.getText().toString());
                        dismiss();
                    }
                }
            }
        });

        //限制输入特殊字符
        nameEdit.setFilters(new InputFilter[]{filter});

    }

}
