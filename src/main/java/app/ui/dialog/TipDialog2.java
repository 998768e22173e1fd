/*
 * Full-screen tip dialog with a single OK button. onCreate loads the layout, stretches the window
 * to match its parent in both directions, then wires the button, which calls the listener's cancel
 * and dismisses.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zentaria.dallas_mo.R;

public class TipDialog2 extends Dialog {
    /**
     * UI
     */
    public Button okButton;

    /**
     * 回调
     */
    public OnCancelListener listener;

    public TipDialog2(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * 按钮事件
     */
    public final void setupButton() {
        // Must run after setContentView, because findViewById searches the loaded layout.
        okButton = (Button)findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only when a listener is set; with none, OK does nothing.
                if(listener != null) {
                    listener.cancel();
                    dismiss();
                }
            }
        });
    }

    public void setListener(OnCancelListener listener) {
        this.listener = listener;
    }

    public interface OnCancelListener {
        /**
         * 取消
         */
        void cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载布局
        setContentView(R.layout.industry_check_msg_tips_dialog);
        // The window is sized after setContentView, replacing the size the dialog style would
        // otherwise give.
        Window win = getWindow();
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setupButton();
    }

    @Override
    public void show() {
        super.show();
    }
}
