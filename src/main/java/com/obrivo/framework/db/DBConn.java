/*
 * Wraps one static SQLite connection shared by all callers. openDB(path) opens or creates the file
 * and remembers its path; execute, transExecute and rawQuery reopen that path when the connection
 * is closed, and fail if none was ever opened. Errors are logged and returned as false or null.
 */
package com.obrivo.framework.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obrivo.framework.app.DLog;

import java.util.List;

/**
 * 数据库基本操作类
 */
public class DBConn {
	private static SQLiteDatabase db;//数据库实例
	private static String LOG = "com.obrivo.framework.db.DBConn";
	private static String dbPath = "";
/**
 * 打开数据库连接
 * @param _path 数据库路径
 */	
	public static boolean openDB(String _path) {
		try {
			// An open connection is kept even if _path names another file, and dbPath keeps the
			// earlier path.
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
				dbPath = _path;
			}
			return true;
		} catch (Exception e) {
			DLog.e(LOG + ".openDB", e.getMessage());
			return false;
		}
	}
	public static boolean openDB() {
		// dbPath stays empty until a path first opens, and closeDB leaves it, so a closed
		// connection can reopen here.
		if (!dbPath.trim().equals("")) {
			return openDB(dbPath);
		}
		return false;
	}	
/**
 * 关闭数据库连接
 */		
	public static boolean closeDB() {
		try {
			if (db != null && db.isOpen()) {
				db.close();
	        }
			return true;
		} catch (Exception e) {
			DLog.e(LOG + ".closeDB", e.getMessage());
			return false;
		}
	}
	
/**
 * 执行SQL语句
 * @param _sql  SQL语句
 */		
	public static boolean execute(String _sql) {
		if (db == null || !db.isOpen()) {
			DLog.e(LOG + ".execute", "Database has not open, try to open it");
			if (!openDB()) {
				return false;
			}
		}
		try {
			db.execSQL(_sql);
			return true;
		} catch (SQLException e) {
			DLog.e(LOG + ".execute", e.getMessage());
		}
		return false;
	}

/**
 * 事务执行多条SQL语句
 * @param _sql SQL语句列表，需要批量执行的SQL语句列表
 */			
	public static synchronized boolean transExecute(List<String> _sql) {
		if (db == null || !db.isOpen()) {
			DLog.e(LOG + ".transExecute", "Database has not open, try to open it");
			if (!openDB()) {
				return false;
			}
		}
		// If a statement throws, setTransactionSuccessful is skipped and endTransaction rolls all
		// back; an empty list returns true.
		db.beginTransaction();//手动设置事务开始
		try {
			for (int i = 0; i < _sql.size(); i++) {
				db.execSQL(_sql.get(i));
			}
			db.setTransactionSuccessful();//设置事务处理成功
			return true;
		} catch(SQLException e){
			DLog.e(LOG + ".transExecute", e.getMessage());
		} catch(IllegalStateException e){
			DLog.e(LOG + ".transExecute", e.getMessage());
		} finally {
			db.endTransaction();//结束事务处理
		}
		return false;
	}

	
/**
 *	查询数据库 
 *  @param _sql  SQL语句
 */			
	public static Cursor rawQuery(String _sql) {
		// Null means the open or the query failed; the caller must close a returned cursor.
		Cursor ret = null;
		if (db == null || !db.isOpen()) {
			DLog.e(LOG + ".rawQuery", "Database has not open, try to open it");
			if (!openDB()) {
				return ret;
			}
		}
		try {
			ret = db.rawQuery(_sql, null);
		}catch(Exception e){
			e.printStackTrace();
			DLog.e(LOG + ".rawQuery","SQL execute Exception");
		}
		return ret;
	}
}
