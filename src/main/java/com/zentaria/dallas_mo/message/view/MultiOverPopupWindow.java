/*
 * Builds a confirm popup for ending a multi-person chat and reports the user's answer through
 * OnGetData. The content view is inflated only inside setOnData, so that call with a non-null
 * OnGetData has to come before the popup is shown. getType returning "0" selects the person tips
 * with the back label; any other value selects the over tips with the over label. showAtLocation
 * dims the host activity window and the dismiss listener restores it, and either button calls
 * backResult and dismisses.
 */
package com.zentaria.dallas_mo.message.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

/**
 * 描述:多人聊天结束弹出框
 */

public class MultiOverPopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private Button btn_ok,btn_cancel;
    private Activity context;
    private OnGetData onGetData;
    private View popupView;
    private float density;
    private TextView tv_content;
    /**
     * Holds the value returned by getType when setOnData runs.
     */
    private String isAdmin;
    private String roomId;
    private String groupId;
    public interface OnGetData {
        void backResult(boolean isOk);
        String getType();
    }

    public MultiOverPopupWindow(Activity context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
    }

    @SuppressLint("InflateParams")
    private void addView(Activity context) {
        LayoutInflater inflater = context.getLayoutInflater();
        popupView = inflater.inflate(R.layout.multi_over_popup_window, null);
        btn_ok = (Button) popupView.findViewById(R.id.btn_ok);
        btn_cancel = (Button) popupView.findViewById(R.id.btn_cancel);
        tv_content=(TextView)popupView.findViewById(R.id.tv_content);

        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        setContentView(popupView);
    }

    public void setOnData(OnGetData getData) {
        this.onGetData = getData;
        // With null nothing is inflated or styled, and only the stored listener is cleared.
        if (onGetData != null) {
            addView(context);
            isAdmin = onGetData.getType();
            if (TextUtils.equals(isAdmin, "0")){
                tv_content.setText(context.getResources().getString(R.string.multi_chat_over_tips_person));
                btn_ok.setText(context.getResources().getString(R.string.multi_chat_back));
            }else {
                tv_content.setText(context.getResources().getString(R.string.multi_chat_over_tips));
                btn_ok.setText(context.getResources().getString(R.string.multi_chat_over));
            }
            setStyles();
        }
    }

    private void setStyles() {
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Every touch on the popup view is consumed; a finger lifted above the top of ll_share
        // dismisses it, for example a top of 120 and a lift at y 80, while lifts at or below that
        // top do nothing here.
        popupView.setOnTouchListener((v, event) -> {
            int height = popupView.findViewById(R.id.ll_share).getTop();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getY() < height) {
                    dismiss();
                }
            }
            return true;
        });
        this.setAnimationStyle(R.style.take_photo_anim);
        // A transparent background drawable.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        this.setOnDismissListener(this);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Alpha 0.6 dims the activity behind the popup; onDismiss sets it back to 1.
        setBackgroundAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        // Exactly 1 clears the dim flag, and any other value adds it, so the dim and restore calls
        // switch the flag off and on together.
        if (bgAlpha == 1) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Cancel reports false and ok reports true, each only when a listener is set.
        if (v.getId()==R.id.btn_cancel) {
            if (onGetData != null) {
                onGetData.backResult(false);
                dismiss();
            }
        }else if (v.getId()==R.id.btn_ok){
            if (onGetData != null) {
                onGetData.backResult(true);
                dismiss();
            }
        }
    }
}
