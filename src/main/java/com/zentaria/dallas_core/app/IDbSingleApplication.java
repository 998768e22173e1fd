/*
 * Declares the per-user database contract: a user-change flag that tells whether initialisation is
 * needed, plus getting, initialising and creating the database config by name.
 */
package com.zentaria.dallas_core.app;

import com.zentaria.dallas_core.database.msgdatabase.SQLiteDBConfig;

/**
 * 创建用户专有数据库
 */

public interface IDbSingleApplication {

    /**
     * 是否需要初始化数据库
     */
    boolean isUserChange();


    void setUserChange(boolean userChange);

    /**
     * 获取当前登录用户信息数据库
     */
    SQLiteDBConfig getSingleDbConfig();

    /**
     * 创建用户专有数据库
     */
    void creatSingleDb(String dbName);

    /**
     * 初始化获取当前登录用户信息数据库
     */
    void setSingleDbConfig(String dbName);
}
