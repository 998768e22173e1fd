/*
 * Shows a confirmation popup whose message comes from a caller-supplied callback and reports the
 * user's choice back to it. bind must run before showing, because it inflates the layout, fills in
 * the text and applies the window properties. Showing through showAtLocation dims the host
 * activity window, and onDismiss restores it.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentaria.dallas_core.R;

public class ConfirmPopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    public Activity activity;

    public View contentView;

    /**
     * Stays null until bind gets a non-null callback; while it is null, button clicks are ignored.
     */
    public PopupCallback callback;

    public String type;

    public Button cancelButton;
    public Button okButton;
    public TextView contentText;

    public ConfirmPopupWindow(Activity activity) {
        this.activity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
    }

    @SuppressLint("InflateParams")
    public final void inflateView(Activity activity) {
        contentView = activity.getLayoutInflater().inflate(R.layout.multi_over_popup_window1, null);
        okButton = contentView.findViewById(R.id.btn_ok);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        contentText = contentView.findViewById(R.id.tv_content);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setContentView(contentView);
    }

    /**
     * Exactly 1.0f clears FLAG_DIM_BEHIND, and any other value, such as 0.6f, adds it; the
     * attributes must be written back through setAttributes for the alpha to apply.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
        attributes.alpha = bgAlpha;
        if (bgAlpha == 1.0f) {
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        this.activity.getWindow().setAttributes(attributes);
    }

    public void bind(PopupCallback callback) {
        this.callback = callback;
        // With a null callback nothing is inflated, so contentView and the buttons stay null.
        if (this.callback == null) {
            return;
        }
        inflateView(activity);
        type = callback.getType();
        contentText.setText(type);
        okButton.setText(activity.getResources().getString(R.string.edit_fastreplay_delete_content));
        initProperties();
    }

    public final void initProperties() {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Any touch that no child consumes, such as one on the layout background rather than on a
        // button, dismisses at once.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        setAnimationStyle(R.style.take_photo_anim);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel reports false and OK reports true before dismissing; dismiss then triggers
        // onDismiss, which undoes the dimming.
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

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1.0f);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The dimming is applied before the popup appears; only this show method dims the window.
        this.setBackgroundAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }

    public interface PopupCallback {
        void onResult(boolean result); // ok - true / cancel - false

        String getType();
    }
}
