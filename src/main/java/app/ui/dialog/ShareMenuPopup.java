/*
 * Bottom popup that asks the user to confirm or cancel. Its text and confirm label are chosen by
 * the listener's type, and the answer is sent back through onResult. bindListener must run before
 * showing: it inflates the views, fills in the text and configures the window, and with a null
 * listener none of this happens. While the popup is shown, the host activity's window is dimmed to
 * 0.6 alpha, and it is restored on dismissal.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

public class ShareMenuPopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    public View contentView;

    public Button confirmButton;

    public Button cancelButton;

    public Activity activity;

    public ShareMenuListener listener;

    public TextView contentText;

    public String type;

    public ShareMenuPopup(Activity activity) {
        this.activity = activity;
        float mScreenDensity = activity.getResources().getDisplayMetrics().density;
    }

    @SuppressLint("InflateParams")
    public final void initViews(Activity activity) {
        contentView = activity.getLayoutInflater().inflate(
                R.layout.multi_over_popup_window, null);

        // 确定
        confirmButton = (Button) contentView.findViewById(R.id.btn_ok);
        // 取消
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        // 文案
        contentText = (TextView) contentView.findViewById(R.id.tv_content);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setContentView(contentView);
    }

    /**
     * Alpha 1 also clears the dim-behind flag and any other value sets it, so the calls in
     * showAtLocation and onDismiss toggle dimming as a pair.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        activity.getWindow().setAttributes(lp);
    }

    public void bindListener(ShareMenuListener listener) {
        this.listener = listener;

        if (this.listener != null) {
            initViews(activity);

            type = listener.getType();

            // Types "0" and "2" get the person tip and the back label; every other type, including
            // null, gets the other tip and label.
            if(TextUtils.equals(type, "0") || TextUtils.equals(type, "2")){
                contentText.setText(activity.getResources().getString(R.string.multi_chat_over_tips_person));
                confirmButton.setText(activity.getResources().getString(R.string.multi_chat_back));
            }
            else {
                contentText.setText(activity.getResources().getString(R.string.multi_chat_over_tips));
                confirmButton.setText(activity.getResources().getString(R.string.multi_chat_over));
            }
            configureWindow();
        }
    }

    public final void configureWindow() {
        // 设置弹出窗体的高度和宽度
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // 设置弹出窗体可获取焦点
        setFocusable(true);
        // 允许点击弹出窗体外部
        setOutsideTouchable(true);

        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Taps released above the top edge of the ll_share area dismiss the popup;
                // returning true consumes every touch on the content view.
                int height = contentView.findViewById(R.id.ll_share).getTop();

                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
                    // 点击分享区域上方时关闭
                    dismiss();
                }

                return true;
            }
        });

        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.take_photo_anim);

        // The literal 0000000000 is octal zero, which is a fully transparent color.
        ColorDrawable dw = new ColorDrawable(0000000000);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
        // 监听popWindow是否消失
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel reports false and confirm reports true; both dismiss only when a listener is
        // bound.
        if (v.getId() == R.id.btn_cancel) {
            if (listener != null) {
                listener.onResult(false);

                dismiss();
            }

        } else if (v.getId() == R.id.btn_ok) {
            if (listener != null) {
                listener.onResult(true);

                dismiss();
            }
        }
    }

    @Override
    public void onDismiss() {
        setWindowAlpha(1f);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dims the activity before the popup appears; onDismiss undoes it.
        setWindowAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }

    public interface ShareMenuListener {

        String getType();

        void onResult(boolean isBack);
    }
}
