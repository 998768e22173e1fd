/*
 * Provides process-wide access to two DatabaseDao stores through a lazily created singleton. The
 * global store is built once from the application context's global config and reused until it is
 * closed or reset. The single store is fetched again whenever the application reports a user
 * change. Both stores come from DatabaseRegistry.getInstance.
 */
package com.zentaria.dallas_core.database.msgdatabase;

import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.app.IDbApplication;
import com.zentaria.dallas_core.app.IDbSingleApplication;

import app.chat.service.DatabaseDao;
import app.chat.service.DatabaseRegistry;

public class DBHelper {
		/** 单例 */
		private static DBHelper sDBInstance = null;	
		/**
		 * This cast runs when the helper is constructed, so getInstance throws ClassCastException
		 * if the application context is not an IDbApplication.
		 */
		private IDbApplication mDbApplication = (IDbApplication) Dallas.getApplicationContext();		
	    private DatabaseDao mDB;
	    private DatabaseDao singleDB;
	    
	    private IDbSingleApplication mSingleDbApplication;
		
		/** 单例模式 */
		private DBHelper() {
		}
		
		/** 获取当前类对象 */
		public static DBHelper getInstance() {
			synchronized(DBHelper.class) {
				if (null == sDBInstance) {
					sDBInstance = new DBHelper();
				}
			}
			return sDBInstance;
		}	
			    
		/**
		 * Global网络数据回缓库
		 */
		public DatabaseDao getSQLiteDB() {
			synchronized (this) {
				if (null == mDB) {
					SQLiteDBConfig config = mDbApplication.getGlobalDbConfig();
					mDB = DatabaseRegistry.getInstance(config);
				}
			}			
			return mDB;
		}		
		
		/**
		 * single 网络数据回缓库
		 */
		public DatabaseDao getSingleSQLiteDB() {
			mSingleDbApplication = (IDbSingleApplication) Dallas.getApplicationContext();
			// The store is fetched again on every call while isUserChange returns true, not only
			// on first use.
			if (null == singleDB || mSingleDbApplication.isUserChange()) {
				SQLiteDBConfig config = mSingleDbApplication.getSingleDbConfig();
				singleDB = DatabaseRegistry.getInstance(config);			
			}
			return singleDB;
		}		
		
		public void changeUser(){
			mDB = null;
			sDBInstance = null;
		}
		
		
		public void closeSQLiteDB() {
			if (null != mDB) {
				// 销毁数据库周期及时，关闭数据库DB
				mDB.close();
			}
			mDB = null;
		}
}
