/*
 * Shows a confirm popup with OK and cancel buttons over an Activity and reports the choice as a
 * boolean through OnGetData. Call setOnData with a non-null callback before showing: only then
 * does addView inflate the content and setStyles set the size, touch handling and dismiss
 * listener. showAtLocation dims the Activity window to alpha 0.6 with FLAG_DIM_BEHIND. onDismiss
 * restores alpha 1 and clears the flag, so the Activity window is shared state that the popup
 * changes and then restores.
 */
package com.zentaria.dallas_mo.message.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zentaria.dallas_mo.R;

public class GroupPopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private Activity context;
    private View popupView;
    private Button btn_ok;
    private Button btn_cancel;
    private OnGetData onGetData;
    private float density;
    private String groupId;
    private String roomId;

    public GroupPopupWindow(Activity context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
    }

    @SuppressLint("InflateParams")
    private void addView(Activity context) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Inflated with a null root, so the XML root's layout params are dropped and the size
        // comes from setHeight and setWidth in setStyles.
        popupView = inflater.inflate(R.layout.group_popup_window, null);
        btn_ok = (Button) popupView.findViewById(R.id.btn_ok);
        btn_cancel = (Button) popupView.findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        setContentView(popupView);
    }

    public void setOnData(OnGetData getData) {
        this.onGetData = getData;
        // Passing null stores null and builds nothing. A later non-null call inflates and sets a
        // fresh content view.
        if (onGetData != null) {
            addView(context);
            setStyles();
        }
    }

    private void setStyles() {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Focusable plus outside-touchable lets outside taps and the back key close the popup, and
        // both routes still reach onDismiss.
        setOutsideTouchable(true);
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the top edge of ll_share, in popupView coordinates, closes the
                // popup; returning true consumes every touch that reaches popupView. Example: if
                // ll_share starts 200 px down, ACTION_UP at y=150 dismisses and at y=250 does not.
                int height = popupView.findViewById(R.id.ll_share).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
                    dismiss();
                }
                return true;
            }
        });
        setAnimationStyle(R.style.take_photo_anim);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        this.setOnDismissListener(this);

    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The dim is applied before super.showAtLocation, so the window darkens as the popup
        // appears; showAsDropDown is not overridden and shows without dimming.
        setBackgroundAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Edits the Activity's own window attributes. Exactly 1f clears FLAG_DIM_BEHIND, any other
        // value, such as 0.6f from showAtLocation, sets it, and setAttributes applies the change.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        if (bgAlpha == 1f) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Both buttons act only while a callback is set. Cancel reports false and OK reports true,
        // then the popup closes and onDismiss undoes the dimming.
        if (v.getId() == R.id.btn_cancel) {
            if (onGetData != null) {
                onGetData.backResult(false);
                dismiss();
            }
        } else if (v.getId() == R.id.btn_ok) {
            if (onGetData != null) {
                onGetData.backResult(true);
                dismiss();
            }
        } 
    }

    public interface OnGetData {
        void backResult(boolean back);
    }


}
