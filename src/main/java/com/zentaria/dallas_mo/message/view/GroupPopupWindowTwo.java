/*
 * Presents an OK/cancel popup over an Activity and passes the answer to OnGetData as true or
 * false. Nothing is inflated until setOnData receives a non-null callback; that call builds the
 * view through addView and then applies size, touch and dismiss handling in setStyles, so it must
 * come before showAtLocation. Showing lowers the Activity window alpha to 0.6 and sets
 * FLAG_DIM_BEHIND. The onDismiss callback, registered in setStyles, sets alpha back to 1 and
 * clears the flag.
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

public class GroupPopupWindowTwo extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private Activity context;
    private View popupView;
    private Button btn_ok;
    private Button btn_cancel;
    private OnGetData onGetData;
    private float density;
    private String groupId;
    private String roomId;

    public GroupPopupWindowTwo(Activity context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
    }

    @SuppressLint("InflateParams")
    private void addView(Activity context) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A null parent means the root's layout attributes are ignored; the popup's own width and
        // height from setStyles apply instead.
        popupView = inflater.inflate(R.layout.group_popup_window, null);
        btn_ok = (Button) popupView.findViewById(R.id.btn_ok);
        btn_cancel = (Button) popupView.findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        setContentView(popupView);
    }

    public void setOnData(OnGetData getData) {
        this.onGetData = getData;
        // A null callback leaves the popup without content. Each non-null call rebuilds the view
        // and restyles the popup.
        if (onGetData != null) {
            addView(context);
            setStyles();
        }
    }

    private void setStyles() {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable and outside-touchable, the popup closes on outside taps or the back key,
        // and onDismiss then restores the window.
        setFocusable(true);
        setOutsideTouchable(true);
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // The cutoff is the current top of ll_share inside popupView. Example: with a top
                // of 120 px, lifting a finger at y=80 closes the popup and at y=300 does not.
                // Every touch is consumed because true is returned.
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
        // Dimming happens first so the window is already dark when the popup appears; only this
        // show method dims, because showAsDropDown is not overridden.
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
        // An exact 1f clears the dim flag, and every other alpha sets it. The changed attributes
        // take effect only through the final setAttributes call.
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
        // With no callback set, neither button does anything. Otherwise cancel sends false and OK
        // sends true, and the dismiss that follows restores the background through onDismiss.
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
