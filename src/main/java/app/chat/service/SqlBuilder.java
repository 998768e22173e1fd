package app.chat.service;

import android.text.TextUtils;

import com.zentaria.dallas_core.database.msgdatabase.manager.EntityTableManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.DateUtils;
import f.h.a.f.a.entity.EntityColumn;
import f.h.a.f.a.entity.EntityTable;
import f.h.a.f.a.entity.QueryClause;

/**
 * Builds the ORM's SQL statements. Entity values and query values go in as bound parameters
 * (QueryClause args); booleans are stored as "true"/"false", dates as "yyyy-MM-dd HH:mm:ss.SSS".
 */
public class SqlBuilder {

    public static Object toSqlValue(Object value) {
        if (value == null) return null;
        if (value instanceof Boolean) return String.valueOf(value);
        if (value instanceof Date) return DateUtils.formatMillis((Date) value);
        if (value instanceof Character) return String.valueOf(value);
        return value;
    }

    private static String table(Class<?> clazz) {
        return "[" + EntityTableManager.getEntityTable(clazz).getTableName() + "]";
    }

    public static QueryClause buildInsertSql(Object entity) {
        return buildInsertSql(entity, "INSERT");
    }

    /** INSERT OR REPLACE: a row with the same primary key is overwritten. */
    public static QueryClause buildReplaceSql(Object entity) {
        return buildInsertSql(entity, "INSERT OR REPLACE");
    }

    private static QueryClause buildInsertSql(Object entity, String verb) {
        EntityTable table = EntityTableManager.getEntityTable(entity.getClass());
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        Object key = table.getPrimaryKey().getValue(entity);
        if (key != null || !table.getPrimaryKey().isAutoGenerate()) {
            cols.append('[').append(table.getPrimaryKey().getColumnName()).append(']');
            marks.append('?');
            args.add(toSqlValue(key));
        }
        for (EntityColumn column : table.getColumns().values()) {
            if (cols.length() > 0) {
                cols.append(',');
                marks.append(',');
            }
            cols.append('[').append(column.getColumnName()).append(']');
            marks.append('?');
            args.add(toSqlValue(column.getValue(entity)));
        }
        String sql = verb + " INTO [" + table.getTableName() + "] (" + cols + ") VALUES (" + marks + ")";
        return new QueryClause(sql, args.toArray());
    }

    /** UPDATE of every column, matched by the primary key. */
    public static QueryClause buildUpdateSql(Object entity) {
        EntityTable table = EntityTableManager.getEntityTable(entity.getClass());
        StringBuilder sets = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (EntityColumn column : table.getColumns().values()) {
            if (sets.length() > 0) sets.append(',');
            sets.append('[').append(column.getColumnName()).append("]=?");
            args.add(toSqlValue(column.getValue(entity)));
        }
        args.add(toSqlValue(table.getPrimaryKey().getValue(entity)));
        String sql = "UPDATE [" + table.getTableName() + "] SET " + sets + " WHERE [" + table.getPrimaryKey().getColumnName() + "]=?";
        return new QueryClause(sql, args.toArray());
    }

    public static QueryClause buildDeleteEntitySql(Object entity) {
        EntityTable table = EntityTableManager.getEntityTable(entity.getClass());
        String sql = "DELETE FROM [" + table.getTableName() + "] WHERE [" + table.getPrimaryKey().getColumnName() + "]=?";
        return new QueryClause(sql, new Object[]{toSqlValue(table.getPrimaryKey().getValue(entity))});
    }

    /** A null or blank where deletes every row. */
    public static QueryClause buildDeleteSql(Class<?> clazz, String where) {
        String sql = "DELETE FROM " + table(clazz);
        if (!TextUtils.isEmpty(where)) sql += " WHERE " + where;
        return new QueryClause(sql);
    }

    /** The clause is a WHERE condition given by the caller; the first row is read. */
    public static QueryClause buildQueryOneSql(Class<?> clazz, String clause) {
        String sql = "SELECT * FROM " + table(clazz);
        if (!TextUtils.isEmpty(clause)) sql += " WHERE " + clause;
        return new QueryClause(sql + " LIMIT 1");
    }

    public static QueryClause buildQueryAllSql(Class<?> clazz) {
        return new QueryClause("SELECT * FROM " + table(clazz));
    }

    /**
     * With value "ASC"/"DESC": every row ordered by the field; otherwise the rows whose field
     * equals value (bound as a parameter).
     */
    public static QueryClause buildQueryByFieldSql(Class<?> clazz, String field, String value) {
        if ("ASC".equalsIgnoreCase(value) || "DESC".equalsIgnoreCase(value)) {
            return new QueryClause("SELECT * FROM " + table(clazz) + " ORDER BY [" + field + "] " + value);
        }
        return new QueryClause("SELECT * FROM " + table(clazz) + " WHERE [" + field + "]=?", new Object[]{value});
    }

    /**
     * A bare column name groups the rows by that column (one row each); anything else is a WHERE
     * condition given by the caller.
     */
    public static QueryClause buildQueryByConditionSql(Class<?> clazz, String condition) {
        String sql = "SELECT * FROM " + table(clazz);
        if (!TextUtils.isEmpty(condition)) {
            if (condition.matches("\\w+")) {
                sql += " GROUP BY [" + condition + "]";
            } else {
                sql += " WHERE " + condition;
            }
        }
        return new QueryClause(sql);
    }

    /**
     * selection with its bound selectionArgs; sortColumn and sortDirection ("ASC"/"DESC", may be
     * empty) make the ORDER BY. A sortColumn may also carry its own direction.
     */
    public static QueryClause buildQuerySql(Class<?> clazz, String selection, String[] selectionArgs, String sortColumn, String sortDirection) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table(clazz));
        if (!TextUtils.isEmpty(selection)) sql.append(" WHERE ").append(selection);
        if (!TextUtils.isEmpty(sortColumn)) {
            sql.append(" ORDER BY ").append(sortColumn);
            if (!TextUtils.isEmpty(sortDirection)) sql.append(' ').append(sortDirection);
        }
        return new QueryClause(sql.toString(), selectionArgs);
    }

    public static QueryClause buildOrderedQuerySql(Class<?> clazz, String selection, String[] selectionArgs, String sortColumn, String sortDirection) {
        return buildQuerySql(clazz, selection, selectionArgs, sortColumn, sortDirection);
    }

    /** offset rows skipped, then at most pageSize rows. */
    public static QueryClause buildQueryPageSql(Class<?> clazz, String selection, String[] selectionArgs, int offset, int pageSize, String sortColumn, String sortDirection) {
        QueryClause clause = buildQuerySql(clazz, selection, selectionArgs, sortColumn, sortDirection);
        clause.setWhere(clause.getWhere() + " LIMIT " + pageSize + " OFFSET " + Math.max(offset, 0));
        return clause;
    }
}
