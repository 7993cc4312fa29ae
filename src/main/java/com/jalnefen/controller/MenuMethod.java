/*
 * Static helpers around the in-memory food list, which MyApplication holds as a map from each
 * Config.FOODS_TYPE key to a list of FoodsBean, and around the local food tables. The counting and
 * lookup methods walk the types in Config.FOODS_TYPE order and expect every type key to be present
 * in the map. Other methods read the foodsmain and foodsattr tables through CSCDB and write
 * usfoodstorage and foodrecomm through UserDB, with SQL built by string concatenation through
 * escapeSql. Scoring starts with countGrades; setGradesTrue reads the score that countGrades
 * stores, so it belongs after a true result. Changes to the list are announced with broadcasts on
 * Config.MENU_CHANGED_ACTION.
 */
package com.jalnefen.controller;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.obrivo.bean.NutriFormulaBean;
import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.activity.CSCDB;
import com.jalnefen.activity.MainActivity;
import com.jalnefen.activity.UserDB;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对食材清单相关操作
 * */
public class MenuMethod {
	
	private final static String LOG_TAG = MenuMethod.class.getSimpleName();
	
	/**
	 * Cache of FoodID to FoodType, built by getFoodsType on its first call; nothing here clears
	 * it, so later database changes are not seen.
	 */
	private static HashMap<String, String> foodType;
	/**
	 * Built lazily by getFormula with one default NutriFormulaBean, then returned as the same list
	 * on every call.
	 */
	private static List<NutriFormulaBean> formulaList;
	
