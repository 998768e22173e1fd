/*
 * Holds one calendar response as plain serializable data: a status string and message, a
 * bottomShow string, one list of per-day records and a second list of icon records. Nothing here
 * checks or links the two lists. Each accessor only stores or returns the reference it is given,
 * so the lists are shared with callers and stay null until set.
 */
package com.zentaria.dallas_mo.main.home;

import java.io.Serializable;
import java.util.List;

public class CalendarBase implements Serializable{

	/**
	 * isOK is text rather than a boolean, so callers compare its string value themselves.
	 */
	private String isOK;
	private String msg;
	private String bottomShow;
	private List<CalendarBaseDay> list;
	private List<CalendarBaseDayFlag> list2;
	
	public String getIsOK() {
		return isOK;
	}
	public void setIsOK(String isOK) {
		this.isOK = isOK;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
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
	public List<CalendarBaseDayFlag> getList2() {
		return list2;
	}
	public void setList2(List<CalendarBaseDayFlag> list2) {
		this.list2 = list2;
	}

	/**
	 * Per-day record whose values are all strings, including the is-prefixed flags and the week
	 * numbers, none of which are parsed here.
	 */
	public static class CalendarBaseDay implements Serializable{
		private String workDate;
		private String dateTypeId;
		private String weekByYear;
		private String weekByMonth;
		private String isOvertime;
		private String isMissingClock;
		private String isTimeOff;
		/**
		 * isDay is a public field with no accessor pair and starts true, so every new record
		 * counts as a day until code sets it false.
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
		
	}
	/**
	 * Icon record of three strings with no behaviour beyond its accessors.
	 */
	public static class CalendarBaseDayFlag implements Serializable{
		private String iconType;
		private String iconName;
		private String iconImg;
		public String getIconType() {
			return iconType;
		}
		public void setIconType(String iconType) {
			this.iconType = iconType;
		}
		public String getIconName() {
			return iconName;
		}
		public void setIconName(String iconName) {
			this.iconName = iconName;
		}
		public String getIconImg() {
			return iconImg;
		}
		public void setIconImg(String iconImg) {
			this.iconImg = iconImg;
		}
	}
}
