/*
 * Maps one entity field to a named table column and moves values between them by reflection.
 * readFromCursor picks a conversion from the field's Java type through SqlTypes. String, date,
 * boolean and char cells are read as text, with fallbacks for null or empty text; numeric and blob
 * cells go through the cursor's typed getters. getValue reads the field back out of an entity.
 */
package f.h.a.f.a.entity;

import android.database.Cursor;

import f.h.a.f.a.type.SqlTypes;
import app.util.DateUtils;
import app.util.StringUtils2;

import java.lang.reflect.Field;

/**
 * File Description : 实体类的属性集合
 */

public class EntityColumn {
    public String columnName;


    public String defaultValue;

    public Field field;

    public String getColumnName() {
        return columnName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public Field getField() {
        return field;
    }

    /**
     * The unchecked cast means a mismatched T fails with ClassCastException at the caller. A null
     * entity or a reflection error returns null.
     */
    public <T> T getValue(Object entity) {
        if (entity == null) {
            return null;
        } else {
            try {
                field.setAccessible(true);
                return (T) field.get(entity);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }

        }
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }


    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public void readFromCursor(Object entity, Cursor cursor) throws Exception {
        final int typeCode = SqlTypes.getTypeCode(field);

        try {
            final int index = cursor.getColumnIndex(this.columnName);
            // A column missing from the cursor leaves the field at the value it already holds.
            if (index == -1) {
                return;
            }

            // Blob cells are never read as text; for the other types the text decides only whether
            // the cell is null or empty.
            final String value = typeCode == SqlTypes.TYPECODE_BLOB ? null : cursor.getString(index);

            final boolean isEmptyValue = StringUtils2.isBlankString(value);

            field.setAccessible(true);
            // A field whose type code is TYPECODE_NA matches no case and is left untouched.
            switch (typeCode) {
                case SqlTypes.TYPECODE_STRING:
                    field.set(entity, isEmptyValue ? "" : value);
                    break;

                case SqlTypes.TYPECODE_DATETIME:
                    // Non-empty text must match the yyyy-MM-dd HH:mm:ss.SSS layout, or the
                    // ParseException ends the read.
                    field.set(entity, isEmptyValue ? null : DateUtils.parseMillisDate(value));
                    break;

                case SqlTypes.TYPECODE_BOOLEAN:
                    // Only the text "true", in any letter case, gives true; null or empty text
                    // gives false.
                    field.set(entity, isEmptyValue ? false : Boolean.parseBoolean(value));
                    break;

                case SqlTypes.TYPECODE_SHORT:
                    field.set(entity, cursor.getShort(index));
                    break;


                case SqlTypes.TYPECODE_INT:
                    field.set(entity, cursor.getInt(index));
                    break;

                case SqlTypes.TYPECODE_LONG:
                    field.set(entity, cursor.getLong(index));
                    break;

                case SqlTypes.TYPECODE_FLOAT:
                    field.set(entity, cursor.getFloat(index));
                    break;

                case SqlTypes.TYPECODE_DOUBLE:
                    field.set(entity, cursor.getDouble(index));
                    break;

                case SqlTypes.TYPECODE_CHAR:
                    // Only the first character is kept; empty text gives a space.
                    field.set(entity, isEmptyValue ? ' ' : value.charAt(0));
                    break;

                case SqlTypes.TYPECODE_BLOB:
                    field.set(entity, cursor.getBlob(index));
                    break;
            }
        } catch (Exception ex) {
            throw ex;
        }
    }
}
