/*
 * Shows a full-height dialog anchored to the bottom of the screen, with a row that opens the
 * log-out confirmation and a back icon that closes it. showDialog applies the BottomDialog style
 * and shows the fragment with its class name as tag. onCreateDialog builds and sizes the window,
 * and onCreateView wires the clicks and creates one LogOutPCDialogView per view. onStart links the
 * window's dismissal to the fragment's.
 */
package com.zentaria.dallas_mo.message;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.view.LogOutPCDialogView;

/**
 * Bottom sheet style dialog "log out the PC client": the row opens the confirmation
 * LogOutPCDialogView, which logs the PC out and then dismisses this dialog.
 */
public class LogOutPCFrgDialog extends AppCompatDialogFragment implements View.OnClickListener {
    private LinearLayout ll_log_out_pc;
    private ImageView iv_back;
    private LogOutPCDialogView logOutPCDialogView;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View animView = requireActivity().getLayoutInflater().inflate(R.layout.fragment_log_out_pc, null);
        Dialog dialog = new Dialog(requireActivity(), R.style.BottomDialog);
        dialog.setContentView(animView);
        Window window = dialog.getWindow();
        // Bottom gravity, zero decor padding and MATCH_PARENT width make the sheet reach both side
        // edges and the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the whole display including system bars, so the height set below
        // fills the full screen, not only the app area.
        requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        attributes.height = metrics.heightPixels;
        window.setAttributes(attributes);
        return dialog;
    }

    /**
     * setStyle must run before show so the style is in place when the dialog is created.
     */
    public void showDialog(FragmentManager manager) {
        setStyle(STYLE_NORMAL, R.style.BottomDialog);
        show(manager, this.getClass().getName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_out_pc, container, false);
        ll_log_out_pc = view.findViewById(R.id.ll_log_out_pc);
        ll_log_out_pc.setOnClickListener(this);
        iv_back = view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        logOutPCDialogView = new LogOutPCDialogView(requireActivity(), this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (R.id.ll_log_out_pc == v.getId()) {
            logOutPCDialogView.show();
        } else if (R.id.iv_back == v.getId()) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // setOnDismissListener replaces any listener set earlier, so however the window closes,
        // the fragment's own dismiss runs and removes the fragment.
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });
    }
}
