/*
 * Small popup of three options that highlights the tapped one, reports it to an
 * OnTypeSelectedListener as the string "1", "2" or "3", and closes 400 ms later. The constructor
 * only stores the activity; setListener with a non-null listener inflates the layout and
 * configures the popup, so it must come before showing. showAtLocation dims the activity to 0.6
 * alpha and onDismiss restores it. The showAsDropDown overrides just delegate and apply no
 * dimming.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

import app.common2.AppUtils;

public class TypePopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private Activity activity;
    private View rootView;
    private TextView option1Text, option2Text, option3Text;

    private OnTypeSelectedListener listener;

    public TypePopupWindow(Activity activity) {
        this.activity = activity;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float density = dm.density;
    }

    @SuppressLint("InflateParams")
    private void initView(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.msg_summary_type_popup_window, null);

        option1Text = rootView.findViewById(R.id.tv_name1);
        option2Text = rootView.findViewById(R.id.tv_name2);
        option3Text = rootView.findViewById(R.id.tv_name3);

        option1Text.setOnClickListener(this);
        option2Text.setOnClickListener(this);
        option3Text.setOnClickListener(this);

        setContentView(rootView);
    }

    /**
     * Gives the matching option the msg_summary_tx_bg drawable and paints the other two white; any
     * value other than "1", "2" or "3" changes nothing. The highlight is not reset on show, so it
     * persists between showings until setListener re-inflates the views.
     */
    private void highlightOption(String type) {
        if (TextUtils.equals(type, "1")){
            option1Text.setBackgroundResource(R.drawable.msg_summary_tx_bg);
            option2Text.setBackgroundColor(activity.getResources().getColor(R.color.white));
            option3Text.setBackgroundColor(activity.getResources().getColor(R.color.white));
        } else if (TextUtils.equals(type, "2")){
            option1Text.setBackgroundColor(activity.getResources().getColor(R.color.white));
            option2Text.setBackgroundResource(R.drawable.msg_summary_tx_bg);
            option3Text.setBackgroundColor(activity.getResources().getColor(R.color.white));
        } else if (TextUtils.equals(type, "3")){
            option1Text.setBackgroundColor(activity.getResources().getColor(R.color.white));
            option2Text.setBackgroundColor(activity.getResources().getColor(R.color.white));
            option3Text.setBackgroundResource(R.drawable.msg_summary_tx_bg);
        }
    }

    /**
     * 1f restores opacity and clears FLAG_DIM_BEHIND; any other alpha, such as 0.6f, is applied
     * with the dim flag added.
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


    public interface OnTypeSelectedListener {
        void onTypeSelected(String type);
    }

    public void setListener(OnTypeSelectedListener listener) {
        this.listener = listener;
        if (listener != null) {
            initView(activity);
            initPopup();
        }
    }

    private void initPopup() {
        // Height is fixed from AppUtils.dp2px with 105.0f, while the width wraps the content.
        setHeight(AppUtils.dp2px(activity, 105.0f));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);

        //reset touch
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Releases above the top of root_view, in content-view coordinates, close the
                // popup at once; the listener returns true, so the content view consumes all
                // touches.
                View rootLayout = rootView.findViewById(R.id.root_view);
                int rootViewTop = rootLayout.getTop();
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
        // Each option follows the same order: highlight, notify the listener immediately, then
        // post the dismiss 400 ms later on a Handler bound to this thread's looper, so the
        // highlight stays visible briefly before the popup closes. A tap on another option within
        // those 400 ms notifies again and posts a second dismiss.
        if (v.getId() == R.id.tv_name1) {
            highlightOption("1");
            if (listener != null){
                listener.onTypeSelected("1");
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 400);
        } else if (v.getId() == R.id.tv_name2) {
            highlightOption("2");
            if (listener != null){
                listener.onTypeSelected("2");
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 400);
        } else if (v.getId() == R.id.tv_name3) {
            highlightOption("3");
            if (listener != null){
                listener.onTypeSelected("3");
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 400);
        }
    }

    /**
     * Also runs when the popup was opened with showAsDropDown, which never dimmed, so in that case
     * it just resets the alpha to 1.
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

    /**
     * Delegates unchanged; unlike showAtLocation, it leaves the window alpha alone.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
