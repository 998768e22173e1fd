/*
 * Notice dialog whose text wraps a time between two string resources, with a single button that
 * dismisses it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_core.R;

import app.util.DateUtils;

import java.util.Calendar;

public class LogoutDialog extends Dialog {

    public Button cancelButton;
    public TextView messageView;
    /**
     * Captured when the dialog object is constructed, so the fallback time is construction time,
     * not the moment it is shown.
     */
    public Calendar calendar = Calendar.getInstance();

    public String time;

    public LogoutDialog(Context context, String time) {
        super(context, R.style.dialog);
        this.time = time;
    }

    private void initViews() {
        final LinearLayout root = (LinearLayout) findViewById(R.id.root_view);
        messageView = (TextView) findViewById(R.id.tv_content);
        // An empty or null time is replaced by the calendar value; a non-empty time is shown
        // exactly as passed.
        String shownTime = TextUtils.isEmpty(this.time) ? DateUtils.formatMillisWithPattern(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm") : this.time;
        messageView.setText(getContext().getResources().getString(R.string.message_your_xt_account_is_at) + shownTime + getContext().getResources().getString(R.string.message_your_xt_account_is_at_other));
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only way to close it, since setCancelable(false) blocks the back key.
                LogoutDialog.this.dismiss();
            }
        });
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login_out_dialog);
        this.setCancelable(false);
        initViews();
    }

    public void show() {
        super.show();
    }


}
