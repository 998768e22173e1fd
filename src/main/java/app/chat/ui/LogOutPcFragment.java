/*
 * Shows a full-height dialog anchored to the bottom of the screen, with a log-out row and a back
 * icon. onCreateDialog builds the window and sizes it, and onCreateView supplies the content whose
 * clicks are handled here. The log-out row opens a LogoutDialog and the back icon dismisses the
 * fragment.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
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

import androidx.fragment.app.FragmentManager;

import com.zentaria.dallas_mo.R;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.chat.emoji2.LogoutDialog;

public class LogOutPcFragment   extends AppCompatDialogFragment implements View.OnClickListener {
    private LinearLayout llLogOut;
    private ImageView backImage;
    private LogoutDialog logOutPopup;

    @SuppressLint("NewApi")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //这里使用自定义的style(@style/BottomDialog)
        View animView = getActivity().getLayoutInflater().inflate(R.layout.fragment_log_out_pc, null);
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.setContentView(animView);
        dialog.show();
        Window window = dialog.getWindow();
        //设置对齐方式
        window.setGravity(Gravity.BOTTOM);
        //设置内边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        // The WRAP_CONTENT height is then replaced by the real display height in pixels, which
        // includes the system bar areas, so the dialog covers the whole screen.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置dialog高度为屏幕高度
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        attributes.height = metrics.heightPixels;

        window.setAttributes(attributes);
        return dialog;
    }

    /**
     * Uses the class name as the fragment tag. setStyle runs after show, but onCreateDialog passes
     * BottomDialog straight to the Dialog constructor, so that style applies either way.
     */
    public void showDialog(FragmentManager manager) {
        super.show(manager, this.getClass().getName());
        setStyle(STYLE_NORMAL, R.style.BottomDialog);
    }

    /**
     * DialogFragment places the view returned here into the dialog in place of the layout inflated
     * in onCreateDialog; the click listeners are attached only to this copy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View animView = inflater.inflate(R.layout.fragment_log_out_pc, container, false);
        llLogOut=animView.findViewById(R.id.ll_log_out_pc);
        llLogOut.setOnClickListener(this);
        backImage=animView.findViewById(R.id.iv_back);
        backImage.setOnClickListener(this);
        logOutPopup=new LogoutDialog(getActivity(),this);
        return animView;
    }

    @Override
    public void onClick(View v) {
        if (R.id.ll_log_out_pc==v.getId()){
            logOutPopup.show();
        }else  if (R.id.iv_back==v.getId()){
            dismiss();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Closing the dialog itself, for example with the back key, also removes the fragment
        // through dismiss().
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });
    }
}
