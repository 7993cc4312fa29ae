/*
 * Wraps one process-wide SQLite database that JDBCopyManager copies from the bundled
 * cscdb/cscpb.db file. The single CSCDB object exists from class load, but getInstance returns
 * null until initInstance has opened the shared db field. Callers then use execute for single
 * statements, transExecute for batches in one transaction, and rawQuery for cursors.
 */
package com.jalnefen.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obrivo.framework.app.DLog;
import com.obrivo.framework.db.JDBCopyManager;
import com.jalnefen.config.Config;

import java.io.IOException;
import java.util.List;

/**
 * 功能：吃啥菜菜单菜谱SQLite数据库操作。
 * 实现：拷贝数据库文件并且连接使用；提供sql语句执行，返回cursor等方法；
 * 使用：第一次需要调用initInstance()创建实例。每个类中使用getInstance()来获取实例使用。
 * @see JDBCopyManager
 */
public class CSCDB {

	private static final String LOG_TAG = CSCDB.class.getSimpleName();

	private static SQLiteDatabase db;
	private static CSCDB cscdb;
	static {
		cscdb = new CSCDB();
	}

	private CSCDB() {
	// to prevent instantiate by selves
	}

	/**
	 * Copies the file with one manager, then opens it writable through a second one. It returns
	 * false only when either step throws IOException, and returns true without work if db is
	 * already open.
	 */
	public synchronized static boolean initInstance(Context mContext) {
		boolean isNewCreate = true;
		if (db == null) {
			JDBCopyManager jdbcm;
			try {
				jdbcm = new JDBCopyManager(mContext, "cscpb.db",
						"cscdb/cscpb.db", Config.pdbVersion);
				jdbcm.createDataBase();
				JDBCopyManager jdbcManager = new JDBCopyManager(mContext,
						"cscpb.db", "cscdb/cscpb.db", Config.pdbVersion);
				db = jdbcManager.getWritableDatabase();
				isNewCreate = true;
			} catch (IOException e) {
				DLog.e(LOG_TAG, "Database create and init exception!");
				e.printStackTrace();
				isNewCreate = false;
			}
		}
		return isNewCreate;
	}

	private SQLiteDatabase getSQLiteDB() {
		return db;
	}

	public static CSCDB getInstance() {
		if (db == null) {
			DLog.w(LOG_TAG, "The db object is not instance, please call initInstance() at first and then use it!");
			return null;
		}
		return cscdb;
	}

	public boolean execute(String sql) {
		boolean isSuccess = true;
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			DLog.e(LOG_TAG, "SQLException");
			e.printStackTrace();
			isSuccess = false;
		}
		if (!isSuccess)
			return isSuccess;
		DLog.d(LOG_TAG, "Your sql statement has been run successfully.");
		return isSuccess;
	}

	/**
	 * setTransactionSuccessful is reached only when every statement ran, so endTransaction in
	 * finally commits a full batch and rolls back any partial one; the result is false on SQL or
	 * state errors.
	 */
	public synchronized boolean transExecute(List<String> sqlList) {
		boolean isSuccess = true;
		db.beginTransaction();
		try {

			for (int i = 0; i < sqlList.size(); i++) {
				db.execSQL(sqlList.get(i));
			}
			db.setTransactionSuccessful();

		} catch (SQLException e) {
			DLog.e(LOG_TAG, "SQLException");
			e.printStackTrace();
			isSuccess = false;
		} catch (IllegalStateException e) {
			DLog.e(LOG_TAG, "IllegalStateException");
			e.printStackTrace();
			isSuccess = false;
		} finally {
			db.endTransaction();
		}
		return isSuccess;

	}

	/**
	 * A failing query is logged and yields null rather than an exception.
	 */
	public Cursor rawQuery(String sql) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			DLog.e(LOG_TAG, "SQL execute Exception");
		}

		return cursor;
	}

	/**
	 * Closing leaves the db field set, so getInstance still returns the instance afterwards.
	 */
	public boolean closeDB() {
		boolean isClose = false;
		if (db != null && db.isOpen()) {
			db.close();
			isClose = true;
		}
		return isClose;
	}
}
