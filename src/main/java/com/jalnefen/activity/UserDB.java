/*
 * Holds one process-wide SQLite connection behind a single instance and runs plain, batched and
 * query SQL given as text. initInstance must run first. It stores the context, name and version,
 * then opens the database through JDBCreateManager, which is given dbNewerTable to build the
 * schema. getInstance reopens with those stored values whenever the connection reference has been
 * cleared, so getInstance after closeDB or resetDB restores access. execute, transExecute and
 * rawQuery each check the shared db reference. When it is null they log a warning and return false
 * or null instead of throwing.
 */
package com.jalnefen.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obrivo.framework.app.DLog;
import com.obrivo.framework.db.JDBCreateManager;
import com.obrivo.framework.db.JDBNewerTable;
import com.obrivo.framework.db.JDBUpdate;

import java.util.List;

public class UserDB {

	private final static String LOG_TAG = UserDB.class.getSimpleName();

	/**
	 * Created eagerly and never replaced. It holds no state of its own, since the connection and
	 * its settings are all static.
	 */
	private static UserDB userdb = new UserDB();
	private static SQLiteDatabase db;

	// 初始化SQlite需要的缓存参数
	private static Context context;
	/**
	 * Kept from the last initInstance call so getInstance can reopen the database after the
	 * connection is closed or reset.
	 */
	private static String dbName;
	private static int versionID;

	/**
	 * Always returns false; no upgrade steps run here when the version given to initInstance
	 * rises.
	 */
	private static JDBUpdate dbUpdate = new JDBUpdate() {
		/**
		 * 更新db的逻辑处理，这里不需要使用
		 */
		@Override
		public boolean updateDatabase(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			return false;
		}
	};

	/**
	 * 本地数据库第一次创建时的逻辑处理，在这里构建各种表和视图
	 */
	private static JDBNewerTable dbNewerTable = new JDBNewerTable() {

		@Override
		public boolean createTable(SQLiteDatabase _db) {

			// All statements share one try block, so the first failure skips every later CREATE
			// and the method reports false.
			boolean isComplete = true;

			try {
				// 用户表信息
				_db.execSQL("CREATE TABLE user (UserID  INTEGER NOT NULL,"
						+ "UserName  TEXT," + "UserEmail  TEXT,"
						+ "UserMobile  TEXT," + "UserQQ  TEXT,"
						+ "UserDevice  TEXT," + "UserPass  TEXT,"
						+ "UserActivation  TEXT," + "UserPm  TEXT,"
						+ "UserLastLog  TEXT,"
						+ "PRIMARY KEY (UserID ASC));");

				_db.execSQL("CREATE TABLE userinfo (UserID  INTEGER,"
						+ "UserNickname  TEXT," + "UserSex  TEXT,"
						+ "UserHeight  TEXT," + "UserWeight  TEXT,"
						+ "UserBirth  TEXT," + "UserEffect  TEXT,"
						+ "UserLobor  TEXT," + "UserProv  TEXT,"
						+ "UserTCM  TEXT," + "UserRegTime  TEXT,"
						+ "PRIMARY KEY (UserID ASC));");

				// 用户营养需求表
				_db.execSQL("CREATE TABLE usneed (ID  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
						+ "UserID  INTEGER NOT NULL,"
						+ "RType  TEXT NOT NULL," + "RValue  INTEGER NOT NULL);");

				// 用户确认食材表
				_db.execSQL("CREATE TABLE userconfirmfoods (ID  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
						+ "UserID  INTEGER NOT NULL,"
						+ "FoodID  INTEGER NOT NULL,"
						+ "FoodNameForUser  TEXT NOT NULL,"
						+ "FoodType  TEXT NOT NULL,"
						+ "Purchase TEXT NOT NULL,"
						+ "RecommDate  TEXT NOT NULL);");

				// 食材推荐历史表
				_db.execSQL("CREATE TABLE foodrecomm (ID  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
						+ "RecommFoods  TEXT NOT NULL,"
						+ "RemainFoods  TEXT NOT NULL,"
						+ "RecommDate  TEXT NOT NULL);");

				// 用户收藏食材表
				_db.execSQL("CREATE TABLE usfoodstorage (ID  INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "FdCollectType TEXT,FdId  TEXT,FdName  TEXT,FdImageUrl  TEXT,FdCategory  TEXT);");

				// 用户收藏菜肴表
				_db.execSQL("CREATE TABLE usdishesstorage (DsCollectType TEXT,DsId TEXT,DsName TEXT,DsImageUrl TEXT,DsCategory TEXT);");

				// 烹饪过的食材表
				String Cook = "CREATE TABLE IF NOT EXISTS `Cook` "
						+ "(`C_Id` integer PRIMARY KEY autoincrement,"
						+ "`C_Foods` varchar,"
						+ "`C_Time` varchar,"
						+ "`C_Dishes` varchar,"
						+ "`C_DishesId` varchar,"
						+ "`C_DishesUrl` varchar,"
						+ "`C_Practice` varchar,"
						+ "`C_Date` varchar" + ");";
				// Only this table uses IF NOT EXISTS, so it alone does not fail if it already
				// exists.
				_db.execSQL(Cook);

			} catch (SQLException e) {
				e.printStackTrace();
				DLog.e(LOG_TAG, "Create tables throw SQLException.");
				isComplete = false;
			} catch (Exception e) {
				e.printStackTrace();
				DLog.e(LOG_TAG, "Create tables throw Exception.");
				isComplete = false;
			}

			return isComplete;
		}
	};