	// 转义SQL字符串中的单引号
	private static String escapeSql(String value)
	{
		// Doubling each single quote lets the value sit inside a '...' SQL literal, so it's
		// becomes it''s; null passes through and, once concatenated, appears as the text null
		// inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	// 广播通知menuList改变
	public static void notifyMenuChanged(Context context)
	{
		// Only the ACTION extra differs among the three notify methods: COUNT here, COUNT_ANIM and
		// NOTIFY below, so that extra is what distinguishes them.
		Intent intent = new Intent(Config.MENU_CHANGED_ACTION);
		intent.putExtra("ACTION", "COUNT");
		context.sendBroadcast(intent);
	}
	
	// 广播通知menuList改变, 带动画
	public static void notifyMenuChangedAnim(Context context)
	{
		Intent intent = new Intent(Config.MENU_CHANGED_ACTION);
		intent.putExtra("ACTION", "COUNT_ANIM");
		context.sendBroadcast(intent);
	}
	
	// 广播仅仅通知menuList改变
	public static void justNotifyMenu(Context context)
	{
		Intent intent = new Intent(Config.MENU_CHANGED_ACTION);
		intent.putExtra("ACTION", "NOTIFY");
		context.sendBroadcast(intent);
	}
	
	
	// 计算重量, 未完成时提示tips
	public static void countWeight(MyApplication app, Context context, String tips)
	{
		// CountWeight is built from the current foods list and user need; an incomplete result
		// only shows the tips toast, and the COUNT broadcast is sent only when it is complete.
		CountWeight cw = new CountWeight(app.getFoodsList(), app.getUserNeed());
		if (!cw.isComplete())
		{
			JToast.show(context, tips);
		}
		else {
			notifyMenuChanged(context);
		}
	}
	
	/**
	 * 清空所有食材
	 * @param foodsList : 所有食材
	 * @return 执行的返回结果
	 * */
	public static boolean clearFoods(Map<String, ArrayList<FoodsBean>> foodsList)
	{
		// A type key missing from the map makes get return null and throws; the exception yields
		// false, with the types earlier in Config.FOODS_TYPE already cleared.
		try {
			String[] gtype = Config.FOODS_TYPE;
			for (String type : gtype) {
				foodsList.get(type).clear();
			}
			return true;
		} catch (Exception e) {}
		return false;
	}
	
	// foodsList中存有多少食材
	public static int countOfFoods(Map<String, ArrayList<FoodsBean>> foodsList)
	{
		// Throws NullPointerException if any Config.FOODS_TYPE key is absent from the map;
		// getCountOfMenu computes the same sum.
		int count = 0;
		for (String type : Config.FOODS_TYPE) 
			count += foodsList.get(type).size();
		return count;
	}
	
	/**
	 * 保存推荐食材列表（空实现）
	 * */
	public static boolean saveRecomm(String idStr) {

		return true;
	}

	public static List<NutriFormulaBean> getFormula()
	{
		if (formulaList == null)
		{
			formulaList = new ArrayList<NutriFormulaBean>();
			formulaList.add(new NutriFormulaBean());
		}
		return formulaList;
	}
	
	/**
	 * 更新营养评分
	 * */
	public static boolean countGrades(MyApplication app)
	{
		// Both branches log at warning level, and the score is built below whether or not the list
		// is null.
		if ( app.getFoodsList() == null) {
			DLog.w(LOG_TAG, "app.getFoodsList() == null");
		} else {
			DLog.w(LOG_TAG, "app.getFoodsList() !== null");
		}
		// The score is stored on app before it is checked and reset to null when incomplete, so
		// after a false return getNs() yields null and setGradesTrue only reaches its catch.
		app.setNs(new NutritionScore(app.getFoodsList(), app.getUserInfo(), app.getUserNeed()));
		if (!app.getNs().isComplete())
		{
			app.setNs(null);
			return false;
		}
		return true;
	}
	
	/**
	 * 营养评分后执行的方法
	 * */
	public static final void setGradesTrue(MyApplication app)
	{
		try {
			// Any exception here, such as a null button or a null score after a failed
			// countGrades, is printed and swallowed, and the button keeps its old text.
			MainActivity.getNutriButton().setText("" + app.getNs().get_total_grade());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 营养评分为失败后执行的方法
	 * @param app
	 */
	public static final void setGradesFailed(MyApplication app)
	{
		try {
			// Same display as setGradesNormal: the button reads 0.
			MainActivity.getNutriButton().setText("0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 营养评分为空条件下执行的方法
	 * @param app
	 */
	public static final void setGradesNormal(MyApplication app)
	{
		try {
			MainActivity.getNutriButton().setText("0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断foodsList中是否有食材
	public static final boolean hasFoods(Map<String, ArrayList<FoodsBean>> map)
	{
		// Returns at the first non-empty type; a missing key throws NullPointerException.
		for (String t : Config.FOODS_TYPE) {
			if (map.get(t).size() > 0)
				return true;
		}
		return false;
	}

	// 食材分配方法。type的默认分配配额
	public static final int getAssign(String type)
	{
		// The map is rebuilt on every call; a type outside these ten keys makes get return null,
		// and unboxing that to int throws NullPointerException. Example: 蔬菜类 gives 4.
		HashMap<String, Integer> assigh = new HashMap<String, Integer>();
		assigh.put("谷薯类", 3); assigh.put("蔬菜类", 4); 
		assigh.put("水果类", 1); assigh.put("大豆类", 1);
		assigh.put("奶类", 1); assigh.put("肉类", 1); 
		assigh.put("水产类", 1); assigh.put("蛋类", 1);
		assigh.put("坚果类", 1); assigh.put("油脂类", 1);
		return assigh.get(type);
	}

	// 计算食材量
	public static int fcCountQuantity(String rType, float rValue, float typeNum, float kcal, float avl)
	{
		// Each type scales rValue / typeNum by its own constant, then divides by kcal and by avl
		// taken as a percentage. Example: 谷薯类 with rValue 600, typeNum 3, kcal 347 and avl 100
		// gives 600 / 3 * 347 / 347 / 1 = 200. An unknown type leaves gram at 0.
		float gram = 0;
		if (rType.equals("谷薯类")) 
			gram = rValue / typeNum * 347 / kcal / (avl / 100);
		else if (rType.equals("蔬菜类")) 
			gram = rValue / typeNum * 25 / kcal / (avl / 100);
		else if (rType.equals("水果类")) 
			gram = rValue / typeNum * 54 / kcal / (avl / 100);
		else if (rType.equals("大豆类")) 
			gram = rValue / typeNum * 390 / kcal / (avl / 100);
		else if (rType.equals("奶类")) 
			gram = rValue / typeNum * 54 / kcal / (avl / 100);
		else if (rType.equals("肉类")) 
			gram = rValue / typeNum * 143 / kcal / (avl / 100);
		else if (rType.equals("水产类")) 
			gram = rValue / typeNum * 113 / kcal / (avl / 100);
		else if (rType.equals("蛋类")) 
			gram = rValue / typeNum * 138 / kcal / (avl / 100);
		else if (rType.equals("坚果类")) 
			gram = rValue / typeNum * 574 / kcal / (avl / 100);
		else if (rType.equals("油脂类")) 
			gram = rValue / typeNum * 819 / kcal / (avl / 100);
		// Math.rint rounds half to even, so 2.5 becomes 2 and 3.5 becomes 4; a zero kcal, avl or
		// typeNum can give Infinity, which casts to Integer.MAX_VALUE, or NaN, which casts to 0.
		return (int) Math.rint(gram);
	}

	// 通过FoodID创建FoodsBean
	public static FoodsBean createFoodsBean(String foodID)
	{
		try
		{
			String sql = "SELECT foodsmain.FoodID, foodsmain.FoodNameForUser, "
				+ "foodsmain.FoodType, foodsmain.FoodID, foodsattr.FoodDefWeight, "
				+ "foodsattr.FoodDefUnit, foodsmain.FoodAvailable, foodsmain.FoodKcal "
				+ "FROM foodsmain, foodsattr where foodsmain.FoodID = foodsattr.FoodID "
				+ "AND foodsmain.FoodID = '" + escapeSql(foodID) + "'";
			CSCDB cscdb = CSCDB.getInstance();
			Cursor cursor = cscdb.rawQuery(sql);
			// With no matching row, the cursor is closed and null is returned.
			if (!cursor.moveToFirst())
			{
				cursor.close();
				return null;
			}
			// Only the first matching row is read, and its columns are passed in the order the
			// overload expects.
			FoodsBean demo = createFoodsBean(
				cursor.getString(cursor.getColumnIndex("FoodID")),
				cursor.getString(cursor.getColumnIndex("FoodNameForUser")),
				cursor.getString(cursor.getColumnIndex("FoodType")),
				cursor.getString(cursor.getColumnIndex("FoodDefWeight")),
				cursor.getString(cursor.getColumnIndex("FoodDefUnit")),
				cursor.getString(cursor.getColumnIndex("FoodAvailable")),
				cursor.getString(cursor.getColumnIndex("FoodKcal"))
			);
			cursor.close();
			return demo;
		}
		catch (Exception e)
		{
			// Query or cursor errors are printed and end in the null return below, the same result
			// as an unknown ID.
			e.printStackTrace();
		}
		return null;
	}

	/**
	* 通过各字段构造FoodsBean, 为null的数量、单位、可食部、热量置为空串
	*/
	public static FoodsBean createFoodsBean(String foodID, String foodName, String foodCategory, String count, String unit, String avl, String kcal)
	{
		FoodsBean demo = new FoodsBean();
		// ID, name and category are stored as given, null included.
		demo.foodId = foodID;
		demo.foodName = foodName;
		demo.foodCategory = foodCategory;
		demo.count = count;
		demo.count = (demo.count == null) ? "" : demo.count;

		demo.unit = unit;
		demo.unit = (demo.unit == null) ? "" : demo.unit;

		demo.avl = avl;
		demo.avl = (demo.avl == null) ? "" : demo.avl;

		demo.kcal = kcal;
		demo.kcal = (demo.kcal == null) ? "" : demo.kcal;
		return demo;
	}

	/**
	* 从本地食材库提取所有肉蛋组、谷薯组、坚果类食材的编号和分类
	* */
	public static HashMap<String, String> getFoodsType()
	{
		// The cache is assigned before the query runs, so the query runs at most once while the
		// class is loaded.
		if (foodType == null)
		{
			foodType = new HashMap<String, String>();
			// Rows match on FoodCategory 肉蛋组 or 谷薯组, or on FoodType 坚果类; each maps FoodID to
			// FoodType, and a later row for the same ID replaces an earlier one.
			String sel = "SELECT `FoodID`, `FoodType` FROM `foodsmain` " +
					"WHERE `FoodCategory`='肉蛋组' or `FoodCategory`='谷薯组' or `FoodType`='坚果类' ;";
			CSCDB cscdb = CSCDB.getInstance();
			Cursor cursor = cscdb.rawQuery(sel);
			while(cursor.moveToNext()) {
				foodType.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		return foodType;
	}

	//从MyApplication.getFoodsList()中获得RecomId,依次加入recommId
	public static List<String> getRecommRc1(MyApplication app)
	{
		// IDs are added type by type in Config.FOODS_TYPE order; any exception, such as a null
		// foods list or a missing type key, returns null rather than a partial list.
		List<String> recommId = new ArrayList<String>();
		try {
			for (String type : Config.FOODS_TYPE)
				for (int i = 0; i < app.getFoodsList().get(type).size(); i++)
				{
					recommId.add(app.getFoodsList().get(type).get(i).foodId);
				}
		} catch (Exception e) {
			recommId = null;
		}
		return recommId;
	}


	/**
	* 加入食材到暂存表
	* @param saveType 暂存类型
	* @param foodID 食材编号
	* @param foodName 食材名称
	* @param url 食材图片地址
	* @param type 食材分类
	*/
	public static boolean addFoodsToCollect(String saveType, String foodID, String foodName, String url, String type)
	{
		List<String> sql = new ArrayList<String>();
		// Deleting any row with the same FdId and FdCollectType before inserting keeps at most one
		// entry per pair from this method; both statements are handed to transExecute together.
		sql.add("DELETE FROM usfoodstorage WHERE FdId = '" + escapeSql(foodID) + "' AND FdCollectType='" + escapeSql(saveType) + "';");
		sql.add("INSERT INTO usfoodstorage (FdCollectType, FdId, FdName, FdImageUrl, FdCategory) " +
			"VALUES ('" + escapeSql(saveType) + "', '" + escapeSql(foodID) + "', '" + escapeSql(foodName) + "', '" + escapeSql(url) + "', '" + escapeSql(type) + "');"
		);
		UserDB userdb = UserDB.getInstance();
		try {
			// The transExecute result only decides whether the list is cleared; the method returns
			// false only when an exception is thrown.
			if (userdb.transExecute(sql))
			{
				sql.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean removeFoodsToCollect(String saveType, String foodID)
	{
		// Removes every row for the pair and returns true whenever execute does not throw,
		// including when nothing matched.
		String sql = "DELETE FROM usfoodstorage WHERE FdId = '" + escapeSql(foodID) + "' AND FdCollectType='" + escapeSql(saveType) + "';";
		UserDB userdb = UserDB.getInstance();
		try {
			userdb.execute(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	* 获取食材清单的长度
	*/
	public static int getCountOfMenu(Map<String, ArrayList<FoodsBean>> foodsList)
	{
		int len = 0;
		for (String type : Config.FOODS_TYPE) 
			len += foodsList.get(type).size();
		return len;
	}

	/**
	* 获取在该条目上的组，子条目下标
	* @param pos 条目下标,从0开始
	* return {i, j}, i，j分别是该序号的组和子选项的index, 找不到时为{-1, -1}
	*/
	public static int[] getGroupChildPos(Map<String, ArrayList<FoodsBean>> foodsList, int pos)
	{
		// up counts items in flat order across types. Example: with two foods in the first type
		// and three in the second, pos 3 passes up values 0, 1 and 2, then matches the second food
		// of the second type, giving {1, 1}. A negative pos, or one at or past the total, gives
		// {-1, -1}.
		int up = 0;
		for (int i = 0; i < Config.FOODS_TYPE.length; i++) 
			for (int j = 0; j < foodsList.get(Config.FOODS_TYPE[i]).size(); j++) 
			{
				if (up == pos)
					return new int[]{i, j};
				else
					up += 1;
			}
		return new int[]{-1, -1};
	}
	/**
	* 提交推荐表
	* @param recomm : 已推荐列表
	* @param remain : 未推荐列表
	* @param date : 提交日期
	*/
	public static boolean saveStrRecomm(String recomm, String remain, String date)
	{
		// Delete-then-insert keeps one row per RecommDate from this method; the return is true
		// whatever transExecute reports, and only an exception thrown by it prevents that.
		List<String> sql = new ArrayList<String>();
		sql.add("DELETE FROM foodrecomm WHERE RecommDate = '" + escapeSql(date) + "';");
		sql.add("INSERT INTO foodrecomm (RecommFoods, RemainFoods, RecommDate) values " + 
			"('" + escapeSql(recomm) + "', '" + escapeSql(remain) + "', '" + escapeSql(date) + "');");
		UserDB userdb = UserDB.getInstance();
		userdb.transExecute(sql);
		return true;
	}


}
