/*
 * Bottom confirmation popup with OK and cancel buttons that reports the choice as a boolean to an
 * OnConfirmListener and dims the host activity while open. The constructor only stores the
 * activity; the layout is inflated and the popup configured inside setListener. A non-null
 * listener must therefore be set before showAtLocation, and each such call re-inflates the
 * content. showAtLocation dims the window to 0.6 alpha and onDismiss restores it, whichever way
 * the popup closes.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zentaria.dallas_mo.R;

public class ConfirmPopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private Activity activity;
    private View contentView;
    private Button okButton, cancelButton;

    private OnConfirmListener listener;

    public ConfirmPopupWindow(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("InflateParams")
    private void initView(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        contentView = inflater.inflate(R.layout.contacts_group_popup_window, null);

        okButton = contentView.findViewById(R.id.btn_ok);
        cancelButton = contentView.findViewById(R.id.btn_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setContentView(contentView);
    }

    /**
     * Alpha 1 restores the window and clears the dim flag; any other value, such as the 0.6 used
     * on show, sets that alpha and adds FLAG_DIM_BEHIND.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        lp.alpha = alpha;
        if (alpha == 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }


    public interface OnConfirmListener {
        void onChoice(boolean inChoice);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
        if (listener != null) {
            initView(activity);
            initPopup();
        }
    }

    private void initPopup() {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setFocusable(true);
        setOutsideTouchable(true);

        //reset touch
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the top edge of the ll_share panel, in content-view coordinates,
                // counts as a tap on the empty area and closes the popup; returning true consumes
                // every touch on the content view itself.
                View rootView = contentView.findViewById(R.id.ll_share);
                int rootViewTop = rootView.getTop();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getY() < rootViewTop) {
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

    @Override
    public void onClick(View v) {
        // Each button reports its choice before dismissing; with a null listener neither button
        // reacts.
        if (v.getId() == R.id.btn_cancel) {
            if (listener != null){
                listener.onChoice(false);
                dismiss();
            }
        } else if (v.getId() == R.id.btn_ok) {
            if (listener != null){
                listener.onChoice(true);
                dismiss();
            }
        }
    }

    /**
     * Undoes the dim for button taps, outside touches and the tap above the panel alike.
     */
    @Override
    public void onDismiss() {
        setWindowAlpha(1f);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setWindowAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }
}
