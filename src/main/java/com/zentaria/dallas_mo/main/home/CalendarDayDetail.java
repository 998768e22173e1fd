/*
 * Holds the detail for one calendar day as serializable data: a status string, a message, a list
 * of clock entries and a list of time-off entries. Every value in every type here is a String,
 * including those named for times, lengths and hours, so parsing and number handling fall to
 * whoever reads them. Accessors store and return references unchanged, so the lists are shared
 * with callers and are null until set.
 */
package com.zentaria.dallas_mo.main.home;

import java.io.Serializable;
import java.util.List;

public class CalendarDayDetail implements Serializable{

	/**
	 * Status is kept as text, not a boolean.
	 */
	private String isOK;
	private String msg;
	private List<DayClockBean> list;
	private List<DayTimeOffBean> list2;
	
	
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
	public List<DayClockBean> getList() {
		return list;
	}
	public void setList(List<DayClockBean> list) {
		this.list = list;
	}
	public List<DayTimeOffBean> getList2() {
		return list2;
	}
	public void setList2(List<DayTimeOffBean> list2) {
		this.list2 = list2;
	}
	/**
	 * Clock entry of eight strings; unlike DayTimeOffBean, it keeps lowercase field names.
	 */
	public static class DayClockBean implements Serializable{
		private String name;
		private String titleColour;
		private String info;
		/**
		 * na and naLen are separate strings; nothing here ties naLen to the length of na.
		 */
		private String na;
		private String naLen;
		private String colour;
		private String shiftCode;
		private String clockTime;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getTitleColour() {
			return titleColour;
		}
		public void setTitleColour(String titleColour) {
			this.titleColour = titleColour;
		}
		public String getInfo() {
			return info;
		}
		public void setInfo(String info) {
			this.info = info;
		}
		public String getNa() {
			return na;
		}
		public void setNa(String na) {
			this.na = na;
		}
		public String getNaLen() {
			return naLen;
		}
		public void setNaLen(String naLen) {
			this.naLen = naLen;
		}
		public String getColour() {
			return colour;
		}
		public void setColour(String colour) {
			this.colour = colour;
		}
		public String getShiftCode() {
			return shiftCode;
		}
		public void setShiftCode(String shiftCode) {
			this.shiftCode = shiftCode;
		}
		public String getClockTime() {
			return clockTime;
		}
		public void setClockTime(String clockTime) {
			this.clockTime = clockTime;
		}
		
	}

	/**
	 * Time-off entry of ten strings with capitalised field names. Its setters assign to the field
	 * directly without this, while the accessors keep the standard getName/setName style.
	 */
	public static class DayTimeOffBean implements Serializable{
		private String Name;
		private String TitleColour;
		private String MonthTime;
		private String MtLen;
		private String Colour;
		private String Type;
		/**
		 * IsFin and OtHours are strings too, so any flag or number must be parsed by the reader.
		 */
		private String IsFin;
		private String OtHours;
		/**
		 * StartTime and EndTime are independent strings; no ordering between them is checked.
		 */
		private String StartTime;
		private String EndTime;

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public String getTitleColour() {
			return TitleColour;
		}

		public void setTitleColour(String titleColour) {
			TitleColour = titleColour;
		}

		public String getMonthTime() {
			return MonthTime;
		}

		public void setMonthTime(String monthTime) {
			MonthTime = monthTime;
		}

		public String getMtLen() {
			return MtLen;
		}

		public void setMtLen(String mtLen) {
			MtLen = mtLen;
		}

		public String getColour() {
			return Colour;
		}

		public void setColour(String colour) {
			Colour = colour;
		}

		public String getType() {
			return Type;
		}

		public void setType(String type) {
			Type = type;
		}

		public String getIsFin() {
			return IsFin;
		}

		public void setIsFin(String isFin) {
			IsFin = isFin;
		}

		public String getOtHours() {
			return OtHours;
		}

		public void setOtHours(String otHours) {
			OtHours = otHours;
		}

		public String getStartTime() {
			return StartTime;
		}

		public void setStartTime(String startTime) {
			StartTime = startTime;
		}

		public String getEndTime() {
			return EndTime;
		}

		public void setEndTime(String endTime) {
			EndTime = endTime;
		}
	}
}
