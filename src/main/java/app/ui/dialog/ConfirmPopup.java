/*
 * Shows a full-width confirmation popup with a message and OK and Cancel buttons, reports the
 * choice to a ConfirmCallback, and then closes. A caller sets the text with setContent and then
 * calls show, which builds the views and window attributes. Displaying it is left to
 * showAtLocation, which first dims the host activity's window to 0.6 alpha. The dismiss listener
 * registered in setPopupAttributes restores alpha 1 and clears the dim flag when the popup closes.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

import org.jivesoftware.smack.util.StringUtils;

public class ConfirmPopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    public Activity activity;
    public View contentView;
    public TextView contentText;
    public Button okButton, cancelButton;
    public ConfirmCallback callback;
    public String content = "";

    public ConfirmPopup(Activity activity) {
        this.activity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
    }

    @SuppressLint("InflateParams")
    public final void initViews(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The layout is inflated without a parent because the popup window, not a view hierarchy,
        // hosts it.
        contentView = inflater.inflate(R.layout.group_popup_window, null);

        contentText = contentView.findViewById(R.id.tv_content);
        // Empty content keeps the layout's own text, so setContent must be called before show for
        // a message to appear.
        if (!StringUtils.isEmpty(content)) {
            contentText.setText(content);
        }

        okButton = contentView.findViewById(R.id.btn_ok);
        cancelButton = contentView.findViewById(R.id.btn_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setContentView(contentView);
    }

    public final void setPopupAttributes() {
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);

        // The listener consumes every touch on the content by returning true. A release above the
        // top of ll_share dismisses the popup. For example, if that top is at 300 px, releasing at
        // y=120 closes it, while releasing at y=350 does not.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View llShare = contentView.findViewById(R.id.ll_share);
                int height = llShare.getTop();
                float y = event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        setAnimationStyle(R.style.take_photo_anim);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(this);
    }

    /**
     * Setup happens only with a non-null callback. With null, contentView is never inflated.
     */
    public void show(ConfirmCallback callback) {
        this.callback = callback;
        if (this.callback != null) {
            initViews(activity);
            setPopupAttributes();
        }
    }

    /**
     * Either button acts only when a callback exists: Cancel reports false and OK reports true,
     * each followed by dismiss.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            if (callback != null) {
                callback.onResult(false);
                dismiss();
            }
        } else if (v.getId() == R.id.btn_ok) {
            if (callback != null) {
                callback.onResult(true);
                dismiss();
            }
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void onDismiss() {
        setWindowAlpha(1f);
    }

    /**
     * An alpha of exactly 1.0 counts as undimmed and clears FLAG_DIM_BEHIND; any other value adds
     * it. setAttributes applies the edited params to the window.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        if (alpha == 1.0f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The window is dimmed before the popup is shown, so both take effect together; onDismiss
        // undoes the dimming.
        setWindowAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }

    // 回调接口
    public interface ConfirmCallback {
        void onResult(boolean isOk);
    }
}
