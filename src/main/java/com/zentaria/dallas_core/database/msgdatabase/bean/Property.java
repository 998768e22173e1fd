/*
 * Describes one mapped column, holding its name, default value and the reflected Field it binds
 * to. It moves values between that field and either a plain object or a Cursor row. Both setValue
 * overloads get a numeric type code from FieldTypeManager and switch on it, and codes outside 1 to
 * 10 leave the field untouched.
 */
package com.zentaria.dallas_core.database.msgdatabase.bean;

import android.database.Cursor;

import com.zentaria.dallas_core.database.msgdatabase.manager.FieldTypeManager;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.database.msgdatabase.util.ValueUtil;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * 用于表示 列 相关属性
 * 
 */
public class Property {

	private String column;
	private String defaultValue;
	
	/** 对应ORM中属性 */
	private Field field;

	/**
	 * 获取值
	 * 
	 * @param entity
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(Object entity) {
		T res = null;
		// A null entity, or an access or argument failure, yields null. Failures are printed
		// rather than thrown, so a null result does not prove the field holds null.
		if (entity != null) {
			try {
				field.setAccessible(true);
				res = (T) field.get(entity);
			} catch (IllegalArgumentException e) {
				
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * 设置值
	 * 
	 * @param entity
	 * @param value
	 */
	public void setValue(Object entity, Object value) throws Exception {
		int type = FieldTypeManager.getFieldType(field);
		String str = null;
		try {
			field.setAccessible(true);
			// Numeric cases parse value.toString(), so a null value throws NullPointerException
			// and text such as "12a" throws NumberFormatException; both reach the caller.
			switch (type) {
			case 1: // string
				str = value.toString();
				field.set(entity, str);
				break;
			case 2: // int
				Integer intValue = Integer.parseInt(value.toString());
				field.set(entity, intValue);
				break;
			case 3: // short
				short shortValue = Short.parseShort(value.toString());
				field.set(entity, shortValue);
				break;
			case 4: // float
				Float floatValue = Float.parseFloat(value.toString());
				field.set(entity, floatValue);
				break;
			case 5: // double
				Double doubleValue = Double.parseDouble(value.toString());
				field.set(entity, doubleValue);
				break;
			case 6: // long
				Long longValue = Long.parseLong(value.toString());
				field.set(entity, longValue);
				break;
			case 7: // char
				// An empty string throws from charAt(0); for "yes" the field gets 'y'.
				char charValue = value.toString().charAt(0);
				field.set(entity, charValue);
				break;
			case 8: // boolean
				Boolean booleanValue = Boolean.parseBoolean(value.toString());
				field.set(entity, booleanValue);
				break;
			case 9: // blob
				// Blob and datetime cases cast value directly, so a value of any other type throws
				// ClassCastException.
				byte[] byteArray = (byte[]) value;
				field.set(entity, byteArray);
				break;
			case 10: // datetime

				Date date = (Date) value;
				// The Date is stored as the string that DateUtil.formatDatetimeMS returns, not as
				// a Date.
				String itemStr = DateUtil
						.formatDatetimeMS(date);
				field.set(entity, itemStr);
				break;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 设置值
	 * 
	 * @param entity
	 * @param cursor
	 */
	public void setValue(Object entity, Cursor cursor) throws Exception {
		int type = FieldTypeManager.getFieldType(field);
		String str = null;
		boolean isStrEmpty = false;
		try {	
			// If the cursor has no such column, the field is left unchanged rather than failing.
			int colIndex = cursor.getColumnIndex(column);
			if (colIndex != -1) {
				// Type 9 skips getString because its bytes are read with getBlob below; for the
				// other types str feeds the empty checks.
				str = type == 9 ? null : cursor.getString(colIndex);
				
				isStrEmpty = ValueUtil.isEmpty(str);
				
				field.setAccessible(true);
				switch (type) {
				case 1: // string
					field.set(entity, isStrEmpty ? "" : str);
					break;
				case 2: // int
					Integer intValue = cursor.getInt(colIndex);
					field.set(entity, intValue);
					break;
				case 3: // short
					short shortValue = cursor.getShort(colIndex);
					field.set(entity, shortValue);
					break;
				case 4: // float
					Float floatValue = cursor.getFloat(colIndex);
					field.set(entity, floatValue);
					break;
				case 5: // double
					Double doubleValue = cursor.getDouble(colIndex);
					field.set(entity, doubleValue);
					break;
				case 6: // long
					Long longValue = cursor.getLong(colIndex);
					field.set(entity, longValue);
					break;
				case 7: // char
					// An empty value gives a space character instead of failing on charAt(0).
					field.set(entity, isStrEmpty ? ' ' : str.charAt(0));
					break;
				case 8: // boolean
					// An empty value maps to false; otherwise only "true", in any letter case,
					// gives true.
					Boolean booleanValue = false;
				    if (!isStrEmpty)
				    	booleanValue = Boolean.parseBoolean(str);
					field.set(entity, booleanValue);
					break;
				case 9: // blob
					field.set(entity, cursor.getBlob(colIndex));
					break;
				case 10: // datetime

					// An empty value stores an empty string, while a non-empty one stores whatever
					// DateUtil.parseDatetime returns.
					Object dateValue = "";
					if (!isStrEmpty) {
						dateValue = DateUtil.parseDatetime(str);
					}
					field.set(entity, dateValue);
					break;
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}	
}
