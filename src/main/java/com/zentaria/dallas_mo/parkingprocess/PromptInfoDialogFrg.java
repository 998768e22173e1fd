/*
 * Modal prompt whose title, text and OK action depend on mTag. Tag 1 is an overtime notice. Tags 2
 * and 3 report a successful application and lock OK for three seconds through a
 * PeterTimeCountRefresh in button mode. On OK, tags 1 and 2 dismiss, pop the CarDetalsFrg and
 * refresh ParkingApplyFrg, while tag 3 clears and refreshes ParkingProcessFrg before dismissing.
 * The back key and outside taps are blocked, so OK is the only way out.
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
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

/**
 * Lint is suppressed because the dialog gets its state through this argument constructor.
 */
@SuppressLint("ValidFragment")
public class PromptInfoDialogFrg  extends DialogFragment implements View.OnClickListener{
    private Context mContext;
    private View mView;
    private TextView mTvTitle,mTvContent;
    private Button mBtnOk;
    private CarDetalsFrg mCarDetalsFrg;
    /**
     * 1, 2 or 3; any other value keeps the layout's text and makes OK do nothing.
     */
    private int mTag;
    private String mContent;
    private ParkingProcessFrg mParkingProcessFrg;
    private ParkingApplyFrg mParkingApplyFrg;
    private PeterTimeCountRefresh mTimer;
    @SuppressLint("ValidFragment")
    public PromptInfoDialogFrg(Context context,CarDetalsFrg carDetalsFrg,int tag,String content,ParkingProcessFrg ParkingProcessFrg,ParkingApplyFrg ParkingApplyFrg){
        mContext=context;
        mCarDetalsFrg=carDetalsFrg;
        mTag=tag;
        mContent=content;
        mParkingProcessFrg=ParkingProcessFrg;
        mParkingApplyFrg=ParkingApplyFrg;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // Passing the content view as parent with attachToRoot false lets the root's layout params
        // resolve without attaching the view.
        mView=inflater.inflate(R.layout.dialog_prompt_info, (ViewGroup) window.findViewById(android.R.id.content),false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back key so the dialog cannot be left without OK.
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
        mBtnOk=(Button)mView.findViewById(R.id.btn_ok);
        mTvTitle=(TextView)mView.findViewById(R.id.tv_title);
        mTvContent=(TextView)mView.findViewById(R.id.tv_content);
        // set before the 3-second lock below: setOnClickListener makes the button clickable again
        mBtnOk.setOnClickListener(this);
        if (mTag==1){
            mTvTitle.setText("Overtime");
            mTvContent.setText("Please select again.");
        }else if (mTag==2||mTag==3){
            mTvTitle.setText("Successful application");
            mTvContent.setText(mContent);
            // Non-clickable with grey text until the timer's onFinish restores the button.
            mBtnOk.setClickable(false);
            mBtnOk.setTextColor(Color.parseColor("#A2A2A2"));
            mBtnOk.setText("OK (3s)");
            // 3000 ms in total with a tick every 1000 ms; flag 2 works on the button only, so the
            // null TextView is never touched, and tag 3 uses the same flag.
            mTimer=new PeterTimeCountRefresh(3000, 1000
                    ,null, mContext,mCarDetalsFrg,2,mBtnOk,mParkingApplyFrg);
            mTimer.start();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // Tags 1 and 2 need both mCarDetalsFrg and mParkingApplyFrg non-null; tag 3 needs only
            // mParkingProcessFrg.
            if (mTag==1||mTag==2){
                dismiss();
                mCarDetalsFrg.pop();
                // Hides the mLlShowNum view before ParkingApplyFrg redraws through showAgain.
                mParkingApplyFrg.mLlShowNum.setVisibility(View.GONE);
                mParkingApplyFrg.showAgain();
            }else if (mTag==3){
                // For tag 3 the parking fragment is cleared and redrawn before the dialog
                // dismisses.
                mParkingProcessFrg.removeAllPark();
                mParkingProcessFrg.showAgain();
                dismiss();
            }
        }
    }
}
