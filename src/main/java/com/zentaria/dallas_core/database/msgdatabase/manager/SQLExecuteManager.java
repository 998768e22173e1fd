/*
 * Wraps one SQLiteDatabase for the ORM and logs every statement before it runs. Callers pass a
 * QueryClause whose getWhere() holds the full SQL and whose getArgs() holds its values. query
 * turns the values into strings for rawQuery, while insert, update and delete compile a statement,
 * bind each value by type and close it. The transaction methods follow Android's order:
 * beginTransaction, then successTransaction once the work succeeded, then endTransaction, which
 * rolls back unless successTransaction was called.
 */
package com.zentaria.dallas_core.database.msgdatabase.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import f.h.a.f.a.entity.QueryClause;
import f.h.a.f.a.log.Logger;

/**
 * Runs the ORM's statements on one SQLiteDatabase. Values are always bound as parameters.
 */
public class SQLExecuteManager {

    private final SQLiteDatabase database;

    public SQLExecuteManager(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void successTransaction() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void execSQL(String sql) {
        Logger.logInfo(sql);
        database.execSQL(sql);
    }

    public Cursor query(String sql, String[] selectionArgs) {
        Logger.logInfo(sql);
        return database.rawQuery(sql, selectionArgs);
    }

    public Cursor query(QueryClause clause) {
        Logger.logInfo(clause.getWhere());
        Object[] args = clause.getArgs();
        String[] strArgs = null;
        if (args != null) {
            strArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                // rawQuery takes only strings, so a number 5 is passed as "5".
                strArgs[i] = args[i] == null ? null : String.valueOf(args[i]);
            }
        }
        return database.rawQuery(clause.getWhere(), strArgs);
    }

    /** @return the new row id, -1 on failure */
    public long insert(QueryClause clause) {
        Logger.logInfo(clause.getWhere());
        // The compiled statement is closed in finally, so it is released even when binding or the
        // insert throws.
        SQLiteStatement statement = database.compileStatement(clause.getWhere());
        try {
            bind(statement, clause.getArgs());
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /** @return the number of rows changed */
    public int update(QueryClause clause) {
        return executeUpdateDelete(clause);
    }

    public int delete(QueryClause clause) {
        return executeUpdateDelete(clause);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void updateOrDelete(String sql, Object[] args) {
        Logger.logInfo(sql);
        if (args == null) {
            database.execSQL(sql);
        } else {
            // With args, execSQL binds them itself. Nothing is returned, so callers that need a
            // row count use update or delete.
            database.execSQL(sql, args);
        }
    }

    private int executeUpdateDelete(QueryClause clause) {
        Logger.logInfo(clause.getWhere());
        SQLiteStatement statement = database.compileStatement(clause.getWhere());
        try {
            bind(statement, clause.getArgs());
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteStatement statement, Object[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            // SQLite parameters are numbered from 1, so args[0] binds to index 1.
            int index = i + 1;
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof byte[]) {
                statement.bindBlob(index, (byte[]) value);
            } else if (value instanceof Double || value instanceof Float) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                statement.bindLong(index, ((Number) value).longValue());
            } else {
                // Anything else, such as a Boolean, is bound as its String.valueOf text, for
                // example "true".
                statement.bindString(index, String.valueOf(value));
            }
        }
    }
}
