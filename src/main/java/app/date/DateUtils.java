/*
 * Static helpers that read the current time through Calendar and format dates with
 * SimpleDateFormat, both in the device's default time zone.
 */
package app.date;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat
			.getInstance();

	public static int getCurrentYear() {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.YEAR);
	}

	public static String getCurrentTimestamp() {

		Calendar cal = Calendar.getInstance();
		int Y = cal.get(Calendar.YEAR);
		int M = cal.get(Calendar.MONTH) + 1;
		int D = cal.get(Calendar.DAY_OF_MONTH);
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int m = cal.get(Calendar.MINUTE);
		int s = cal.get(Calendar.SECOND);
		int ms = cal.get(Calendar.MILLISECOND);
		// Fixed 17-digit form: 4-digit year, then month, day, 24-hour hour, minute and second at 2
		// digits each, then 3-digit milliseconds; month adds 1 because Calendar counts from 0.
		return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d%03d", Y, M, D, h, m, s, ms);
	}

	// 1~9 前面补 0，其余原样输出
	public static String toTwo(int time) {
		// Zero and negatives are not padded: 0 gives "0", and 10 gives "10".
		return time >= 1 && time <= 9 ? "0" + time : "" + time;
	}


	public static String formatMillis(long millisecond, String pattern) {
		Date date = new Date(millisecond);
		return formatDate(date, pattern);
	}

	public static String formatDate(Date date, String pattern) {
		String defaultPattern = "yyyy-MM-dd HH:mm:ss";
		if (TextUtils.isEmpty(pattern)) {
			pattern = defaultPattern;
		}

		// Built per call with the default locale, so this method shares no formatter state between
		// calls.
		SimpleDateFormat localFormatter = new SimpleDateFormat(pattern);
		if (date == null){
			date = new Date();
		}
		return localFormatter.format(date);
	}
}
