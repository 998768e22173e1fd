/*
 * One cell of the popup month grid: a day flag, a highlight flag and the day number as text.
 */
package com.zentaria.dallas_mo.main.home;

public class CalendarDay {
    /**
     * Both flags default to true. Padding cells only clear isDay, which is enough because the grid
     * adapter reads isNowDay only when isDay is set.
     */
    public boolean isNowDay = true;
    public boolean isDay = true;
    private String workDate;

    public boolean isNowDay() {
        return isNowDay;
    }

    public void setNowDay(boolean nowDay) {
        isNowDay = nowDay;
    }


    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public boolean isDay() {
        return isDay;
    }

    public void setDay(boolean day) {
        isDay = day;
    }
}
