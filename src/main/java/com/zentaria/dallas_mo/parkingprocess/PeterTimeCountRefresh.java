/*
 * Countdown timer whose tick and finish behaviour is chosen by a flag. With flag 1 each tick
 * writes the remaining time as mm:ss into the TextView, and finishing opens an overtime
 * PromptInfoDialogFrg. With flags 2 and 3 each tick shows "OK (Ns)" on the button, and finishing
 * restores the plain label, black text and clickability.
 */
package com.zentaria.dallas_mo.parkingprocess;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

public class PeterTimeCountRefresh extends CountDownTimer {
    private TextView textView;
    private Context context;
    private CarDetalsFrg carDetalsFrg;
    /**
     * Expected to be 1, 2 or 3; any other value makes ticks and finish do nothing.
     */
    private int mFlag;
    private Button mBtnOk;
    private ParkingApplyFrg ParkingApplyFrg;
    /**
     * Remaining milliseconds as of the latest tick.
     */
    private long millisUntilFinished;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public PeterTimeCountRefresh(long millisInFuture, long countDownInterval, TextView textView
            , Context context, CarDetalsFrg carDetalsFrg,int flag,Button btnOk,ParkingApplyFrg ParkingApplyFrg) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.context = context;
        this.carDetalsFrg = carDetalsFrg;
        mFlag = flag;
        mBtnOk=btnOk;
        this.ParkingApplyFrg=ParkingApplyFrg;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.millisUntilFinished=millisUntilFinished;
        if (mFlag==1){

            // The seconds value is already a whole number, so this pattern prints it with no
            // decimals.
            DecimalFormat dec = new DecimalFormat("##.##");
            // Minutes come from long division by 60000 and seconds from the remainder divided by
            // 1000. For 125500 ms: 2 minutes, 125500 % 60000 = 5500, 5500 / 1000 = 5, both under
            // 10, so the text is "02:05".
            if ((int)Math.floor(millisUntilFinished/60000)<10){
                if ((int)Math.floor(millisUntilFinished%60000)/1000<10){
                    textView.setText("0" + (int) Math.floor(millisUntilFinished / 60000) + ":0" + dec.format(millisUntilFinished % 60000 / 1000));
                }else {
                    textView.setText("0" + (int) Math.floor(millisUntilFinished / 60000) + ":" + dec.format(millisUntilFinished % 60000 / 1000));
                }
            }else {
                if ((int)Math.floor(millisUntilFinished%60000)/1000<10){
                    textView.setText((int) Math.floor(millisUntilFinished / 60000) + ":0" + dec.format(millisUntilFinished % 60000 / 1000));
                }else {
                    // Ten or more minutes print unpadded; 605000 ms gives 10 minutes and 5
                    // seconds, shown as "10:05".
                    textView.setText((int) Math.floor(millisUntilFinished / 60000) + ":" + dec.format(millisUntilFinished % 60000 / 1000));
                }
            }

        } else if (mFlag==2||mFlag==3){
            // Whole seconds left, e.g. 2400 ms gives "OK (2s)".
            mBtnOk.setText("OK ("+((int)(Math.floor(millisUntilFinished/1000)))+"s)");
        }

    }

    @Override
    public void onFinish() {
        if (mFlag==1){
            // Tag 1 dialog with empty content and no ParkingProcessFrg, since tag 1 uses only the
            // car and apply fragments; context must be an AppCompatActivity for this cast.
            PromptInfoDialogFrg promptInfoDialogFrg=new PromptInfoDialogFrg(context,carDetalsFrg,1,"",null,ParkingApplyFrg);
            promptInfoDialogFrg.show(((AppCompatActivity)context).getSupportFragmentManager(), "dialog");
        }else if (mFlag==2){
            // Flags 2 and 3 unlock the button in exactly the same way.
            mBtnOk.setText("OK");
            mBtnOk.setTextColor(Color.parseColor("#000000"));
            mBtnOk.setClickable(true);
        } else if (mFlag==3){
            mBtnOk.setText("OK");
            mBtnOk.setTextColor(Color.parseColor("#000000"));
            mBtnOk.setClickable(true);
        }

    }
}
