/*
 * Blank checks: null or zero-length text is blank, objects are judged by toString, and whitespace
 * is not blank.
 */
package app.util;

/**
 * 字符串辅助类
 */
public class StringUtils2 {

	public static boolean isBlankObject(Object value) {
		if (value == null) {
			return true;
		} else {
			return isBlankString(value.toString());
		}
	}

	public static boolean isBlankString(String value) {
		if (value == null || value.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

}
