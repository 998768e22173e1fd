/*
 * Shows a dialog after a share is forwarded that the back key cannot close; its two buttons report
 * through ResultListener and then close it. The share bean passed to the constructor supplies the
 * package name handed to onOk and, as a fallback, the cancel button's label. onCreate inflates the
 * layout before initViews looks up the views, so initViews must not run earlier. setCallback has
 * to be called before the user taps, because without a callback the click handlers neither report
 * nor dismiss.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.ShareIportalBean;

import app.prefs.AppPrefs;

public class ForwardResultDialog extends Dialog{
    public ShareIportalBean shareBean;
    public Button okButton;
    public Button cancelButton;
    public ResultListener callback;

    public ForwardResultDialog(Context context, ShareIportalBean shareBean) {
        super(context, R.style.dialog);
        this.shareBean = shareBean;
    }

    private void onOkClicked (View view){
        if (null != callback) {
            callback.onOk(shareBean.getAppPocketName());
            dismiss();
        }
    }

    private void onCancelClicked (View view) {
        if (null != callback) {
            callback.onCancel();
            dismiss();
        }
    }
    @SuppressLint("SetTextI18n")
    public final void initViews() {
        LinearLayout rootLayout = findViewById(R.id.root_view);
        TextView contentView = findViewById(R.id.tv_content);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);

        // The label uses the stored share app name when it is non-empty, otherwise the bean's
        // type; with neither, the layout's own button text stays.
        String appName = AppPrefs.getShareAppName();
        if (!TextUtils.isEmpty(appName)) {
            cancelButton.setText("返回" + appName);
        } else {
            if (null != shareBean) {
                cancelButton.setText("返回" + shareBean.getType());
            }
        }

        cancelButton.setOnClickListener(view -> onOkClicked(view));
        okButton.setOnClickListener(view -> onCancelClicked(view));
    }

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forward_result_dialog);
        // Blocks the back key and outside touches, so only the buttons can close the dialog.
        setCancelable(false);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    public interface ResultListener {
        void onOk(String packageName);
        void onCancel();
    }
}
