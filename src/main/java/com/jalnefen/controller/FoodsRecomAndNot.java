/*
 * Builds three comma-separated lists of food names for one user effect: foods whose FoodDHG
 * contains the effect, foods whose FoodDiseaseAvoid contains it, and foods whose FoodCorrSoTerm
 * contains the current solar term. The candidate IDs come from MenuMethod.getRecommRc1, and each
 * matched ID is turned into names by searching the application's foods list across every
 * Config.FOODS_TYPE key. All of the work happens in the constructor; the getters only return what
 * it built, and isComplete reports whether that work finished.
 */
package com.jalnefen.controller;

import android.database.Cursor;

import com.obrivo.framework.app.MyApplication;
import com.jalnefen.activity.CSCDB;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FoodsRecomAndNot {
	private List<String> recommId;
	private Map<String, ArrayList<FoodsBean>> foodsList;
	private String usEffect = null;
	private String curSolar = null;
	private String recommFoods = "";
	private String notSuggest = "";
	private String solarRecomm = "";
	private String foodsType[] = Config.FOODS_TYPE;
	/**
	 * Starts as true and is cleared when the ID list is null or the query throws.
	 */
	private boolean isComplete = true;

	public FoodsRecomAndNot(MyApplication app, String userEffect) {
		usEffect = userEffect;
		recommId = MenuMethod.getRecommRc1(app);
		if (recommId == null)
			isComplete = false;
		else
			try {
				foodsList = app.getFoodsList();
				curSolar = SolarTerms.get_solte();
				queryRecommFoods();
			} catch (Exception e) {
				e.printStackTrace();
				isComplete = false;
			}
	}

	private void queryRecommFoods() {
		String sqlRecomm;
		int i;
		String where = "";
		// The IDs ["12","34"] give " FoodID = '12' or FoodID = '34' or", and cutting the last two
		// characters removes the trailing "or".
		for (i = 0; i < recommId.size(); i++) {
			where += " FoodID = '" + recommId.get(i) + "' or";
		}
		where = where.substring(0, where.length() - 2);
		sqlRecomm = "select FoodID, FoodDHG, FoodDiseaseAvoid, FoodCorrSoTerm from foodsattr where "
				+ where + " ;";
		CSCDB cscdb = CSCDB.getInstance();
		Cursor cursor = cscdb.rawQuery(sqlRecomm);
		while (cursor.moveToNext()) {
			String foodsID = cursor
					.getString(cursor.getColumnIndex("FoodID"));
			String foodsEffect1 = cursor
					.getString(cursor.getColumnIndex("FoodDHG"));
			String foodsEffect2 = cursor.getString(cursor
					.getColumnIndex("FoodDiseaseAvoid"));
			String solarTerm = cursor.getString(cursor
					.getColumnIndex("FoodCorrSoTerm"));
			if (foodsEffect1 != null) {
				if (!foodsEffect1.equals("")) {
					// Matching uses exact equality after splitting on commas, so "a" matches in
					// "a,b" but not in "a, b".
					String[] effect = foodsEffect1.split(",");
					for (String eff : effect) {
						if (eff.equals(usEffect)) {
							for (String tp : foodsType) {
								// Reusing i is harmless because the WHERE loop has already
								// finished. A FOODS_TYPE key missing from foodsList throws here,
								// which the constructor catches.
								for (i = 0; i < foodsList.get(tp).size(); i++) {
									// A name is appended once for each matching entry, so a food
									// listed under two types, or an effect repeated in the column,
									// appears twice.
									if (foodsID
											.equals(foodsList.get(tp).get(i).foodId))
										recommFoods += foodsList.get(tp)
												.get(i).foodName + ",";
								}
							}
						}
					}
				}
			}
			if (foodsEffect2 != null) {
				if (!foodsEffect2.equals("")) {
					String[] effect = foodsEffect2.split(",");
					for (String eff : effect) {
						if (eff.equals(usEffect)) {
							for (String tp : foodsType) {
								for (i = 0; i < foodsList.get(tp).size(); i++) {
									if (foodsID
											.equals(foodsList.get(tp).get(i).foodId))
										notSuggest += foodsList.get(tp)
												.get(i).foodName + ",";
								}
							}
						}
					}
				}
			}
			if (solarTerm != null) {
				if (!solarTerm.equals("")) {
					String[] effect = solarTerm.split(",");
					for (String eff : effect) {
						if (eff.equals(curSolar)) {
							for (String tp : foodsType) {
								for (i = 0; i < foodsList.get(tp).size(); i++) {
									if (foodsID
											.equals(foodsList.get(tp).get(i).foodId))
										solarRecomm += foodsList.get(tp)
												.get(i).foodName + ",";
								}
							}
						}
					}
				}
			}

		}
		cursor.close();
		// Drops the trailing comma, so "A,B," becomes "A,B"; empty lists stay "".
		if (recommFoods.length() > 0) {
			recommFoods = recommFoods.substring(0, recommFoods.length() - 1);
		}
		if (notSuggest.length() > 0) {
			notSuggest = notSuggest.substring(0, notSuggest.length() - 1);
		}
		if (solarRecomm.length() > 0) {
			solarRecomm = solarRecomm.substring(0, solarRecomm.length() - 1);
		}

	}

	public String getRecommFoods() {
		return recommFoods;
	}

	public String getNotSuggest() {
		return notSuggest;
	}

	public String getSolarRecomm() {
		return solarRecomm;
	}

	/**
	 * When this is false, the lists may be empty or only partly built.
	 */
	public boolean isComplete() {
		return isComplete;
	}
}
