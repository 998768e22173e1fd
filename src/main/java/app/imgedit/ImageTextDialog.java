/*
 * Full-screen dialog for typing text and choosing its color, which hands the result to a
 * TextConfirmListener. The constructor sets the layout and the window size, and onCreate looks up
 * the views. onStart fills the input from any text given to setPendingText, then clears that
 * pending value so it is used only once.
 */
package app.imgedit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.activites.imgcrop.view.IMGColorGroup;

import app.imgedit.core.TextItem;

public class ImageTextDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public EditText textInput;
    public TextItem pendingText;
    public IMGColorGroup colorGroup;

    public TextConfirmListener listener;

    public ImageTextDialog(Context context, TextConfirmListener listener) {
        super(context, R.style.ImageTextDialog);
        setContentView(R.layout.image_text_dialog);
        this.listener = listener;
        Window dialogWindow = getWindow();
        if (null != dialogWindow) {
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorGroup = (IMGColorGroup) findViewById(R.id.cg_colors);
        colorGroup.setOnCheckedChangeListener(this);
        textInput = (EditText) findViewById(R.id.et_text);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
    }


    public final void confirmText() {
        String text = textInput.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            if (null != listener) {
                // Empty text is dropped without notifying the listener; in both cases the dialog
                // closes.
                listener.onTextConfirmed(new TextItem(text, textInput.getCurrentTextColor()));
            }
        }
        dismiss();
    }


    public void setPendingText(TextItem textItem) {
        pendingText = textItem;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The pending item is used once and reset to null, so a reopened dialog starts with empty
        // text in the last used color.
        if (null != pendingText) {
            textInput.setText(pendingText.getText());
            textInput.setTextColor(pendingText.getColor());
            if (!pendingText.isEmpty()) {
                // Places the cursor after the existing text so typing appends to it.
                textInput.setSelection(textInput.length());
            }
            pendingText = null;
        } else {
            textInput.setText("");
        }
        // Syncs the color buttons to the input's color so the checked swatch matches the text.
        colorGroup.setCheckColor(textInput.getCurrentTextColor());
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Changing the swatch recolors the input at once; confirmText later reads that color into
        // the TextItem.
        textInput.setTextColor(colorGroup.getCheckColor());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_done) {
            confirmText();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        }
    }

    public static interface TextConfirmListener {
        void onTextConfirmed(TextItem textItem);
    }

}
