/*
 * Shows a fixed message in a dialog that the back key and outside touches cannot close; only its
 * single button dismisses it. The constructor stores the text, and initViews applies it after
 * onCreate has inflated the layout.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

public class ForwardTipsDialog extends Dialog {
    public String content;
    public Button okButton;
    public TextView contentView;
    public ForwardTipsDialog(Context context, String content) {
        super(context, R.style.dialog);
        this.content = content;
    }


    public final void initViews() {
        okButton = findViewById(R.id.btn_ok);
        contentView = findViewById(R.id.tv_content);
        // A null content leaves the text view empty.
        contentView.setText(content);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forward_tips_dialog);
        setCancelable(false);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }
}
