/*
 * Holds a list of calendar days on top of CommonResult, each with a work date, a click flag and a
 * public isDay switch.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class GroupCalendarBean extends CommonResult {

    private List<CalendarBean> list;




    public static class CalendarBean {
        private String workDate;
        private String isClick;
        /**
         * Public and starts as true, so every new day counts as a day until code sets it to false;
         * it has no getter or setter.
         */
        public boolean isDay = true;

        public String getWorkDate() {
            return workDate;
        }

        public String getIsClick() {
            return isClick;
        }

        public void setWorkDate(String workDate) {
            this.workDate = workDate;
        }

        public void setIsClick(String isClick) {
            this.isClick = isClick;
        }


    }


    public List<CalendarBean> getList() {
        return list;
    }

    public void setList(List<CalendarBean> list) {
        this.list = list;
    }
}
