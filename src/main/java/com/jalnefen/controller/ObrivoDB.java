/*
 * Manages the app's SQLite files: one shared database holding the user table, and one database per
 * user named after that user's id. Construction opens the shared file, reads which user is marked
 * last used into the static curdbName, and then opens that user's file, so createPublicDb has to
 * run before createUserDb. createNewUserDb opens a user file and creates its tables with IF NOT
 * EXISTS, so repeat calls leave existing tables and rows alone. The remaining methods write
 * through udb and throw NullPointerException while it is null. Food-list rows carry the device's
 * current date as yyyy-MM-dd, and deletions match only rows with today's date.
 */
package com.jalnefen.controller;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ObrivoDB {
	/**
	 * Both the shared cscpb.db and every per-user file sit directly in this directory.
	 */
	private static String dbPath = "/data/data/com.jalnefen/";
	/**
	 * Static, so it outlives any one instance. Each instance whose query runs sets it to the user
	 * marked last used, or to null when no user is marked.
	 */
	private static String curdbName = null;
	/**
	 * Opened by createPublicDb with CREATE_IF_NECESSARY, so a missing file is created empty.
	 */
	public SQLiteDatabase pdb = null; // 控制登录的用户名跟多用户的切换
	/**
	 * Reassigned by createUserDb and createNewUserDb, and null whenever no user is selected.
	 */
	public SQLiteDatabase udb = null; // 管理登录用户的所有评分等
	private String LOG="ObrivoDB_Task";
	public ObrivoDB(){
		// Must come first: it sets curdbName, which the next line reads.
		createPublicDb();
		createUserDb(curdbName);
	}
	// 创建数据库
	@SuppressLint("SdCardPath")
	public void createPublicDb() {
		String getCurUser;
		// On a newly created empty file the query below fails for lack of a user table; the catch
		// swallows that, and curdbName keeps whatever an earlier instance set.
		pdb = SQLiteDatabase.openDatabase(dbPath + "cscpb.db", null,
				SQLiteDatabase.CREATE_IF_NECESSARY);
		Cursor cursor = null;
		try {
			// 获取当前的使用用户
			getCurUser = "select UsId from user where UsLastUse = 1 ; ";
			cursor = pdb.rawQuery(getCurUser, null);
			// With no row marked UsLastUse = 1, no user is chosen. If several rows are marked, the
			// first one the cursor returns wins.
			if (cursor.getCount() == 0) {
				curdbName = null;
			} else {
				cursor.moveToFirst();
				curdbName = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed even when the query throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// 对正在使用某个用户的数据库操作
	@SuppressLint("SdCardPath")
	public void createUserDb(String dbName) {
		if (dbName != null) {
			// The id is used as the file name with no extension, e.g. id 7 opens dbPath + "7",
			// creating the file when it is missing.
			udb = SQLiteDatabase.openDatabase(dbPath + dbName, null,
					SQLiteDatabase.CREATE_IF_NECESSARY);
			Log.i("SQL", "用户数据库实例化成功");
		} else {
			// With no user chosen, udb becomes null, so the write methods below throw until a user
			// database is opened.
			udb = null;
		}
	}

	// 创建用户数据库表格
	public void createNewUserDb(String userdbName) {
		String UserInfoDetail;
		if (userdbName != null) {
			// Opens the file as createUserDb does, then runs each CREATE TABLE in turn; execSQL
			// throws on a failing statement, and since nothing here catches it, the tables after
			// that one are not created.
			udb = SQLiteDatabase.openDatabase(dbPath + userdbName, null,
					SQLiteDatabase.CREATE_IF_NECESSARY);
			Log.i("SQL", "用户数据库表创建成功");
			UserInfoDetail = "CREATE TABLE IF NOT EXISTS `userinfo` (`UsId` int(10) unique NOT NULL, `UsName` varchar(20), `UsSex` char(1), `UsHeight` int(10), `UsWeight` int(10), `UsBirth` varchar(45), `UsEffic` varchar(45), `Uslobor` varchar(50), `UsProv` varchar(45), `UsTCM` varchar(50), `UsRegTime` varchar(45),  PRIMARY KEY (`UsId`));";
			udb.execSQL(UserInfoDetail);
			String foodrecom = "CREATE TABLE IF NOT EXISTS `food2week` (`TWF_Id` int(11), `TWF_UsId` int(11), `TWF_FdId` int(11), `TWF_FdName` varchar(45), `TWF_FdGroup` varchar(45), `TWF_FdCategory` varchar(45), `TWF_Score` decimal(7,2), `TWF_ScreeningCategory` varchar(45), `TWF_Weight` varchar(2), `TWF_Date` date ) ;";
			udb.execSQL(foodrecom);
			String bg2_0_6 = "CREATE TABLE IF NOT EXISTS `bg2_0_6` (`JY_FdId` integer , `JY_FdName` varchar(50) , `JY_Disease` varchar(500) , `JY_Faith` varchar(500) , `JY_UsId` varchar(50) , `JY_Date` date ) ;";
			udb.execSQL(bg2_0_6);
			String usneed = "CREATE TABLE if not exists `usneed` (`RUsId` int(10) NOT NULL, `RType` varchar(45) NOT NULL, `RTypeName` varchar(45) NOT NULL, `RValue` decimal(7,3) NOT NULL) ;";
			udb.execSQL(usneed);
			String publ = "CREATE TABLE IF NOT EXISTS 'subhealth' (`ShId` integer PRIMARY KEY autoincrement, `ShGrade` int(10), `ShUsId` int(10), `ShDate` date);";
			udb.execSQL(publ);
			String publ2 = "CREATE TABLE IF NOT EXISTS 'weightfac' (`WfId` integer PRIMARY KEY autoincrement, `WfWeight` int(10), `WfGrade` int(10), `WfUsId` int(10), `WfDate` date);";
			udb.execSQL(publ2);
			String publ3 = "CREATE TABLE IF NOT EXISTS 'chmedi' (`CmId` integer PRIMARY KEY autoincrement, `CmConfName` int(10), `CmSrtGrade` int(10), `CmUsId` int(10), `CmDate` date);";
			udb.execSQL(publ3);
			String publ4 = "CREATE TABLE IF NOT EXISTS 'daily' (`DaId` integer PRIMARY KEY autoincrement, `DaHeart` varchar, `DaSpirit` varchar, `DaBelly` varchar, `DaSleep` varchar, `DaDate` date);";
			udb.execSQL(publ4);
			String waisttohipratio = "CREATE TABLE IF NOT EXISTS `waisttohipratio` (`WTH_Id` integer PRIMARY KEY autoincrement,`WTH_Waist` varchar,`WTH_Chest` varchar,`WTH_Hip` varchar,`WTH_Ratio` varchar,`WTH_Date` date);";
			udb.execSQL(waisttohipratio);
			String target = "CREATE TABLE IF NOT EXISTS `target` (`T_Waist` varchar,`T_Chest` varchar,`T_Hip` varchar);";
			udb.execSQL(target);
			String foodrecomm = "CREATE TABLE if not exists `foodrecomm` (`fr_id`  integer PRIMARY KEY autoincrement ,`fr_usid`  int(10) ,`fr_prior`  text ,`fr_sort`  text ,`fr_date`  date );";
			udb.execSQL(foodrecomm);

			// usaddsfoodlist and usfoodlist share the same columns; neither has a key, so the same
			// food can be listed many times on one date.
			String UsAddsFoodList = "CREATE TABLE if not exists `usaddsfoodlist` ('FoodId' varchar,'FoodName' varchar "
					+ ",'FoodCategory' varchar,'FoodWeight' varchar,'FoodUnit' varchar,'FoodBuy' varchar,'RecommAdd' varchar"
					+ ", 'FoodDate' varchar)";
			udb.execSQL(UsAddsFoodList);
			
			String UsFoodList = "CREATE TABLE if not exists `usfoodlist` ('FoodId' varchar,'FoodName' varchar "
					+ ",'FoodCategory' varchar,'FoodWeight' varchar,'FoodUnit' varchar,'FoodBuy' varchar,'RecommAdd' varchar"
					+ ", 'FoodDate' varchar)";
			udb.execSQL(UsFoodList);
			
			//用户清单评分
			String UsFoodListScore = "CREATE TABLE if not exists `usfoodlistscore`"
					+ "('UsId' int(10) NOT NULL,'UsScore' varchar,'FoodDate' date) ";
			udb.execSQL(UsFoodListScore);

			String UsFoodStorage = "CREATE TABLE if not exists `usfoodstorage`"
					+ "('FdId' varchar,'FdName' varchar,"
                    + "'FdImageUrl' varchar,'FdCategory' varchar) ";
			udb.execSQL(UsFoodStorage);

			String UsDishesStorage = "CREATE TABLE if not exists `usdishesstorage`"
					+ "('DsId' varchar,'DsName' varchar,"
					+ "'DsImageUrl' varchar,'DsCategory' varchar) ";
			udb.execSQL(UsDishesStorage);
			
			String UsShoppingList = "CREATE TABLE if not exists `usshoppinglist`"
					+ "('FdId' varchar,'FdName' varchar,'FdWeight' varchar,"
                    + "'FdUnit' varchar,'FdIsBuy' varchar,'FdDate' varchar) ";
			udb.execSQL(UsShoppingList);

			String trace = "CREATE TABLE if not exists `trace` (`tr_id`  integer PRIMARY KEY autoincrement ,`tr_key`  varchar(45) NOT NULL "
					+ ",`tr_value`  varchar(45) NOT NULL ,`tr_date`  date NOT NULL);";
			udb.execSQL(trace);

			String health_topic_info = "CREATE TABLE IF NOT EXISTS `healthlife` (`HL_Topic` varchar,`HL_Date` varchar);";
			udb.execSQL(health_topic_info);

			String health_score = "CREATE TABLE IF NOT EXISTS `healthlifescore` (`HLS_Score` varchar,`HLS_Date` varchar);";
			udb.execSQL(health_score);
			
			// Re_RequestCode is the primary key, so a second reminder with the same code cannot be
			// inserted.
			String Remind = "CREATE TABLE IF NOT EXISTS `Remind` (`Re_RequestCode` int,`Re_Event` varchar,`Re_Category` varchar,`Re_Detail` varchar,`Re_Time` varchar,`Re_Days` varchar,`Re_Repeat` varchar, `Re_Ring` varchar,`Re_EnableRing` varchar,`Re_RingPath` varchar,`Re_Vibration` varchar,`Re_Checked` varchar, PRIMARY KEY (`Re_RequestCode`));";
			udb.execSQL(Remind);
			
			String UsSport = "CREATE TABLE if not exists `ussport`"
					+ "('UsId' int(10) NOT NULL,'ActionTime' datetime,'Time' int(10),'SportName' Text,'AlarmTime' datetime,'State' int(10),'Feel' Text,"
                    + "'Cal' int(10)) ";
			udb.execSQL(UsSport);
			//存储菜
			String Cook = "CREATE TABLE IF NOT EXISTS `Cook` (`C_Id` integer PRIMARY KEY autoincrement,`C_Foods` varchar,`C_Time` varchar,`C_Dishes` varchar,`C_DishesId` varchar,`C_DishesUrl` varchar,`C_Practice` varchar,`C_Date` varchar);";
			udb.execSQL(Cook);
		} else {
			udb = null;
		}
	}

	// 关闭数据库
	public void closedb() {
		try {
			// Each handle is closed only if set, and any failure while closing is dropped; both
			// fields still point at the closed databases afterwards.
			if (pdb!= null)
				pdb.close();
			if (udb != null)
				udb.close();
		} catch (Exception e) {

		}
	}

	// 保存用户的基本信息
	public void SaveUserData(String column, String Data) {
		String sql_update = "update userinfo set ";
		// The column name goes into the SQL text, so it must be a real userinfo column, and only
		// Data is bound; with no WHERE clause, every row in userinfo gets the new value.
		sql_update += column + "=?";
		Log.v("sql", sql_update);
		udb.execSQL(sql_update, new Object[] { Data });
	}
	
	// 添加食物进清单
	public void addFoodToList(String ID,String FdCategory,String FdName,String Weight,String unit){
		//创建格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //得到现在的时期日期
        String NowTime = sdf.format(new Date());
		// FoodBuy is fixed at '0' and RecommAdd at '1'; the arguments arrive as ID, category, name
		// but are bound as ID, name, category to match the column list.
		String insertFoodData = "insert into usfoodlist (FoodId, FoodName, FoodCategory, FoodWeight, FoodUnit, FoodBuy, RecommAdd, FoodDate) " +
				"values(?,?,?,?,?,'0','1',?)";
		udb.execSQL(insertFoodData, new Object[] { ID, FdName, FdCategory, Weight, unit, NowTime });
	}
		
	//删除食物清单指定食物
	public void delFoodFromList(String ID){
		//创建格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //得到现在的时期日期
        String NowTime = sdf.format(new Date());
		String delFoodListData = "delete from usfoodlist where FoodId = ? and FoodDate = ?";
		String delShoppingListData = "delete from usshoppinglist where FdId = ? and FdDate = ?";
		// Removes this food from both the food list and the shopping list, but only rows with
		// today's date; rows for the same food on other days remain.
		udb.execSQL(delFoodListData, new Object[] { ID, NowTime });
		udb.execSQL(delShoppingListData, new Object[] { ID, NowTime });
	}
	
	//把要增加的adds放入新的清单中；
	public void addsList(String ID,String FdCategory,String FdName,String Weight,String unit){
		//创建格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //得到现在的时期日期
        String NowTime = sdf.format(new Date());
		// FoodBuy and RecommAdd are left out, so these rows hold null there, unlike rows written
		// by addFoodToList.
		String insertFoodData = "insert into usaddsfoodlist (FoodId, FoodName, FoodCategory, FoodWeight, FoodUnit, FoodDate) values(?,?,?,?,?,?)";
		// Logs only the statement text with its placeholders, not the bound values.
		Log.e("insertFoodData", insertFoodData);
		udb.execSQL(insertFoodData, new Object[] { ID, FdName, FdCategory, Weight, unit, NowTime });
	}
	
	//删除添加进来的adds清单；
	public void delAddsList(String ID){
		//创建格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //得到现在的时期日期
        String NowTime = sdf.format(new Date());
		String delFoodListData = "delete from usaddsfoodlist where FoodId = ? and FoodDate = ?";
		// Deletes only today's entries for this id, leaving rows from earlier days.
		udb.execSQL(delFoodListData, new Object[] { ID, NowTime });
	}
}
