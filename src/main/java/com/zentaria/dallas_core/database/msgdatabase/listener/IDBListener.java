/*
 * Callbacks that receive the open SQLiteDatabase when it is created or upgraded between schema
 * versions.
 */
package com.zentaria.dallas_core.database.msgdatabase.listener;

import android.database.sqlite.SQLiteDatabase;

public interface IDBListener {
	/** 数据库升级时回调函数 */
	public void onUpgradeHandler(SQLiteDatabase db, int oldVersion,
			int newVersion);
	
	/** 数据库建立时回调函数 */
	public void onDbCreateHandler(SQLiteDatabase db);
}
