/*
 * Shows a full-screen page with a back arrow and one row that opens a LogOutPCDialogView. The page
 * slides in with a vertical animator and lightens the status bar while it is shown.
 */
package com.zentaria.dallas_mo.message;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.view.DefaultVerticalAnimatorCustom;
import com.zentaria.dallas_mo.view.LogOutPCDialogView;

public class LogOutPCFragment extends DallasFragment implements View.OnClickListener{
    private LinearLayout ll_log_out_pc;
    private ImageView iv_back;
    private LogOutPCDialogView logOutPCDialogView;

    @Override
    public Object setLayout() {
        return R.layout.fragment_log_out_pc;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The status bar is hidden here and restored by showStatusBar in onStop, so it comes back
        // whenever the page stops.
        hideStatusBarToLight();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragmentAnimator(new DefaultVerticalAnimatorCustom());
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // $(id) looks up views in the root layout; both clickable views share this fragment as
        // their listener, and onClick routes by view id.
        ll_log_out_pc = $(R.id.ll_log_out_pc);
        ll_log_out_pc.setOnClickListener(this);
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if(R.id.ll_log_out_pc==viewId){
            // The dialog is built on the first tap, and the same instance is shown on every later
            // tap.
            if (logOutPCDialogView == null) {
                logOutPCDialogView = new LogOutPCDialogView(getContext(), null);
            }
            logOutPCDialogView.show();
        } else if(R.id.iv_back==viewId){
            pop();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        showStatusBar();
    }
}
