/*
 * Implements both schema callbacks with empty bodies, so creating or upgrading a database through
 * it changes nothing.
 */
package f.h.a.f.a.callback;

import android.database.sqlite.SQLiteDatabase;

/**
 * File Description : 数据库升级时空实现
 */

public class SimpleSchemaCallback implements SchemaCallback {
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
