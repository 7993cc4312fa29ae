package com.obrivo.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrivo.framework.app.DLog;

/**
 * 数据库创建和升级管理类
 */
public class JDBCreateManager extends SQLiteOpenHelper {

	private static final String LOG_TAG = JDBCreateManager.class.getSimpleName();
	private JDBNewerTable dbNewerTable;
	private JDBUpdate dbUpdate;
	public String dbName;

	/**
	 * 构造函数
	 * @param context 上下文对象
	 * @param dbName 数据库名称
	 * @param version 版本
	 */
	public JDBCreateManager(Context context, String dbName, int version) {
		// The table and upgrade handlers are not set here. setDbNewerTable and setDbUpdate must be
		// called before the first getReadableDatabase or getWritableDatabase, or onCreate and
		// onUpgrade hit a null field.
		super(context, dbName, null, version);//调用SQLiteOpenHelper的构造函数
		DLog.d(LOG_TAG, "call constrator");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DLog.d(LOG_TAG, "call onCreate");

		// A false result throws, so the helper rolls the tables back and records no version:
		// the open fails, and the next open runs onCreate again.
		if(dbNewerTable.createTable(db)){
			DLog.d(LOG_TAG, "First create database successfully.");
		} else {
			DLog.d(LOG_TAG, "First create database failed.");
			throw new SQLiteException("First create database failed.");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DLog.d(LOG_TAG, "call onUpgrade");

		if(dbUpdate.updateDatabase(db, oldVersion, newVersion)){
			DLog.d(LOG_TAG, "Update database successfully.");
		} else {
			DLog.d(LOG_TAG, "Update database failed.");
		}


	}

	public void setDbUpdate(JDBUpdate dbUpdate) {
		this.dbUpdate = dbUpdate;
	}

	public void setDbNewerTable(JDBNewerTable dbNewerTable) {
		this.dbNewerTable = dbNewerTable;
	}
}