	/**
	 * 构造函数设置成private，外部无法new这个类了
	 */
	private UserDB() {

	}

	/**
	 * 初始化db，如果db不存在，则创建db并做初始 如果db已存在，不会对db进行初始化的操作，也不会返回db的实例
	 * <p>
	 * 这个方法必须在使用db之前执行，示例如下： UserDB.initInstance(Context , DB_NAME, VERSION_ID);
	 * </p>
	 * 
	 * @param _context
	 * @param _dbName
	 * @param _versionID
	 * @return true:创建db成功；false:创建db失败
	 */
	public synchronized static boolean initInstance(Context _context,
			String _dbName, int _versionID) {

		boolean result = true;
		// The cached settings are overwritten even when a connection is already open. In that case
		// they only matter for a later reopen.
		context = _context;
		dbName = _dbName;
		versionID = _versionID;
		// A call while the connection is open does nothing more and returns true.
		if (db == null) {
			try {
				// 得到db实例
				JDBCreateManager dbManager = new JDBCreateManager(_context,
						_dbName, _versionID);
				dbManager.setDbNewerTable(dbNewerTable);
				dbManager.setDbUpdate(dbUpdate);
				// If opening throws, db stays null and false is returned.
				db = dbManager.getWritableDatabase();

			} catch (SQLException e) {
				DLog.e(LOG_TAG, "Database create and init exception!");
				DLog.e(LOG_TAG, "SQLException");
				e.printStackTrace();
				result = false;
			} catch (Exception e) {
				DLog.e(LOG_TAG, "Exception");
				e.printStackTrace();
				result = false;
			}
		}

		return result;

	}

	private SQLiteDatabase getSQLiteDB() {
		if (db == null) {
			DLog.w(LOG_TAG,
					"The db object is not instance, please call initInstance() at first and then use it!");
			return null;
		} else {
			return db;
		}
	}

	/**
	 * 得到db的实例，使用数据库的所有方法都需要先得到这个实例 如果db已存在，则会返回db的实例，不做其他操作
	 */
	public static UserDB getInstance() {

		if (db == null) {
			// The return value is ignored, so the singleton is returned even if reopening failed.
			// Callers then meet the null checks inside each method.
			UserDB.initInstance(context, dbName, versionID);
		}

		return userdb;
	}

	/**
	 * 执行一条sql语句
	 * 
	 * @param sql
	 * @return true:执行成功，false:执行失败
	 */
	public boolean execute(String sql) {

		boolean result = false;

		if (db == null) {
			DLog.w(LOG_TAG,
					"The db object is not instance, please call initInstance() at first and then use it!");
		} else {

			// Only SQLException is caught; any other runtime exception reaches the caller.
			try {
				db.execSQL(sql);
				DLog.d(LOG_TAG, "Your sql statement was running successfully.");
				result = true;
			} catch (SQLException e) {
				DLog.e(LOG_TAG, "running sql SQLException");
				e.printStackTrace();
			}

		}

		return result;
	}

	/**
	 * 在事务处理中执行多条sql语句
	 * 
	 * @param sql
	 * @return true:执行成功，false:执行失败
	 */
	public synchronized boolean transExecute(List<String> sql) {

		boolean result;

		if (db == null) {

			DLog.w(LOG_TAG,
					"The db object is not instance, please call initInstance() at first and then use it!");
			result = false;

		} else {

			result = true;
			// setTransactionSuccessful is reached only if every statement succeeds. endTransaction
			// in finally then commits, or rolls back all statements if any failed. An empty list
			// commits nothing and returns true.
			db.beginTransaction();
			try {

				for (int i = 0; i < sql.size(); i++) {
					db.execSQL(sql.get(i));
				}

				db.setTransactionSuccessful();

			} catch (SQLException e) {
				DLog.e(LOG_TAG, "SQLException");
				e.printStackTrace();
				result = false;
			} catch (IllegalStateException e) {
				DLog.e(LOG_TAG, "IllegalStateException");
				e.printStackTrace();
				result = false;
			} finally {
				db.endTransaction();

			}
		}
		return result;
	}

	/**
	 * 查询数据库
	 * 
	 * @param sql
	 * @return
	 */
	public Cursor rawQuery(String sql) {
		if (db == null) {
			DLog.w(LOG_TAG,
					"The db object is not instance, please call initInstance() at first and then use it!");
			return null;
		} else {
			Cursor cursor = null;
			try {
				// No selection arguments are bound, so values must already be written into the SQL
				// text. The caller owns the returned cursor and must close it. A null result means
				// the database was not open or the query threw.
				cursor = db.rawQuery(sql, null);

			} catch (Exception e) {
				e.printStackTrace();
				DLog.e(LOG_TAG, "SQL execute Exception");
				return cursor;
			}

			return cursor;
		}
	}

	/**
	 * 关闭db
	 * 
	 * @return
	 */
	public boolean closeDB() {

		boolean result;
		// Returns false when there is no open connection. After a successful close, getInstance
		// reopens with the cached settings.
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * 重置db，重置后会再去调用initInstance方法才能生效
	 */
	public static void resetDB() {
		// Closes the open connection and drops the static reference; the next getInstance opens
		// again with the cached parameters.
		if (db != null && db.isOpen())
			db.close();
		// Unlike closeDB, this clears the reference even when the connection was already closed.
		db = null;
	}

}
