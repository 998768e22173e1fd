/*
 * Popup with a text field that submits a non-empty query to an OnSearchListener and dims the host
 * activity while shown. Construction only keeps the activity. setListener with a non-null listener
 * inflates the layout, wires the close icon and the agree text, and configures size, focus,
 * animation and the dismiss hook, so it must precede showAtLocation. showAtLocation sets the
 * window alpha to 0.6 and onDismiss sets it back to 1.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

public class SearchPopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private Activity activity;
    private View contentView;
    private TextView agreeText;
    private ImageView closeImage;
    private EditText editText;

    private OnSearchListener listener;

    public SearchPopupWindow(Activity activity) {
        this.activity = activity;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float density = dm.density;
    }

    @SuppressLint("InflateParams")
    private void initView(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        contentView = inflater.inflate(R.layout.msg_summary_search_popup_window, null);

        TextView titleText = contentView.findViewById(R.id.tv_title);
        closeImage = contentView.findViewById(R.id.img_close);
        agreeText = contentView.findViewById(R.id.tv_agree);
        editText = contentView.findViewById(R.id.edit_content);

        closeImage.setOnClickListener(this);

        // An empty field, or a missing listener, leaves the popup open; otherwise the listener
        // gets the text and the popup closes.
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(editText.getText().toString()) && listener != null) {
                    listener.onSearchSubmitted(editText.getText().toString());
                    dismiss();
                }
            }
        });

        setContentView(contentView);
    }

    /**
     * Passing 1f restores full opacity and clears FLAG_DIM_BEHIND; other values, like 0.6f on
     * show, apply that alpha with the dim flag set.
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


    public interface OnSearchListener {
        void onSearchSubmitted(String query);
    }

    public void setListener(OnSearchListener listener) {
        this.listener = listener;
        if (listener != null) {
            initView(activity);
            initPopup();
        }
    }

    private void initPopup() {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // The popup has to be focusable for the EditText inside it to take keyboard input, and
        // outside touches close it.
        setFocusable(true);
        setOutsideTouchable(true);

        //reset touch
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch released above the top of root_view, measured in content-view
                // coordinates, closes the popup; every touch on the content view is consumed.
                View rootView = contentView.findViewById(R.id.root_view);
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

    /**
     * Only the close icon is routed here; the agree text has its own listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_close) {
            dismiss();
        }
    }

    /**
     * Restores the window alpha on every close path, including a submit from the agree text and
     * outside touches.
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
