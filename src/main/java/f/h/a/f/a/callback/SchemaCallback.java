package f.h.a.f.a.callback;

import android.database.sqlite.SQLiteDatabase;

/**
 * File Description : 数据库升级时执行的回调接口
 */

public interface SchemaCallback {
    /**
     * 创建表时执行的回调
     *
     * @param db
     */
    void onCreate(SQLiteDatabase db);

    /**
     * 升级数据库时执行的回调
     * @param db 数据库
     * @param oldVersion 原版本
     * @param newVersion 新版本
     */
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
