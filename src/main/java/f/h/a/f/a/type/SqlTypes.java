/*
 * Classifies fields and values by Java type into int codes and turns a field's code into an SQLite
 * column type. getTypeCode matches a field's declared class exactly, and EntityColumn uses that
 * code to choose its cursor conversion. typeCodeOf classifies a runtime value with instanceof and
 * adds a code for null. Boxed and primitive forms share one code, e.g. int and Integer both give
 * TYPECODE_INT.
 */
package f.h.a.f.a.type;

import java.lang.reflect.Field;
import java.util.Date;

public final class SqlTypes {

    /**
     * Date, char and unknown types have no case of their own and fall through default to TEXT;
     * boolean is stored as INTEGER.
     */
    public final static String getSqlType(Field field) {
        final int typeCode = getTypeCode(field);

        switch (typeCode) {
            case TYPECODE_BLOB:
                return "BLOB";

            case TYPECODE_INT:
            case TYPECODE_SHORT:
            case TYPECODE_LONG:
            case TYPECODE_BOOLEAN:
                return "INTEGER";

            case TYPECODE_FLOAT:
            case TYPECODE_DOUBLE:
                return "REAL";

            case TYPECODE_STRING:
            default:
                return "TEXT";
        }
    }

    public final static int getTypeCode(Field field) {
        // Exact class comparison means subclasses do not match: a java.sql.Timestamp field, a
        // subclass of java.util.Date, gets TYPECODE_NA.
        final Class<?> type = field.getType();

        if (type == String.class) {
            return TYPECODE_STRING;
        } else if (type == Date.class || type == java.sql.Date.class) {
            return TYPECODE_DATETIME;
        } else if (type == boolean.class || type == Boolean.class) {
            return TYPECODE_BOOLEAN;
        } else if (type == short.class || type == Short.class) {
            return TYPECODE_SHORT;
        } else if (type == int.class || type == Integer.class) {
            return TYPECODE_INT;
        } else if (type == long.class || type == Long.class) {
            return TYPECODE_LONG;
        } else if (type == float.class || type == Float.class) {
            return TYPECODE_FLOAT;
        } else if (type == double.class || type == Double.class) {
            return TYPECODE_DOUBLE;
        } else if (type == byte[].class || type == Byte[].class) {
            return TYPECODE_BLOB;
        } else if (type == char.class || type == Character.class) {

            return TYPECODE_CHAR;
        } else {
            return TYPECODE_NA;
        }
    }


    public final static int typeCodeOf(Object value) {
        // instanceof is used here, so a Timestamp value counts as DATETIME; null gets
        // TYPECODE_NULL, which getTypeCode never returns.
        if (value == null) {
            return TYPECODE_NULL;
        } else if (value instanceof String) {
            return TYPECODE_STRING;
        } else if (value instanceof Date || value instanceof java.sql.Date) {
            return TYPECODE_DATETIME;
        } else if (value instanceof Boolean) {
            return TYPECODE_BOOLEAN;
        } else if (value instanceof Short) {
            return TYPECODE_SHORT;
        } else if (value instanceof Integer) {
            return TYPECODE_INT;
        } else if (value instanceof Long) {
            return TYPECODE_LONG;
        } else if (value instanceof Float) {
            return TYPECODE_FLOAT;
        } else if (value instanceof Double) {
            return TYPECODE_DOUBLE;
        } else if (value instanceof byte[] || value instanceof Byte[]) {
            return TYPECODE_BLOB;
        } else if (value instanceof Character) {

            return TYPECODE_CHAR;
        } else {
            return TYPECODE_NA;
        }
    }

    public final static boolean isLongField(Field field) {
        final int typeCode = getTypeCode(field);

        return typeCode == TYPECODE_LONG;
    }


    // 字段类型编码
    public final static int TYPECODE_NULL = -1;
    /**
     * TYPECODE_NA marks a type with no mapping; getSqlType treats it as TEXT.
     */
    public final static int TYPECODE_NA = 0;
    public final static int TYPECODE_STRING = 1;
    public final static int TYPECODE_INT = 2;
    public final static int TYPECODE_SHORT = 3;
    public final static int TYPECODE_FLOAT = 4;
    public final static int TYPECODE_DOUBLE = 5;
    public final static int TYPECODE_LONG = 6;
    public final static int TYPECODE_CHAR = 7;
    public final static int TYPECODE_BOOLEAN = 8;
    public final static int TYPECODE_BLOB = 9;
    public final static int TYPECODE_DATETIME = 10;

}
