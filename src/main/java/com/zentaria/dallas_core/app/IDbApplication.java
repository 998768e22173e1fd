package com.zentaria.dallas_core.app;

import com.zentaria.dallas_core.database.msgdatabase.SQLiteDBConfig;

/**
 * 创建全局数据库
 */
public interface IDbApplication {
    /**
     * 获取数据库各种参数设置
     */
    SQLiteDBConfig getGlobalDbConfig();

    /**
     * 创建数据库
     */
    void creatDb();
}
