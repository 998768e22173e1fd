/*
 * Turns Android database cursors into entity objects or single values, and closes the cursor once
 * reading ends. The entity readers look up the class's EntityTable through EntityTableManager.
 * They build each object with its no-argument constructor and let each EntityColumn fill its own
 * field: the primary key first, then the mapped columns in map order. The scalar readers look only
 * at column 0 of the first row.
 */
package app.util;

import android.database.Cursor;

import com.zentaria.dallas_core.database.msgdatabase.manager.EntityTableManager;

import f.h.a.f.a.entity.EntityColumn;
import f.h.a.f.a.entity.EntityTable;
import f.h.a.f.a.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CursorUtils {

    /**
     * Does nothing for a null or already closed cursor, so every reader can call it both on the
     * early empty return and in a finally block.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Null and zero-row cursors both count as empty; the cursor position is not moved.
     */
    public static boolean hasRows(Cursor cursor) {
        return cursor != null && cursor.getCount() > 0;
    }

    /**
     * 将游标结果集解析成列表对象
     */

    public static <T> List<T> queryList(Cursor cursor, Class<T> entityClass) {
        final List<T> rows = new ArrayList<T>();
        // A null or empty cursor is closed here and returns before the try.
        if (hasRows(cursor) == false) {
            closeCursor(cursor);
            return rows;
        }

        // Each row is reached by absolute position, so reading starts at row 0 wherever the cursor
        // was left.
        final long counter = cursor.getCount();
        final EntityTable mapping = EntityTableManager.getEntityTable(entityClass);
        final LinkedHashMap<String, EntityColumn> mappedColumnNames = mapping.getColumns();
        final EntityColumn primaryColumn = mapping.getPrimaryKey();

        try {
            for (int i = 0; i < counter; i++) {
                cursor.moveToPosition(i);

                // A class without an accessible no-argument constructor throws here, which aborts
                // the whole list.
                final T instance = entityClass.newInstance();

                primaryColumn.readFromCursor(instance, cursor);

                for (String key : mappedColumnNames.keySet()) {
                    final EntityColumn value = mappedColumnNames.get(key);

                    value.readFromCursor(instance, cursor);
                }

                rows.add(instance);
            }
        } catch (Exception e) {

            // A failure on any row drops the rows already read. It is logged and rethrown as
            // IllegalArgumentException, and the finally block closes the cursor before the
            // exception leaves the method.
            Logger.logInfoWithThrowable("解析查询结果集出错", e);
            throw new IllegalArgumentException(e);
        } finally {
            closeCursor(cursor);
        }

        return rows;
    }

    /**
     * 将游标第一列解析成字符串数据
     */
    public static String readFirstString(Cursor cursor) {
        // Returns null for no rows, a failed read or a null in column 0; the cursor is always
        // closed.
        if (hasRows(cursor) == false) {
            closeCursor(cursor);
            return null;
        }

        String value = null;

        try {
            cursor.moveToFirst();

            value = cursor.getString(0);
        } catch (Exception ex) {
            Logger.logInfoWithThrowable("解析实体类第一列结果出错", ex);
            value = null;
        } finally {
            closeCursor(cursor);
        }

        return value;
    }

    /**
     * 将游标结果集解析第一条记录为对象
     */
    public static <T> T queryOne(Cursor cursor, Class<T> entityClass) {
        if (hasRows(cursor) == false) {
            closeCursor(cursor);
            return null;
        }

        final EntityTable mapping = EntityTableManager.getEntityTable(entityClass);
        final LinkedHashMap<String, EntityColumn> mappedColumnNames = mapping.getColumns();
        final EntityColumn primaryColumn = mapping.getPrimaryKey();

        T instance = null;

        try {
            instance = entityClass.newInstance();

            cursor.moveToFirst();

            primaryColumn.readFromCursor(instance, cursor);

            for (String key : mappedColumnNames.keySet()) {
                EntityColumn value = mappedColumnNames.get(key);

                value.readFromCursor(instance, cursor);
            }
        } catch (Exception ex) {

            Logger.logInfoWithThrowable("解析查询结果集出错", ex);
            throw new IllegalArgumentException(ex);
        } finally {
            closeCursor(cursor);
        }

        return instance;
    }

    public static long readFirstLong(Cursor cursor) {
        // No rows or a null cell become "0", so the result is 0, while "42" gives 42; text that is
        // not a whole decimal number makes parseLong throw NumberFormatException.
        String value = readFirstString(cursor);

        if (value == null) {
            value = "0";
        }

        return Long.parseLong(value);
    }

}
