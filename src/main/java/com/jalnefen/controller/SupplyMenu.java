/*
 * Tops up the app's per-category food lists when a category falls short of the user's need. The
 * constructor reads the food map, the need per category and the recommended plus remaining food
 * IDs from MyApplication. countCurAddsWeight then sums a weighted value for each category,
 * assignType turns each sum into a count of foods to add, and supplyFoods hands each short
 * category to supplyAppointType. New foods come from fixed IDs "10" and "1900" or from recommended
 * IDs loaded through CSCDB, and are added straight into the map from app.getFoodsList(). Any
 * exception stops the work and leaves isComplete false.
 */
package com.jalnefen.controller;

import android.database.Cursor;

import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.activity.CSCDB;
import com.jalnefen.activity.MenuListFragment;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SupplyMenu {
	private static final String LOG_TAG = MenuListFragment.class.getSimpleName();
	
	private String[] foodsType = Config.FOODS_TYPE;
	// 某类型的菜谱食物数量
	private int[] typeFoodsCount;
	// 某类型需要补充的食物数量
	private int[] typeSupplyCount;
	// 根据具体某一类食材中各个食材重量、能量、可食用部分计算的公斤能量数需要
	// 补充的量
	private int[] typeSupplyKeCount;
	// 根据具体某一类食材中各个食材重量、能量、可食用部分计算的公斤能量数总量
	private int[] typeKeCount;
	// 最终菜谱食物的ID列表
	private List<String> recommId;
	// 改变后的各类食物列表
	private Map<String, ArrayList<FoodsBean>> foodsList;
	private HashMap<String, Integer> userNeed;
	private HashMap<String, String> foodType;

	private boolean isComplete;

	public SupplyMenu(MyApplication app)
	{
		// All four arrays have 10 slots indexed by position in foodsType. A foodsType with more
		// entries would overflow them in countCurAddsWeight, and that exception is caught below.
		typeFoodsCount = new int[10];
		typeKeCount = new int[10];
		typeSupplyCount = new int[10];
		typeSupplyKeCount = new int[10];
		recommId = new ArrayList<String>();
		// Starts true, so the early return on an empty menu also reports complete, with nothing
		// supplied.
		isComplete = true;
		foodsList = app.getFoodsList();
		// 菜谱中还没有食物
		if (!MenuMethod.hasFoods(foodsList)) {
			return;
		}
		try {			
			userNeed = app.getUserNeed();
			recommId = new ArrayList<String>(app.getRecommFoodsID());
			for (String foodId : app.getRemainFoodsID()) {
				recommId.add(foodId);
			}
			// Maps a food ID to its category name; insertRiceOtherFoods uses it to keep only
			// candidates of the category being supplied.
			foodType = MenuMethod.getFoodsType();
			for (String str : recommId) {
				DLog.i(LOG_TAG, str + ",,," + foodType.get(str));
			}
			countCurAddsWeight();
			supplyFoods();
		} catch (Exception e) {
			e.printStackTrace();
			isComplete = false;
		}
	}

	/**
	 * Fills typeKeCount and typeFoodsCount before assignType, which needs both. Every name in
	 * foodsType must be a key of foodsList, and keUnit, kcal and avl must parse as floats;
	 * otherwise the exception aborts the constructor's work.
	 */
	private void countCurAddsWeight() {
		int i, j;
		for (i = 0; i < foodsType.length; i++)
			for (j = 0; j < foodsList.get(foodsType[i]).size(); j++) {
				typeKeCount[i] += getCountWeight(
						foodsType[i], 
						Float.valueOf(foodsList.get(foodsType[i]).get(j).keUnit),
						Float.valueOf(foodsList.get(foodsType[i]).get(j).kcal),
						Float.valueOf(foodsList.get(foodsType[i]).get(j).avl)
				);
				typeFoodsCount[i]++;
			}
		assignType();
	}

	private void assignType() {
		int i, stdNum;
		float ratio;
		for (i = 0; i < foodsType.length; i++) {
			// Example: a need of 400 and a total of 300 give a ratio of 0.75, so the category is
			// short. If getAssign returns 3 and the category holds 1 food, 2 are added; holding 3
			// or more adds just 1. A ratio above 0.9 adds none. A need of 0 gives Infinity or NaN,
			// and both leave the count at 0.
			ratio = (float)typeKeCount[i] / (float)userNeed.get(foodsType[i]);
			if (ratio > 0.9 && ratio <= 1.0)
				typeSupplyCount[i] = 0;
			else if (ratio > 1) {
				typeSupplyCount[i] = 0;
			} else if (ratio <= 0.9) {
				typeSupplyKeCount[i] = userNeed.get(foodsType[i]) - typeKeCount[i];
				stdNum = MenuMethod.getAssign(foodsType[i]);
				
				if (typeFoodsCount[i] < stdNum) {
					typeSupplyCount[i] = stdNum - typeFoodsCount[i];
				} else if (typeFoodsCount[i] >= stdNum) {
					typeSupplyCount[i] = 1;
				}
			}
		}
	}

	/**
	 * Multiplies the three values, divides by a fixed constant for the category and by 100, and
	 * truncates to int; an unlisted category returns 0. For "蔬菜类", the values 200, 25 and 90 give
	 * 200*25*90/25/100 = 180. Only the product is used, so argument order does not matter.
	 */
	private int getCountWeight(String ftType, float kc, float ke, float kn) {
		int discount = 0;
		if (ftType.equals("谷薯类")) {
			discount = (int) (kc * kn * ke / 347 / 100);
		} else if (ftType.equals("蔬菜类")) {
			discount = (int) (kc * kn * ke / 25 / 100);
		} else if (ftType.equals("水果类")) {
			discount = (int) (kc * kn * ke / 54 / 100);
		} else if (ftType.equals("奶类")) {
			discount = (int) (kc * kn * ke / 54 / 100);
		} else if (ftType.equals("肉类")) {
			discount = (int) (kc * kn * ke / 143 / 100);
		} else if (ftType.equals("水产类")) {
			discount = (int) (kc * kn * ke / 113 / 100);
		} else if (ftType.equals("蛋类")) {
			discount = (int) (kc * kn * ke / 138 / 100);
		} else if (ftType.equals("大豆类")) {
			discount = (int) (kc * kn * ke / 390 / 100);
		} else if (ftType.equals("坚果类")) {
			discount = (int) (kc * kn * ke / 574 / 100);
		} else if (ftType.equals("油脂类")) {
			discount = (int) (kc * kn * ke / 819 / 100);
		}
		return discount;
	}

	private void supplyFoods() {
		// The count test runs first, so slots past the end of foodsType, which stay 0, never index
		// it. A category whose need is 0 is skipped.
		for (int i = 0; i < typeSupplyCount.length; i++) {
			if (typeSupplyCount[i] != 0 && userNeed.get(foodsType[i]) != 0)
				supplyAppointType(foodsType[i], typeSupplyCount[i]);
		}
	}

	private void supplyAppointType(String ftType, int count) {
		List<String> sameList = new ArrayList<String>();
		boolean hasRice = false;
		
		if (ftType.equals("谷薯类")) {
			
			for (int i = 0; i < foodsList.get("谷薯类").size(); i++) {
				if (foodsList.get("谷薯类").get(i).foodId.equals("10"))
					hasRice = true;
				// sameList holds this category's current foods that are also recommended, so
				// insertRiceOtherFoods will not pick them again.
				if (recommId.contains(foodsList.get("谷薯类").get(i).foodId))
					sameList.add(foodsList.get("谷薯类").get(i).foodId);
			}
			// Food "10" takes one slot when absent: a count of 1 adds only it, and a larger count
			// adds it plus count - 1 others. When "10" is already present, a count of 1 adds
			// nothing.
			if (count == 1 && !hasRice)	{
				insertRice();
			} else if (count > 1 && !hasRice) {
				insertRice();
				insertRiceOtherFoods(ftType, count - 1, sameList);
			} else if (count > 1 && hasRice) {
				insertRiceOtherFoods(ftType, count, sameList);
			}
			return;
		}

		// 油脂类：菜谱中没有油脂类食材时补充默认油脂
		if (ftType.equals("油脂类")) {
			hasRice = false;
			// The count is ignored here: food "1900" is added once, only when the category list is
			// empty, with keUnit set to the category's whole need.
			if (foodsList.get("油脂类").size() > 0) {
				hasRice = true;
			}
			if (!hasRice) {
				FoodsBean insertFood = MenuMethod.createFoodsBean("1900");
				insertFood.keUnit = String.valueOf(userNeed.get("油脂类"));
				foodsList.get(insertFood.foodCategory).add(insertFood);
			}
			return;
		}
		
		for (int i = 0; i < foodsList.get(ftType).size(); i++) {
			if (recommId.contains(foodsList.get(ftType).get(i).foodId)) {
				sameList.add(foodsList.get(ftType).get(i).foodId);
			}
		}
		insertRiceOtherFoods(ftType, count, sameList);
	}

	private void insertRice() {
		FoodsBean tempFoods = MenuMethod.createFoodsBean("10");
		
		// The weight comes from fcCountQuantity using the whole "谷薯类" need and that category's
		// getAssign. The bean then goes under the key in its own foodCategory.
		int foodWeightTemp = MenuMethod.fcCountQuantity(
				"谷薯类", 
				Float.valueOf(userNeed.get("谷薯类")), 
				MenuMethod.getAssign("谷薯类"), 
				Float.valueOf(tempFoods.kcal), 
				Float.valueOf(tempFoods.avl)
		);
		tempFoods.keUnit = String.valueOf(foodWeightTemp);
		foodsList.get(tempFoods.foodCategory).add(tempFoods);
		
	}

	private void insertRiceOtherFoods(String ftType, int count, List<String> sameList) {
		ArrayList<String> sTemp = new ArrayList<String>();
		ArrayList<FoodsBean> tempList = new ArrayList<FoodsBean>();
		Random random = new Random();
		String ftTypeTemp;
		int i, ra;
		String selectCondition = "";
		
		int type;
		for (type = 0; type < foodsType.length; type++)
			if (foodsType[type].equals(ftType))
				break;
		DLog.e("sameList ", ftType);
		for (int k = 0; k < recommId.size(); k++) {
			String foodId = recommId.get(k);
			if (foodId.equals("10") || sameList.contains(foodId))
				continue;
			ftTypeTemp = foodType.get(foodId);
			if (ftTypeTemp != null && ftTypeTemp.equals(ftType))
				sTemp.add(foodId);
		}
		
		// With fewer candidates than count, nothing is added. Otherwise count positions are drawn,
		// and each is removed after use so it cannot be drawn again.
		if (sTemp.size() >= count)
			for (i = 0; i < count; i++) {
				ra = random.nextInt(sTemp.size());
				selectCondition = selectCondition
						+ " foodsmain.FoodID = '" + sTemp.get(ra) + "' or";
				sTemp.remove(ra);
			}
		else
			return;
		// Drops the trailing "or". Picking "A" and "B" leaves " foodsmain.FoodID = 'A' or
		// foodsmain.FoodID = 'B' " inside the parentheses.
		selectCondition = selectCondition.substring(0, selectCondition.length() - 2);
		String sql = "SELECT foodsmain.FoodID, foodsmain.FoodNameForUser,"
				+ " foodsmain.FoodType, foodsmain.FoodID,"
				+ " foodsattr.FoodDefWeight, foodsattr.FoodDefUnit,"
				+ " foodsmain.FoodAvailable, foodsmain.FoodKcal "
				+ "FROM foodsmain, foodsattr "
				+ "where foodsmain.FoodID = foodsattr.FoodID AND ("
				+ selectCondition + ") ; ";
		CSCDB cscdb = CSCDB.getInstance();
		Cursor cursor = cscdb.rawQuery(sql);
		while (cursor.moveToNext()) {
			FoodsBean tempFoods = MenuMethod.createFoodsBean(								
					cursor.getString(cursor.getColumnIndex("FoodID")),
					cursor.getString(cursor.getColumnIndex("FoodNameForUser")),
					cursor.getString(cursor.getColumnIndex("FoodType")),
					cursor.getString(cursor.getColumnIndex("FoodDefWeight")),
					cursor.getString(cursor.getColumnIndex("FoodDefUnit")),
					cursor.getString(cursor.getColumnIndex("FoodAvailable")),
					cursor.getString(cursor.getColumnIndex("FoodKcal"))
			);
			// Each loaded food's keUnit comes from fcCountQuantity, given the category need and
			// getAssign(ftType) + count, so the number being added enters that argument.
			int foodWeightTemp = MenuMethod.fcCountQuantity(
					ftType, 
					Float.valueOf(userNeed.get(ftType)), 
					MenuMethod.getAssign(ftType) + count, 
					Float.valueOf(tempFoods.kcal), 
					Float.valueOf(tempFoods.avl)
			);
			tempFoods.keUnit = String.valueOf(foodWeightTemp);
			foodsList.get(tempFoods.foodCategory).add(tempFoods);
		}
		cursor.close();		
	}

	/**
	 * False only when an exception stopped the constructor's work.
	 */
	public boolean isComplete() {
		return isComplete;
	}
}
