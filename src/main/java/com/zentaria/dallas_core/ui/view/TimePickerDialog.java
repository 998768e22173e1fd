/*
 * Shows an hour and minute picker built from two cyclic number wheels, and reports the chosen time
 * to a listener when OK is tapped. onCreate loads the layout, sizes the wheel text from the screen
 * width, attaches the scroll and click listeners, moves the wheels to the constructor's calendar,
 * then caches the wheel positions. Each finished scroll refreshes that cache. OK hands the cached
 * hour and minute to the listener and then dismisses, while Cancel only dismisses.
 */
package com.zentaria.dallas_core.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.ui.view.whellview.NumericWheelAdapter;
import com.zentaria.dallas_core.ui.view.whellview.OnWheelScrollListener;
import com.zentaria.dallas_core.ui.view.whellview.WheelView;

import java.util.Calendar;

public class TimePickerDialog extends Dialog implements View.OnClickListener {
	
	private Button mNegativeButton,mPositiveButton;
	/**
	 * Hour and minute as last read from the wheels; these are the values OK reports.
	 */
	private int curr_hours;
	private int curr_minute;
	private WheelView wv_hours,wv_minute;
	private int id_2;
	private Calendar mCalendar;
	private TimePickerDialog.OnTimeDialogListener mOnDialogListener;

	public static interface OnTimeDialogListener {
		public abstract void onPositiveButton(int hours, int minute);
	}

	public TimePickerDialog(Context context, int theme) {
		super(context, R.style.dialog);
		id_2 = theme;
	}
	public TimePickerDialog(Context context, Calendar calendar) {
		super(context, R.style.dialog);
		mCalendar = calendar;
	}
	/**
	 * The order matters here: the wheels must be found before they are sized, listened to or
	 * positioned, and the cache is read only after setCalendar has moved them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_time_layout);
		findView();
		adjustView();
		setListener();
		setCalendar(mCalendar);
		setHoursMinute();
	}
	private void findView() {
		mNegativeButton=(Button) findViewById(R.id.alertCancel);
		mPositiveButton = (Button) findViewById(R.id.alertOk);
		wv_hours = (WheelView) findViewById(R.id.hours);
		// The adapter starts at 0, so a wheel's item index equals its value: index 9 shows "09"
		// and means 9 o'clock.
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%1$02d"));
		// Cyclic, so scrolling past 23 wraps back to 00.
		wv_hours.setCyclic(true);
		String label = getContext().getString(R.string.sys_date_hours);
		wv_hours.setLabel(label);
		wv_minute = (WheelView) findViewById(R.id.minute);
		wv_minute.setAdapter(new NumericWheelAdapter(0, 59, "%1$02d"));
		wv_minute.setCyclic(true);
		label = getContext().getString(R.string.sys_date_minute);
		wv_minute.setLabel(label);
	}
	private void adjustView() {
		int textSize = adjustFontSize(getWindow().getWindowManager());
		wv_hours.TEXT_SIZE = textSize;
		wv_minute.TEXT_SIZE = textSize;
	}
	/**
	 * The first width bound the screen does not exceed sets the size: a width of 600 gives 40, 480
	 * gives 34, and anything over 800 keeps 50.
	 */
	public static int adjustFontSize(WindowManager windowmanager) {
        int screenWidth = windowmanager.getDefaultDisplay().getWidth();
        windowmanager.getDefaultDisplay().getHeight();
        int textSize = 50;
        if (screenWidth <= 240)
            textSize = 20;
        else
        if (screenWidth <= 320)
            textSize = 24;
        else
        if (screenWidth <= 480)
            textSize = 34;
        else
        if (screenWidth <= 540)
            textSize = 36;
        else
        if (screenWidth <= 800)
            textSize = 40;
        return textSize;
    }
	/**
	 * Shared by both wheels; only the end of a scroll refreshes the cached time, so a position
	 * mid-scroll is never reported.
	 */
	OnWheelScrollListener onWheelScrollListener = new OnWheelScrollListener() {
		
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}
		
		@Override
		public void onScrollingFinished(WheelView wheel) {
			setHoursMinute();
		}
	};
	private void setListener() {
		wv_hours.addScrollingListener(onWheelScrollListener);
		wv_minute.addScrollingListener(onWheelScrollListener);
		mNegativeButton.setOnClickListener(this);
		mPositiveButton.setOnClickListener(this);
	}
	private void setHoursMinute() {
		curr_hours = wv_hours.getCurrentItem();
		curr_minute = wv_minute.getCurrentItem();
	}
	/**
	 * Returns the current moment with only the hour and minute replaced by the wheel positions, so
	 * date, seconds and milliseconds stay those of now.
	 */
	public Calendar getSetCalendar() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, wv_hours.getCurrentItem());
		c.set(Calendar.MINUTE, wv_minute.getCurrentItem());
		return c;
	}
	/**
	 * A null calendar leaves the wheels as they are. A non-null one needs the wheels already
	 * found, so it works only once onCreate has run. Returns this so calls can be chained.
	 */
	public TimePickerDialog setCalendar(Calendar calendar) {
		if (calendar != null) {
			int year = id_2;
			int hours = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			wv_hours.setCurrentItem(hours);
			wv_minute.setCurrentItem(minute);
		}
		return this;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.alertCancel) {
			dismiss();
		} else if (id == R.id.alertOk) {
			// With no listener set, OK just dismisses.
			if (mOnDialogListener != null) {
				mOnDialogListener.onPositiveButton(curr_hours, curr_minute);
			}
			dismiss();
		}
	}


	public void setOnTimeDialogListener(TimePickerDialog.OnTimeDialogListener onDialogListener) {
		mOnDialogListener = onDialogListener;
	}

}
