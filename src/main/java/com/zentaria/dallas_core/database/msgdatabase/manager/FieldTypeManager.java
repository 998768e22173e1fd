package com.zentaria.dallas_core.database.msgdatabase.manager;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Field type codes used by the msgdatabase Property mapping: 1 string, 2 int, 3 short, 4 float,
 * 5 double, 6 long, 7 char, 8 boolean, 9 blob, 10 datetime, 0 other.
 */
public class FieldTypeManager {

    public static int getFieldType(Field field) {
        Class<?> type = field.getType();
        if (type == String.class) return 1;
        if (type == int.class || type == Integer.class) return 2;
        if (type == short.class || type == Short.class) return 3;
        if (type == float.class || type == Float.class) return 4;
        if (type == double.class || type == Double.class) return 5;
        if (type == long.class || type == Long.class) return 6;
        if (type == char.class || type == Character.class) return 7;
        if (type == boolean.class || type == Boolean.class) return 8;
        if (type == byte[].class || type == Byte[].class) return 9;
        if (Date.class.isAssignableFrom(type)) return 10;
        return 0;
    }
}
