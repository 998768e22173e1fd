/*
 * Modal dialog that collects a group name, refuses one already present in the shared
 * GroupSettingFragment2.groupNames list, and passes an accepted name to the
 * OnNameConfirmedListener given in the constructor. onCreate inflates the layout, then initViews
 * wires the buttons and the character filter. The mode only switches the close icon between close
 * and back, since both branches show the same contacts_09 prompt. With a null listener, close,
 * cancel and OK all do nothing, and setCancelable(false) keeps the back key from dismissing it.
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

public class GroupRechistenDialog extends Dialog {
    private EditText nameEdit;
    private Button okButton, cancelButton;
    private Context context;
    OnNameConfirmedListener listener;
    private ImageView closeImage;
    private TextView contentText;
    private Context ownerContext;
    private String mode = "0";

    //去除特殊字符或者限制输入
    String filterChars = "，。？！、……@：；＆＾～“”＊＃％＋＝／·￥＄￦￡€※×÷°《》｛｝【】＜＞「」‘’ ,.?!/…@:;&^~'\"*#%+=\\·¥$₩£€￠`×÷¿¡<>{}[]|°○●□■♤♡◇♧☆▪ ";//你要过滤的字符


    /**
     * Rejects an edit only if the whole inserted chunk appears contiguously in filterChars. A
     * typed "#" returns "" and is dropped, a typed "b" is kept, and a pasted "b#" is kept whole
     * since it is not a substring. Empty sources from deletions match contains() and come back as
     * the same empty text.
     */
    InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //当这个里面包含时 返回""
            if (filterChars.contains(source))
                return "";
            //不是的话原路返回
            return source;
        }

    };

    public GroupRechistenDialog(Context context, String mode,
                                OnNameConfirmedListener listener) {
        super(context, R.style.dialog);
        this.mode = mode;
        this.context = context;
        this.listener = listener;
        // ownerContext and context hold the same reference; the toast uses ownerContext while the
        // prompt text uses context.
        this.ownerContext = context;
    }

    public interface OnNameConfirmedListener {
        void onNameConfirmed(String name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_rechisten_dialog);
        setCancelable(false);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews() {
        closeImage = findViewById(R.id.img_cancel);
        nameEdit = findViewById(R.id.edt_new_group_name);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);
        contentText = findViewById(R.id.tv_content);

        if (TextUtils.equals(mode, "0")) {
            closeImage.setBackgroundResource(R.mipmap.group_close);
            contentText.setText(context.getResources().getString(R.string.contacts_09));
        } else {
            closeImage.setBackgroundResource(R.mipmap.group_back);
            contentText.setText(context.getResources().getString(R.string.contacts_09));
        }

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    dismiss();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing; a duplicate name shows a toast and keeps the dialog
                // open for correction.
                if (!TextUtils.isEmpty(nameEdit.getText().toString()) && listener != null) {
                    if (GroupSettingFragment2.groupNames.contains(nameEdit.getText().toString())) {
                        Toast.makeText(ownerContext, ownerContext.getResources().getString(R.string.contacts_11), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Adding to the shared list before notifying means later dialogs in this
                        // process see the name as taken.
                        GroupSettingFragment2.groupNames.add(nameEdit.getText().toString());
                        listener.onNameConfirmed(nameEdit.getText().toString());
                        dismiss();
                    }
                }
            }
        });

        //限制输入特殊字符
        nameEdit.setFilters(new InputFilter[]{nameFilter});
    }

}
