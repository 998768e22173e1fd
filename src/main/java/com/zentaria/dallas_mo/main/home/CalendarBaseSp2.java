/*
 * Holds a calendar response shaped like CalendarBase, but it adds no isOK or msg fields of its own
 * and extends CommonResult, and its day records carry three more strings. The nested types share
 * simple names with CalendarBase's. List<CalendarBaseDay> here therefore means this class's own
 * nested type, and the two versions can't be assigned to each other. Accessors store and return
 * list references directly, and the lists are null until set.
 */
package com.zentaria.dallas_mo.main.home;

import com.zentaria.dallas_core.bean.CommonResult;

import java.io.Serializable;
import java.util.List;

public class CalendarBaseSp2 extends CommonResult {
	private String bottomShow;
	private List<CalendarBaseDay> list;
	private List<CalendarBaseDayImage> list2;

	
	public String getBottomShow() {
		return bottomShow;
	}
	public void setBottomShow(String bottomShow) {
		this.bottomShow = bottomShow;
	}
	public List<CalendarBaseDay> getList() {
		return list;
	}
	public void setList(List<CalendarBaseDay> list) {
		this.list = list;
	}
	public List<CalendarBaseDayImage> getList2() {
		return list2;
	}
	public void setList2(List<CalendarBaseDayImage> list2) {
		this.list2 = list2;
	}
	/**
	 * Has the same fields as CalendarBase.CalendarBaseDay plus AttendeeActive, AttendeeColor and
	 * ActiveColor. Those three use capitalised field names while their accessors use the usual
	 * getX/setX form, so the setters assign without this.
	 */
	public static class CalendarBaseDay implements Serializable{
		private String workDate;
		private String dateTypeId;
		private String weekByYear;
		private String weekByMonth;
		private String isOvertime;
		private String isMissingClock;
		private String isTimeOff;
		private String AttendeeActive;
		private String AttendeeColor;
		private String ActiveColor;
		/**
		 * Public and without accessors, starting true for each new record.
		 */
		public boolean isDay = true;
		
		public String getWorkDate() {
			return workDate;
		}
		public void setWorkDate(String workDate) {
			this.workDate = workDate;
		}
		public String getDateTypeId() {
			return dateTypeId;
		}
		public void setDateTypeId(String dateTypeId) {
			this.dateTypeId = dateTypeId;
		}
		public String getWeekByYear() {
			return weekByYear;
		}
		public void setWeekByYear(String weekByYear) {
			this.weekByYear = weekByYear;
		}
		public String getWeekByMonth() {
			return weekByMonth;
		}
		public void setWeekByMonth(String weekByMonth) {
			this.weekByMonth = weekByMonth;
		}
		public String getIsOvertime() {
			return isOvertime;
		}
		public void setIsOvertime(String isOvertime) {
			this.isOvertime = isOvertime;
		}
		public String getIsMissingClock() {
			return isMissingClock;
		}
		public void setIsMissingClock(String isMissingClock) {
			this.isMissingClock = isMissingClock;
		}
		public String getIsTimeOff() {
			return isTimeOff;
		}
		public void setIsTimeOff(String isTimeOff) {
			this.isTimeOff = isTimeOff;
		}
		public String getAttendeeActive() {
			return AttendeeActive;
		}
		public void setAttendeeActive(String attendeeActive) {
			AttendeeActive = attendeeActive;
		}
		public String getAttendeeColor() {
			return AttendeeColor;
		}
		public void setAttendeeColor(String attendeeColor) {
			AttendeeColor = attendeeColor;
		}
		public String getActiveColor() {
			return ActiveColor;
		}
		public void setActiveColor(String activeColor) {
			ActiveColor = activeColor;
		}
		
	}
	/**
	 * Matches CalendarBase.CalendarBaseDayFlag field for field, but with capitalised field names
	 * and a different class name, so the two are separate types.
	 */
	public static class CalendarBaseDayImage implements Serializable{
		private String IconType;
		private String IconName;
		private String IconImg;
		public String getIconType() {
			return IconType;
		}
		public void setIconType(String iconType) {
			IconType = iconType;
		}
		public String getIconName() {
			return IconName;
		}
		public void setIconName(String iconName) {
			IconName = iconName;
		}
		public String getIconImg() {
			return IconImg;
		}
		public void setIconImg(String iconImg) {
			IconImg = iconImg;
		}
	}
}
