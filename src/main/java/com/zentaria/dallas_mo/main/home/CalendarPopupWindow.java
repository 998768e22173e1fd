/*
 * Shows a month calendar in a popup over a dimmed activity and reports the tapped day through
 * OnGetData. setOnData must come first: it reads a month/day/year start date from UpOrDown,
 * inflates the views, fills the grid and applies the window styles. initData rebuilds the shared
 * listDay cells for the month in newCalendar, and the previous and next buttons shift that
 * calendar by a month and rebuild. A tap on a numbered cell sends month/day/year to toCalendar and
 * dismisses, and onDismiss undoes the dimming.
 */
package com.zentaria.dallas_mo.main.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentaria.dallas_core.util.date.DateUtils;
import com.zentaria.dallas_mo.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarPopupWindow extends PopupWindow implements
		View.OnClickListener, PopupWindow.OnDismissListener {
	private Activity context;
	private TextView tv_last, tv_next, tv_month;
	private GridView gridview_week, gridview_calendar;
	private View popupView;
	private ImageView img_close;

	private WeekAdapter weekAdapter;
	private CalenderAdapter calenderAdapter;

	private String formCode = "";
	/**
	 * Labels start at Sunday, so a column index equals Calendar.DAY_OF_WEEK minus one.
	 */
	private String[] weekInfo = new String[] { "Sun", "Mon", "Tue", "Wed",
			"Thu", "Fri", "Sat" };
	private String[] monthInfo = new String[] { "January", "February", "March",
			"April", "May", "June", "July", "August", "September", "October",
			"Novemver", "December" };
	private Calendar newCalendar = Calendar.getInstance();
	private OnGetData onGetData;
	private List<CalendarDay> listDay;
	/**
	 * Column 0 to 6 of the marked date's weekday. It is -1 when the shown month doesn't contain
	 * that date, so WeekAdapter highlights no column.
	 */
	private int weekFlag = -1;// weekday flag
	private int year;
	private int month;
	/**
	 * Day of month to mark in the grid; 0 means none, since cells are numbered from 1.
	 */
	private int day;
	private float density;

	public CalendarPopupWindow(Activity context) {
		super(context);
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
	}

	@SuppressLint("InflateParams")
	private void addView(Activity context) {
		LayoutInflater inflater = context.getLayoutInflater();
		popupView = inflater.inflate(R.layout.fragment_home_popup, null);
		gridview_week = (GridView) popupView.findViewById(R.id.gridview_week);
		gridview_calendar = (GridView) popupView
				.findViewById(R.id.gridview_calendar);
		tv_last = (TextView) popupView.findViewById(R.id.tv_last);
		tv_month = (TextView) popupView.findViewById(R.id.tv_month);
		tv_next = (TextView) popupView.findViewById(R.id.tv_next);
		img_close = (ImageView) popupView.findViewById(R.id.img_close);
		gridview_week.setAdapter(new WeekAdapter());
		tv_last.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		this.setContentView(popupView);
	}

	/**
	 * Without a listener nothing is built, and the content view stays unset.
	 */
	public void setOnData(OnGetData getData) {
		this.onGetData = getData;
		if (onGetData != null) {
			formCode = onGetData.UpOrDown();
			addView(context);
			getNowCalendar(formCode);
			initData();
			setStyles();
		}
	}

	/**
	 * 获取当前设置日期
	 * 
	 */
	private void getNowCalendar(String date) {
		// formCode is month/day/year, so the second slash-separated field is the day; parseInt
		// throws on a non-numeric field.
		this.day = Integer.parseInt(date.split("\\/")[1]);
		newCalendar = DateUtils.StringToCalendar(date);
		this.year = newCalendar.get(Calendar.YEAR);
		this.month = newCalendar.get(Calendar.MONTH);
		tv_month.setText(monthInfo[month]);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获取当月的一号
		newCalendar.set(Calendar.DAY_OF_MONTH, 1);
		// 获取一号的星期
		int weekDay = newCalendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the
		// number of blank cells before day 1. A month starting on a Wednesday gets 3.
		weekDay = weekDay - 1;
		// The list is cleared rather than replaced because CalenderAdapter keeps this same
		// reference. notifyDataSetChanged shows the new cells only if the adapter's own list is
		// the one refilled.
		if (listDay == null) {
			listDay = new ArrayList<CalendarDay>();
		} else {
			listDay.clear();
		}
		for (int i = 0; i < weekDay; i++) {
			CalendarDay info = new CalendarDay();
			info.setDay(false);
			listDay.add(info);
		}
		// 获取当月的最大一天
		int lastDay = DateUtils.getMonthLastDay(newCalendar);
		// A day is marked only when the shown year and 1-based month equal formCode's third and
		// first fields. newCalendar then moves to that day; otherwise it stays on the 1st. The
		// month buttons shift from whichever day it holds.
		if (this.year == Integer.parseInt(formCode.split("\\/")[2])
				&& (this.month + 1) == Integer.parseInt(formCode.split("\\/")[0])) {
			this.day = Integer.parseInt(formCode.split("\\/")[1]);
			newCalendar.set(Calendar.DAY_OF_MONTH, this.day);
			weekFlag = newCalendar.get(Calendar.DAY_OF_WEEK) - 1;
		} else {
			this.day = 0;
			weekFlag = -1;
		}
		// Each day cell carries its number as text, and only the cell equal to day is marked; with
		// day at 0 none is.
		for (int i = 1; i <= lastDay; i++) {
			CalendarDay info = new CalendarDay();
			info.setDay(true);
			info.setWorkDate(Integer.toString(i));
			if (i == this.day) {
				info.setNowDay(true);
			} else {
				info.setNowDay(false);
			}
			listDay.add(info);
		}
		int res = 0;
		// Trailing blanks pad the grid to whole weeks. For example, 3 leading blanks plus 31 days
		// make 34 cells; 34 % 7 is 6, so 1 blank is added for 35. An exact multiple gives 7 - 0 =
		// 7, which is treated as 0.
		if (7 - listDay.size() % 7 == 7) {
			res = 0;
		} else {
			res = 7 - listDay.size() % 7;
		}
		for (int i = 0; i < res; i++) {
			CalendarDay info = new CalendarDay();
			info.setDay(false);
			listDay.add(info);
		}
		// Adapters are created on the first call and only refreshed afterwards, so the grids keep
		// their adapters across month changes.
		if (calenderAdapter == null) {
			calenderAdapter = new CalenderAdapter(context, listDay);
			gridview_calendar.setAdapter(calenderAdapter);
		} else {
			calenderAdapter.notifyDataSetChanged();
		}
		if (weekAdapter == null) {
			weekAdapter = new WeekAdapter();
			gridview_week.setAdapter(weekAdapter);
		} else {
			weekAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rearranges a month/day/year string to year/month/day, so a/b/c becomes c/a/b. Fewer than
	 * three fields throw ArrayIndexOutOfBoundsException.
	 */
	private String getData(String date) {
		String[] strs = date.split("\\/");
		String result = strs[2] + "/" + strs[0] + "/" + strs[1];
		return result;
	}

	/**
	 * 设置属性
	 */
	private void setStyles() {
		setFocusable(true);// 获取焦点
		setOutsideTouchable(true);// 外部可点
		// When a touch is released, its y within the popup view is compared with ll_share's top,
		// and a release above that top closes the window. The listener returns true for every
		// event it sees.
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				int height = popupView.findViewById(R.id.ll_share).getTop();
				float y = event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		setAnimationStyle(R.style.take_photo_anim);// 设置动画
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);// 设置背景
		this.setBackgroundDrawable(dw);
		// Registering itself as the dismiss listener ties every dismissal, including the one after
		// a day tap, to onDismiss restoring the alpha.
		this.setOnDismissListener(this);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		setBackgroundAlpha(0.6f);
		super.showAtLocation(parent, gravity, x, y);
	}

	// 关闭窗口时重置窗口透明度
	public void onDismiss() {
		setBackgroundAlpha(1f);
	}

	// 被遮住部分的透明度设置
	public void setBackgroundAlpha(float bgAlpha) {
		// Changes the alpha of the activity's own window. It sets FLAG_DIM_BEHIND for any value
		// other than exactly 1 and clears it at 1. The changed attributes take effect only once
		// written back with setAttributes.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		if (bgAlpha == 1) {
			context.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			context.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		context.getWindow().setAttributes(lp);
	}

	/**
	 * toCalendar receives a tapped date as month/day/year; UpOrDown supplies the starting date in
	 * that same format, as read by getNowCalendar and initData.
	 */
	public interface OnGetData {
		void toCalendar(String date);

		String UpOrDown();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.tv_last) {
			// The month shift starts from the day initData left in newCalendar. Year, month and
			// the label are reread from the result before the grid is rebuilt.
			newCalendar = DateUtils.minusMonth(newCalendar);
			this.year = newCalendar.get(Calendar.YEAR);
			this.month = newCalendar.get(Calendar.MONTH);
			tv_month.setText(monthInfo[month]);
			initData();
		} else if (viewId == R.id.tv_next) {
			newCalendar = DateUtils.addMonth(newCalendar);
			this.year = newCalendar.get(Calendar.YEAR);
			this.month = newCalendar.get(Calendar.MONTH);
			tv_month.setText(monthInfo[month]);
			initData();
		}
	}

	class WeekAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return weekInfo.length;
		}

		@Override
		public Object getItem(int position) {
			return weekInfo[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_home_popup_week, null);
				mHolder = new ViewHolder();
				mHolder.tv_week_item = (TextView) convertView
						.findViewById(R.id.tv_week_item);
				mHolder.view_01 = convertView.findViewById(R.id.view_01);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Both branches set view_01's background, so a recycled view never keeps a highlight
			// from another column.
			if (weekFlag == position) {
				mHolder.view_01.setBackgroundResource(R.color.calendar_popup_red);
			} else {
				mHolder.view_01
						.setBackgroundResource(R.color.gray_splitter_bg);
			}
			mHolder.tv_week_item.setText(weekInfo[position]);
			return convertView;
		}

		class ViewHolder {
			TextView tv_week_item;
			View view_01;
		}
	}

	class CalenderAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CalendarDay> calender;

		public CalenderAdapter(Context context, List<CalendarDay> calender) {
			inflater = LayoutInflater.from(context);
			this.calender = calender;
		}

		@Override
		public int getCount() {
			return calender.size();
		}

		@Override
		public Object getItem(int position) {
			return calender.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_home_popup_day, null);
				mHolder = new ViewHolder();
				mHolder.rl_day = (RelativeLayout) convertView
						.findViewById(R.id.rl_day);
				mHolder.tv_day = (TextView) convertView
						.findViewById(R.id.tv_day);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			CalendarDay info = calender.get(position);
			// Text and click handling are set in both branches, so a recycled cell doesn't keep a
			// previous cell's number or listener. Marked days use red text and other days black.
			if (info.isDay()) {
				if (info.isNowDay()) {
					mHolder.tv_day.setText(info.getWorkDate());
					mHolder.tv_day.setTextColor(context.getResources().getColor(R.color.red));
				} else {
					mHolder.tv_day.setText(info.getWorkDate());
					mHolder.tv_day.setTextColor(context.getResources().getColor(R.color.black));
				}
				mHolder.rl_day.setOnClickListener(new CalenderListener(position,info));
				mHolder.rl_day.setClickable(true);
			} else {
				mHolder.tv_day.setText("");
				mHolder.tv_day.setBackgroundResource(R.color.transparent);
				mHolder.rl_day.setClickable(false);
				mHolder.rl_day.setOnClickListener(null);
			}


			return convertView;
		}
		
		class CalenderListener implements View.OnClickListener {
			private int position;
			private CalendarDay info;
			
			public CalenderListener(int position,CalendarDay info) {
				this.position = position;
				this.info = info;
			}
			@Override
			public void onClick(View v) {
				// Writes the outer day field. The date passed on is month/day/year, built from the
				// current month (0-based, hence the +1) and year fields.
				day = Integer.parseInt(info.getWorkDate());
				String date = Integer.toString(month + 1) + "/" + Integer.toString(day) + "/" + Integer.toString(year);
				onGetData.toCalendar(date);
				// Dismissing triggers onDismiss, which restores the activity window's alpha.
				dismiss();
			}
		}
		class ViewHolder {
			RelativeLayout rl_day;
			TextView tv_day;
		}
	}
}
