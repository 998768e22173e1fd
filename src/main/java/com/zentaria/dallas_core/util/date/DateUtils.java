/*
 * Static helpers convert between epoch millis, Date, Calendar and formatted strings, shift
 * calendars by days, weeks, months or years, and measure the gap between two calendars. The
 * String-to-Calendar helpers build a new SimpleDateFormat on each call. If parsing fails, they
 * print the stack trace and return a Calendar that still holds the current time. The shift helpers
 * read their argument and return a new Calendar, while getMonthLastDay changes the one it is
 * given. DateToCalendar is the only user of the shared static formatter, and compareDate,
 * getDateToLong and getDateToMillisecond1 are instance methods, so they need a DateUtils object.
 */
package com.zentaria.dallas_core.util.date;

import android.content.Context;
import android.text.TextUtils;

import com.zentaria.dallas_core.util.log.LogUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static final long MONTH_MILLIS = 210 * 86400000L;
    public static final long HALF_DAY_MILLIS = 12 * 3600000L;
    public static final long WEEK_MILLIS = 7 * 86400000L;
    public static final long DAY_MILLIS = 1 * 86400000L;
    public static final long HOURS_MILLIS = 3600000L;

    public static final String DATE_FORMATE_TRANSACTION   = "dd/MM/yyyy, hh:mm";
    public static final String DATE_FORMATE_DATA          = "yyyy-MM-dd";
    public static final String DATE_FORMATE_ALL           = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMATE_MINIT         = "yyyy/MM/dd HH:mm";
    public static final String DATE_DEFAULT_FORMATE       = "MM/dd/yyyy";
    public static final String DATE_DEFAULT_FORMATE_S     = "yyyy/MM/dd";
    public static final String DATE_FORMATE_DAY_HOUR_MINUTE     = "MM/dd HH:mm";
    public static final String DATE_FORMATE_HOUR_MINUTE   = "HH:mm";
    public static final String DATE_FORMATE_ALL_EN        = "MM/dd/yyyy HH:mm:ss";
    public static final String DATE_FORMATE_ALL_EN_2      = "MM/dd/yyyy HH:mm";
    public static final String DATE_Life                  = "yyyyMMddHHmmss";
    public static final String DATE_FORMATE_YEAR_MONTH    = "yyyyMM";
    public static final String DATE_FORMATE_YEAR_MONTH_2  = "MM/yyyy";
    public static final String DATE_FORMATE_YEAR_TO_DAY   = "yyyy年MM月dd日";
    public static final String DATE_FORMATE_YEAR          = "yyyy";
    public static final String DATE_FORMATE               = "yyyy/MM/dd HH:mm:ss";
    public static final String DATE_FORMATE_HISTORY       = "MM-dd";
    public static final String DATE_FORMATE_RATE       = "MM-dd HH:mm:ss";


    /**
     * One shared formatter for DateToCalendar; applyPattern mutates it. toTime uses a formatter of
     * its own per call, since it is also called off the main thread (chat listeners).
     */
    public static SimpleDateFormat dateFormate = (SimpleDateFormat) SimpleDateFormat.getInstance();

    /**
     * Formats with yyyy-MM-dd HH:mm:ss, because the null pattern falls back to DATE_FORMATE_ALL in
     * toTime(Date, String).
     */
    public static String toTime(long date) {
        return toTime(new Date(date), null);
    }

    public static String toTime(long date, String pattern) {
        return toTime(new Date(date), pattern);
    }


    /**
     * An empty or null pattern means DATE_FORMATE_ALL and a null date means the current moment, so
     * this never returns null. The formatter uses the default locale and time zone.
     */
    public static String toTime(Date date, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_FORMATE_ALL;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        if (date == null) {
            date = new Date();
        }
        return formatter.format(date);
    }

    //Date to Calendar
    public static Calendar DateToCalendar(Date date, String pattern) {
        // The returned Calendar is just the date set into Calendar.getInstance(), so the pattern
        // has no effect on it, and a null date gives the current time. Only the shared dateFormate
        // changes, and it keeps the pattern for later users of that field.
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_FORMATE_ALL;
        }
        dateFormate.applyPattern(pattern);
        if (date == null) {
            date = new Date();
        }
        dateFormate.format(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    //多少时间前
    public static String getTimeAgo(Context context, long utime) {
        // Only the largest non-zero unit is reported, each found by integer division. 90000 s
        // gives day 1, so 1 天前, and 15 days gives 15 / 7 = 2 周 前, while exactly 7 days still shows
        // days. Under a minute the raw seconds are shown, and a utime later than now gives a
        // negative second count there.
        long curTime = System.currentTimeMillis();//获取当前时间的毫秒数
        long mTime = (curTime - utime) / 1000;//除以1000是为了转换成秒
        //得到差值的描述
        long day = mTime / (24 * 60 * 60);
        // hour and minute are remainders within the current day and hour. For example, 5400 s
        // gives hour 1 and minute 30, and only the hour is shown.
        long hour = (mTime % (24 * 60 * 60)) / 3600;
        long minute = (mTime % 3600) / 60;
        String timeDiff = "";
        if (day >= 1) {
            if (day > 7) {
                timeDiff = day / 7 + " 周 前";
            } else {
                timeDiff = day + " 天前";
            }
        } else if (hour > 0) {
            timeDiff = hour + " 小时 前";
        } else if (minute > 0) {
            timeDiff = ((minute == 0) ? 1 : minute) + " 分钟 前";
        } else {
            timeDiff = mTime + " 秒 前";
        }

        return timeDiff;
    }

    /**
     * DAY_OF_YEAR is set out of range and the lenient Calendar normalises it, so going below day 1
     * moves into the previous year. Day-of-year 3 minus 5 gives -2, the third-to-last day of the
     * prior year; the time of day is kept from the copied millis.
     */
    public static Calendar minusDay(Calendar calendar, int minusDay) {
        int dateOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTimeInMillis(calendar.getTimeInMillis());
        newCalendar.set(Calendar.DAY_OF_YEAR, dateOfYear - minusDay);
        return newCalendar;
    }

    /**
     * Works like minusDay in the other direction. In a 365-day year, day-of-year 360 plus 10 gives
     * 370, which normalises to day 5 of the next year.
     */
    public static Calendar addDay(Calendar calendar, int addDay) {
        int dateOdYear = calendar.get(Calendar.DAY_OF_YEAR);
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTimeInMillis(calendar.getTimeInMillis());
        newCalendar.set(Calendar.DAY_OF_YEAR, dateOdYear + addDay);
        return newCalendar;
    }

    /**
     * Shifts by whole weeks with Calendar.add, carrying across years; time of day is kept.
     */
    public static Calendar minusWeek(Calendar calendar, int minusWeek) {
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTimeInMillis(calendar.getTimeInMillis());
        newCalendar.add(Calendar.WEEK_OF_YEAR, -minusWeek);
        return newCalendar;
    }

    public static Calendar addWeek(Calendar calendar, int addWeek) {
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTimeInMillis(calendar.getTimeInMillis());
        newCalendar.add(Calendar.WEEK_OF_YEAR, addWeek);
        return newCalendar;
    }

    /**
     * The result is day 1 of the target month at the current clock time; the input's day and time
     * are not kept. For a negative month the year drops by month / 12 + 1: February (1) minus 3
     * gives -2, so year - 1 and month -2 % 12 + 12 = 10, November. At -12, month becomes 12 and
     * the lenient Calendar rolls it to January of the following year, which is still the intended
     * target.
     */
    public static Calendar minusMonth(Calendar calendar, int minusMonth) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        month = month - minusMonth;
        Calendar newCalendar = Calendar.getInstance();
        if (month < 0) {
            year = year + month / 12 - 1;
            month = month % 12 + 12;
            newCalendar.set(year, month, 1);
        } else {
            newCalendar.set(year, month, 1);
        }
        return newCalendar;
    }

    /**
     * Same result shape as the two-argument minusMonth. November (10) plus 3 gives 13, so year + 1
     * and month 1, February; sums up to 11 are used as they are.
     */
    public static Calendar addMonth(Calendar calendar, int addMonth) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        month = month + addMonth;
        Calendar newCalendar = Calendar.getInstance();
        if (month > 11) {
            year = year + month / 12;
            month = month % 12;
            newCalendar.set(year, month, 1);
        } else {
            newCalendar.set(year, month, 1);
        }
        return newCalendar;
    }

    /**
     * Goes back 20 days when the day of month is below 15 and 35 days otherwise, keeping the time
     * of day. After a 31-day prior month, the 10th becomes that month's 21st and the 20th becomes
     * its 16th.
     */
    public static Calendar minusMonth(Calendar calendar) {
        int dateOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int dateOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        Calendar newCalendar = Calendar.getInstance();
        if (dateOfMonth < 15) {
            newCalendar.setTimeInMillis(calendar.getTimeInMillis());
            newCalendar.set(Calendar.DAY_OF_YEAR, dateOfYear - 20);
        } else {
            newCalendar.setTimeInMillis(calendar.getTimeInMillis());
            newCalendar.set(Calendar.DAY_OF_YEAR, dateOfYear - 35);
        }
        return newCalendar;
    }

    /**
     * Uses the opposite rule: +35 days before the 15th and +20 days from the 15th on. So January
     * 10 gives February 14 and January 20 gives February 9.
     */
    public static Calendar addMonth(Calendar calendar) {
        int dateOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int dateOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        Calendar newCalendar = Calendar.getInstance();
        if (dateOfMonth < 15) {
            newCalendar.setTimeInMillis(calendar.getTimeInMillis());
            newCalendar.set(Calendar.DAY_OF_YEAR, dateOfYear + 35);
        } else {
            newCalendar.setTimeInMillis(calendar.getTimeInMillis());
            newCalendar.set(Calendar.DAY_OF_YEAR, dateOfYear + 20);
        }
        return newCalendar;
    }

    public static Calendar minusYear(Calendar calendar) {
        // Both one-argument forms pass a count of 1, so they also return January 1 of the target
        // year.
        return minusYear(calendar, 1);
    }

    public static Calendar addYear(Calendar calendar) {
        return addYear(calendar, 1);
    }

    /**
     * Only the input's year is read. The result is January 1 of year - minusYear at the current
     * time of day.
     */
    public static Calendar minusYear(Calendar calendar, int minusYear) {
        int year = calendar.get(Calendar.YEAR);
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.set(year - minusYear, 0, 1);
        return newCalendar;
    }

    /**
     * Returns January 1 of the target year at the current clock time, like minusYear.
     */
    public static Calendar addYear(Calendar calendar, int addYear) {
        int year = calendar.get(Calendar.YEAR);
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.set(year + addYear, 0, 1);
        return newCalendar;
    }

    /**
     * Returns how many days calendar2 is after calendar1, ignoring the time of day. Whole years
     * between them are summed with the Gregorian leap rule and negated when calendar1 is in the
     * later year, then the day-of-year difference is added. From the last day of a 365-day year to
     * the first day of the next, this gives 365 + (1 - 365) = 1.
     */
    public static int compareDays(Calendar calendar1, Calendar calendar2) {
        int dayOfyear1 = calendar1.get(Calendar.DAY_OF_YEAR);
        int dayOfyear2 = calendar2.get(Calendar.DAY_OF_YEAR);
        int compareDays = 0;
        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);
        if (year1 != year2) {
            // Runs from the smaller year up to but not including the larger one, so each full year
            // between them adds its own length.
            for (int i = (year1 < year2 ? year1 : year2); i < (year1 < year2 ? year2 : year1); i++) {
                if ((i % 4 == 0 && i % 100 != 0) || (i % 400 == 0)) {
                    compareDays += 366;
                } else {
                    compareDays += 365;
                }
            }
            compareDays = ((year1 > year2) ? (-1) * compareDays : compareDays) + (dayOfyear2 - dayOfyear1);

        } else {
            compareDays = dayOfyear2 - dayOfyear1;
        }
        return compareDays;
    }

    /**
     * Takes calendar2's month minus calendar1's month, plus 12 per year of difference, and ignores
     * days. November to the next February gives 1 - 10 + 12 = 3; the same-year branch is that
     * formula with a zero year term.
     */
    public static int compareMonth(Calendar calendar1, Calendar calendar2) {
        int MonthOfYear1 = calendar1.get(Calendar.MONTH);
        int MonthOfYear2 = calendar2.get(Calendar.MONTH);
        int Month = 0;
        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);
        if (year1 != year2) {
            Month = MonthOfYear2 - MonthOfYear1 + 12 * (year2 - year1);

        } else {
            Month = MonthOfYear2 - MonthOfYear1;
        }
        return Month;
    }

    /**
     * Returns the year difference only, positive when calendar2 is in a later year.
     */
    public static int compareYear(Calendar calendar1, Calendar calendar2) {
        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);
        return year2 - year1;
    }

    /**
     * Parses MM/dd/yyyy. The default lenient SimpleDateFormat accepts out-of-range fields such as
     * month 13 by rolling them over, and a string it cannot parse leaves the current time in the
     * result.
     */
    public static Calendar StringToCalendar(String strdate) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_DEFAULT_FORMATE);
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = sdf.parse(strdate);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Has the same fallback as StringToCalendar but takes yyyy-MM-dd input. calendarConver below
     * behaves the same way.
     */
    public static Calendar StringToCalendarForCalendar(String strdate) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATE_DATA);
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = sdf.parse(strdate);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Parses yyyyMM, so the result is day 1 of that month at 00:00.
     */
    public static Calendar StringToCalendar02(String strdate) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATE_YEAR_MONTH);
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = sdf.parse(strdate);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * A null pattern falls back to the MM/dd/yyyy overload; any other pattern is used as given.
     */
    public static Calendar StringToCalendar(String strdate, String pattern) {
        if (pattern == null)
            return StringToCalendar(strdate);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = sdf.parse(strdate);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Only hour and minute are parsed, so the Calendar holds those fields on the epoch date in the
     * default time zone, not on today.
     */
    public static Calendar StringToTimeCalendar(String strTime) {
        SimpleDateFormat sFormat = new SimpleDateFormat(DATE_FORMATE_HOUR_MINUTE);
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = sFormat.parse(strTime);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }


    /**
     * 取 lastDate 当天零点 跟当前时间做差
     *
     * @param currentDate 当前时间
     * @param lastDate    yyyy/MM/dd HH:mm:ss 格式的时间
     * @return 是否大于一天
     */
    public boolean compareDate(long currentDate, String lastDate) {

        // substring(0, 11) keeps yyyy/MM/dd plus its trailing space, so appending 00:00:00 moves
        // lastDate to midnight of its day. A string shorter than 11 characters throws
        // StringIndexOutOfBoundsException, which is not caught here.
        String newDate = lastDate.substring(0, 11) + "00:00:00";

        LogUtils.d("DDPush", newDate);
        SimpleDateFormat sFormat = new SimpleDateFormat(DATE_FORMATE);
        try {
            Date lDate = sFormat.parse(newDate);
            long cL = currentDate;
            long lL = lDate.getTime();
            // Counts fractional days since that midnight. A lastDate at 18:30 on some day gives
            // true once currentDate reaches the following midnight, though only 5.5 hours have
            // passed; a ParseException gives false.
            double day = (cL - lL) / 24.0 / 60 / 60 / 1000;
            System.out.println("day  " + day);
            if (day >= 1) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取 2015/08/20 00:00:00 的毫秒值
     *
     * @return 时间的毫秒值
     */
    public long getDateToLong() {
        long lTime = 0;
        String time = "2015/08/20 00:00:00";
        // The string is parsed in the default time zone, so the value depends on the device's
        // zone; 0 is returned only if parsing fails.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMATE);
        try {
            Date date = simpleDateFormat.parse(time);
            lTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return lTime;
    }

    /**
     * 获取当前时间拼接成的字符串（毫秒级别），1-9 补成两位数
     *
     * @return 年月日时分秒毫秒拼接的字符串
     */
    public static String getDateToMillisecond() {
        // getTwoNum pads only 1 to 9, so zero fields stay one digit and milliseconds take one to
        // three digits. The length of the result therefore varies, unlike getDateToMillisecond1.
        String dateToMill = "";
        Calendar calendar = Calendar.getInstance();
        dateToMill += calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the + 1.
        dateToMill += getTwoNum(calendar.get(Calendar.MONTH) + 1);
        dateToMill += getTwoNum(calendar.get(Calendar.DAY_OF_MONTH));
        dateToMill += getTwoNum(calendar.get(Calendar.HOUR_OF_DAY));
        dateToMill += getTwoNum(calendar.get(Calendar.MINUTE));
        dateToMill += getTwoNum(calendar.get(Calendar.SECOND));
        dateToMill += getTwoNum(calendar.get(Calendar.MILLISECOND));
        return dateToMill;
    }


    public String getDateToMillisecond1() {
        // Every field is padded to a fixed width, two digits each and three for milliseconds. With
        // a four-digit year the result is always 17 characters, and 7 ms becomes 007.
        String dateToMill = "";
        Calendar calendar = Calendar.getInstance();
        dateToMill += calendar.get(Calendar.YEAR);
        dateToMill += getTwoNum1(calendar.get(Calendar.MONTH) + 1);
        dateToMill += getTwoNum1(calendar.get(Calendar.DAY_OF_MONTH));
        dateToMill += getTwoNum1(calendar.get(Calendar.HOUR_OF_DAY));
        dateToMill += getTwoNum1(calendar.get(Calendar.MINUTE));
        dateToMill += getTwoNum1(calendar.get(Calendar.SECOND));
        dateToMill += getThreeNum(calendar.get(Calendar.MILLISECOND));
        return dateToMill;
    }

    /**
     * 把 1-9 的值补成两位数
     */
    private static String getTwoNum(int time) {
        // 0 and values of 10 or more pass through unchanged; only 1 to 9 get a leading zero.
        String str = "";
        if (time >= 1 && time <= 9)
            str += "0" + time;
        else
            str += time;

        return str;
    }

    /**
     * 把 0-9 的值补成两位数
     */
    private static String getTwoNum1(int time) {
        String str = "";
        if (time >= 0 && time <= 9)
            str += "0" + time;
        else
            str += time;
        return str;
    }

    /**
     * 把得到的时间毫秒改为三位数
     */
    private static String getThreeNum(int time) {
        // Values from 0 to 99 get leading zeros up to three digits; 100 and above, and negatives,
        // are appended unchanged.
        String str = "";
        if (time >= 0 && time <= 9)
            str += "00" + time;
        else if (time >= 10 && time <= 99)
            str += "0" + time;
        else
            str += time;
        return str;
    }


    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Returns true only when HHmm1 is strictly later than HHmm2 on the same parsed day. Equal
     * times or an unparsable string give false.
     */
    public static boolean compareHHmm(String HHmm1, String HHmm2) {
        DateFormat df = new SimpleDateFormat("HH:mm");
        try {
            Date dt1 = df.parse(HHmm1);
            Date dt2 = df.parse(HHmm2);
            if (dt1.getTime() > dt2.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the current time as MM-dd HH:mm:ss, without a year.
     */
    public static String getCurrentTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat formate = new SimpleDateFormat(DATE_FORMATE_RATE);
        return formate.format(date);
    }


    public static Calendar calendarConver(String dateStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = dateFormat.parse(dateStr);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }


    /**
     * Changes the Calendar passed in and leaves it on the last day of its month. roll on DATE
     * wraps within the month without touching MONTH, so from day 1 it goes to the month's maximum,
     * e.g. 29 for February in a leap year.
     */
    public static int getMonthLastDay(Calendar calendar) {
        calendar.set(Calendar.DATE, 1);//把日期设置为当月第一天
        calendar.roll(Calendar.DATE, -1);//日期回滚一天，也就是最后一天
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }

}
