/*
 * Carries a time-off hours result on top of CommonResult: overall available and taken totals, plus
 * a list of per-category HoursInfo rows. Every figure is kept as a string, formatted like "365.00"
 * in the sample comments, so callers must parse it before doing any arithmetic. Both classes hold
 * state only in fields with plain getters and setters.
 */
package com.zentaria.dallas_mo.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class TimeOffHoursInfo extends CommonResult {
    /**
     * Field names begin with a capital letter, matching the keys shown in the sample comments
     * rather than Java naming style.
     */
    private String AvailableHours;
    private String TakenHours;
    /**
     * Stays null until setList is called; nothing here replaces it with an empty list.
     */
    private List<HoursInfo> list;

    public String getAvailableHours() {
        return AvailableHours;
    }

    public void setAvailableHours(String availableHours) {
        AvailableHours = availableHours;
    }

    public String getTakenHours() {
        return TakenHours;
    }

    public void setTakenHours(String takenHours) {
        TakenHours = takenHours;
    }

    public List<HoursInfo> getList() {
        return list;
    }

    public void setList(List<HoursInfo> list) {
        this.list = list;
    }

    /**
     * One row per leave category; HaveFh is a flag string whose sample value is "Y".
     */
    public static class HoursInfo{
        private String Category;
        //"HoursTaken": "365.00",
        private String HoursTaken;
        //"AvailableHours": "0.00",
        private String AvailableHours;
        //"TtlHours": "0.00",
        private String TtlHours;
        //"CanLeaveHours": "1464.00",
        private String CanLeaveHours;
        //"HaveFh": "Y"
        private String HaveFh;

        public String getCategory() {
            return Category;
        }

        public void setCategory(String category) {
            Category = category;
        }

        public String getHoursTaken() {
            return HoursTaken;
        }

        public void setHoursTaken(String hoursTaken) {
            HoursTaken = hoursTaken;
        }

        public String getAvailableHours() {
            return AvailableHours;
        }

        public void setAvailableHours(String availableHours) {
            AvailableHours = availableHours;
        }

        public String getTtlHours() {
            return TtlHours;
        }

        public void setTtlHours(String ttlHours) {
            TtlHours = ttlHours;
        }

        public String getCanLeaveHours() {
            return CanLeaveHours;
        }

        public void setCanLeaveHours(String canLeaveHours) {
            CanLeaveHours = canLeaveHours;
        }

        public String getHaveFh() {
            return HaveFh;
        }

        public void setHaveFh(String haveFh) {
            HaveFh = haveFh;
        }
    }
}
