/*
 * Shows a confirmation dialog whose confirm button calls SmackManager.sendPcLoginOut and whose
 * other button just closes it. On a true result it posts the "hide_log_out_pc_view" string on the
 * default EventBus, dismisses itself and then dismisses the LogOutPCFrgDialog it was given. On a
 * false result it shows a short "error" toast and stays open. The root layout is sized to 82% of
 * the display width once the content view exists.
 */
package com.zentaria.dallas_mo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.LogOutPCFrgDialog;

import org.greenrobot.eventbus.EventBus;

public class LogOutPCDialogView extends AlertDialog implements View.OnClickListener{

    private Context context;
    private LinearLayout ll_root;
    private TextView tv_dismiss;
    private TextView tv_confirm;
    /**
     * May be null; when present it is closed together with this dialog after a successful send.
     */
    private LogOutPCFrgDialog logOutPCFragment;

    public LogOutPCDialogView(Context context, LogOutPCFrgDialog logOutPCFragment) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.logOutPCFragment = logOutPCFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_out_pc_dialog_view);

        Window window = getWindow();
        // A BitmapDrawable with no bitmap draws nothing, so only the layout's own background is
        // visible.
        window.setBackgroundDrawable(new BitmapDrawable());

        // Must follow setContentView, because findViewById searches the content that was just set.
        initView();
    }

    private void initView(){
        ll_root = (LinearLayout) findViewById(R.id.ll_root);

        tv_dismiss = (TextView) findViewById(R.id.tv_dismiss);
        tv_dismiss.setOnClickListener(this);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);

        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int width = display.getWidth();
        int height = display.getHeight();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_root.getLayoutParams();
        // The width is truncated to int, e.g. a 1080 px wide display gives 885 px (1080 × 0.82 =
        // 885.6).
        layoutParams.width = (int) (width * 0.82);
        ll_root.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.tv_dismiss == viewId) {
            dismiss();
        } else if (R.id.tv_confirm == viewId) {
            if (SmackManager.getInstance().sendPcLoginOut()) {
                // Only subscribers that take a String and check for this exact value react to it.
                EventBus.getDefault().post("hide_log_out_pc_view");
                dismiss();
                if (logOutPCFragment != null) {
                    logOutPCFragment.dismiss();
                }
            } else {
                ToastUtils.showShort(context, "error");
            }
        }
    }

    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void show() {
        // The window is shown without focus, and the flag is cleared right after super.show(), so
        // the dialog can take focus and input once it is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
