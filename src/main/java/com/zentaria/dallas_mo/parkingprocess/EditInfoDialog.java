/*
 * Modal dialog warning that a car's information is incomplete, with its text chosen by the static
 * ParkingProcessFrg.CLICK_CAR_INDEX. onCreateView inflates the layout, makes the window full width
 * with a transparent background and blocks the back key and outside taps, so only the buttons
 * close it. For car 1 a single OK just dismisses. For cars 2 and 3 a confirm/cancel pair is shown
 * instead, and confirming also pops the EditCarFrg passed to the constructor.
 */
package com.zentaria.dallas_mo.parkingprocess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

/**
 * Lint is suppressed for the argument constructor; when the framework re-creates the fragment it
 * uses the no-arg constructor, leaving mContext and mEditCarFrg null.
 */
@SuppressLint("ValidFragment")
public class EditInfoDialog extends DialogFragment implements View.OnClickListener{
    private Context mContext;
    private View mView;
    private TextView mTvContent;
    private Button mBtnOk,mBtnCancel,mBtnOk1;
    private LinearLayout mLlOterCar;
    private EditCarFrg mEditCarFrg;
    public EditInfoDialog(){
    }
    @SuppressLint("ValidFragment")
    public EditInfoDialog(Context context,EditCarFrg editCarFrg){
        mContext=context;
        mEditCarFrg=editCarFrg;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // Passing the content view as parent with attachToRoot false lets the root's layout params
        // resolve without attaching the view.
        mView=inflater.inflate(R.layout.dialog_edit_info, (ViewGroup) window.findViewById(android.R.id.content),false);
        // A transparent window background removes the default dialog frame so the layout's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key; every other key is left to the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        initView();
        return mView;
    }

    private void initView() {
        mTvContent=(TextView)mView.findViewById(R.id.tv_content);
        mBtnOk=(Button)mView.findViewById(R.id.btn_ok);
        mLlOterCar=(LinearLayout)mView.findViewById(R.id.ll_other_car);
        mBtnOk1=(Button)mView.findViewById(R.id.btn_ok1);
        mBtnCancel=(Button)mView.findViewById(R.id.btn_cancel);
        mBtnOk.setOnClickListener(this);
        mBtnOk1.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        // Read when the view is created; any index other than 1 to 3 keeps the layout's default
        // text and buttons.
        if (ParkingProcessFrg.CLICK_CAR_INDEX==1){
            mTvContent.setText("Applied parking slot require to keep information of one car at least.Please complete Car1 information.");
        }else if (ParkingProcessFrg.CLICK_CAR_INDEX==2){
            mTvContent.setText("The information of car2 is incomplete and it will not be saved if returned.Would you like to \"confirm\" return");
            // Swaps the single OK for the row holding btn_ok1 and btn_cancel.
            mBtnOk.setVisibility(View.GONE);
            mLlOterCar.setVisibility(View.VISIBLE);
        } else if (ParkingProcessFrg.CLICK_CAR_INDEX==3){
            mTvContent.setText("The information of car3 is incomplete and it will not be saved if returned.Would you like to \"confirm\" return");
            mBtnOk.setVisibility(View.GONE);
            mLlOterCar.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // btn_ok and btn_cancel only dismiss; btn_ok1 also leaves the edit screen.
        if (id == R.id.btn_ok) {
            dismiss();
        } else if (id == R.id.btn_ok1) {
            dismiss();
            // Null when the dialog came from the no-arg constructor.
            if (mEditCarFrg != null) {
                mEditCarFrg.pop();
            }
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }
}
