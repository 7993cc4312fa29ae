/*
 * Turns a set of chosen foods, grouped by type, into per-food gram weights and serving counts. The
 * constructor first collects every food id. It then loads nutrition rows for those ids from the
 * foodsmain table. Two passes follow, writing results straight into the FoodsBean objects of the
 * map it was given: dealweight sets keUnit from MenuMethod.fcCountQuantity, and conver sets amount
 * from keUnit divided by count. The three steps run in that order and stop at the first one that
 * returns false, which leaves isComplete false; beans already changed before a failure keep their
 * new values.
 */
package com.jalnefen.controller;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.obrivo.framework.app.DLog;
import com.jalnefen.activity.CSCDB;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountWeight {
	/**
	 * Ids in Config.FOODS_TYPE order, then list position; a food listed twice appears twice, which
	 * only repeats a clause in the query.
	 */
	private List<String> id = new ArrayList<String>();
	private String[] foodsType = Config.FOODS_TYPE;
	// 每100g 食物的能量
	private HashMap<String, HashMap<String, Float>> foodsInfo;
	private Map<String, ArrayList<FoodsBean>> foodsList;
	private HashMap<String, Integer> userNeed;
	/**
	 * Starts true and is cleared only by the constructor when a step fails.
	 */
	private boolean isComplete = true;
	private final static String LOG_TAG = CountWeight.class.getSimpleName();

	public CountWeight(Map<String, ArrayList<FoodsBean>> _foodsList,
			HashMap<String, Integer> _userNeed) {
		// The map is kept as given, so later passes update the caller's own beans; every type in
		// Config.FOODS_TYPE must map to a list, or the id loop below throws NullPointerException
		// out of the constructor, since it sits outside any try.
		this.foodsList = _foodsList;
		this.userNeed = _userNeed;
		// 得到所有的id
		for (String type : foodsType)
			for (int i = 0; i < foodsList.get(type).size(); i++)
				id.add(foodsList.get(type).get(i).foodId);
		for (int i = 0; i < id.size(); i++)
			Log.v("CountWeight_ID", id.get(i) + "__");
		if (!initFoodsInfo())
			isComplete = false;
		else if (!dealweight())
			isComplete = false;
		else if (!conver())
			isComplete = false;
	}

	// 得到食物基本信息
	// FoodID = '15' or FoodID = '2542'
	private boolean initFoodsInfo() {
		boolean result = false;
		foodsInfo = new HashMap<String, HashMap<String, Float>>();
		// Each id appends " FoodID = 'x' or", so cutting the last two characters drops the final
		// "or"; with no ids the cut throws before the try is reached.
		String where = "";
		// 再得到每个id所对应的信息
		for (String foodID : id) {
			where += " FoodID = "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(foodID))
					+ " or";
		}
		where = where.substring(0, where.length() - 2);
		String sql = "SELECT FoodID, FoodKcal, FoodProtein, FoodFat, FoodCarbo, FoodAvailable FROM foodsmain where "
				+ where;
		DLog.d(LOG_TAG, sql);
		CSCDB cscdb = CSCDB.getInstance();
		try {
			Cursor cursor = cscdb.rawQuery(sql);
			while (cursor.moveToNext()) {
				HashMap<String, Float> temp = new HashMap<String, Float>();
				temp.put("FoodKcal",
						cursor.getFloat(cursor.getColumnIndex("FoodKcal")));
				temp.put("FoodProtein",
						cursor.getFloat(cursor.getColumnIndex("FoodProtein")));
				temp.put("FoodFat",
						cursor.getFloat(cursor.getColumnIndex("FoodFat")));
				temp.put("FoodCarbo",
						cursor.getFloat(cursor.getColumnIndex("FoodCarbo")));
				temp.put("FoodAvailable", cursor.getFloat(cursor
						.getColumnIndex("FoodAvailable")));

				// Keyed by the FoodID column as text; an id with no row in foodsmain gets no
				// entry, which makes its lookup in dealweight fail.
				foodsInfo.put(
						cursor.getString(cursor.getColumnIndex("FoodID")), temp);
			}
			cursor.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 只求出keUnit
	private boolean dealweight() {
		boolean result = false;
		try {
			for (String type : foodsType) {
				for (int i = 0; i < foodsList.get(type).size(); i++) {
					// These checks only log and never stop the loop; a null food-info entry still
					// throws in the argument list below, and the catch then returns false.
					if (type == null) {
						DLog.d(LOG_TAG, "type == null");
					}
					if (userNeed.get(type) == null) {
						DLog.d(LOG_TAG, "type==" + type);
						DLog.d(LOG_TAG, "userNeed.get(type) == null");
					}
					if (foodsList == null) {
						DLog.d(LOG_TAG, "foodsList == null");
					}
					if (foodsList.get(type) == null) {
						DLog.d(LOG_TAG, "foodsList.get(type) == null");
					}
					if (foodsInfo == null) {
						DLog.d(LOG_TAG, "foodsInfo == null");
					}
					if (foodsInfo.get(foodsList.get(type).get(i).foodId) == null) {
						DLog.d(LOG_TAG,
								"foodsInfo.get(foodsList.get(type).get(i).foodId) == null");
					}
					int weight = MenuMethod.fcCountQuantity(type,
							userNeed.get(type), foodsList.get(type).size(),
							foodsInfo.get(foodsList.get(type).get(i).foodId)
									.get("FoodKcal"), foodsInfo
									.get(foodsList.get(type).get(i).foodId)
									.get("FoodAvailable"));
					// Weights above 10 go to the nearest multiple of 5, e.g. 37 gives 7.4, rounds
					// to 7, so 35, while 38 gives 7.6, so 40; values of 10 or less stay as
					// returned.
					if ((weight) > 10)
						// 四舍五入到5
						weight = (int) (Math.round((weight) / 5.0) * 5);
					foodsList.get(type).get(i).keUnit = String.valueOf(weight);
				}
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 把需要的g数转换成keunit的倍数
	private boolean conver() {
		boolean result = false;
		float temp;
		try {
			for (String type : foodsType)
				for (int i = 0; i < foodsList.get(type).size(); i++) {
					if (foodsList == null) {
						DLog.d(LOG_TAG, "foodsList == null");
					}
					if (foodsList.get(type) == null) {
						DLog.d(LOG_TAG, "foodsList.get(type) == null");
					}
					if (foodsList.get(type).get(i) == null) {
						DLog.d(LOG_TAG, "foodsList.get(type).get(i) == null");
					}
					if (foodsList.get(type).get(i).unit == null) {
						DLog.d(LOG_TAG, "foodsList.get(type).get(i).unit == null");
					}
					// Foods with an empty unit keep their amount; a null unit throws here and ends
					// the pass with false.
					if (!foodsList.get(type).get(i).unit.equals("")) {
						// Both fields are parsed as numbers, e.g. keUnit "150" over count "50"
						// gives 3.0; text that is not a number throws and ends the pass with
						// false.
						temp = (Float
								.valueOf(foodsList.get(type).get(i).keUnit) 
								/ Float.valueOf(foodsList.get(type).get(i).count)
								);
						// Ratios below 1, such as 20 over 50 giving 0.4, leave amount unchanged;
						// Math.round takes 2.5 up to 3.
						if (temp<1) continue;
						// 四舍五入
						temp = Math.round(temp);
						foodsList.get(type).get(i).amount = String
								.valueOf((int) temp);
					}
				}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean isComplete() {
		return isComplete;
	}
}
