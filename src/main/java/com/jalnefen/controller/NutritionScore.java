/*
 * Scores one day's selected foods against a user's nutrient targets, returning a total plus
 * sub-scores. The constructor runs a fixed pipeline: food variety score, user profile and effect
 * lookup, energy and macro targets, intake sums from the foodsmain table, macro scores, vitamin
 * and mineral scores against reference and upper-limit rows, weighted total, then target-to-intake
 * ratios. Each step reads fields set by earlier steps, catches its own exceptions and returns
 * false. The constructor then stops and clears isComplete, leaving later fields at defaults.
 * Arrays indexed 0–3 hold energy, carbohydrate, protein and fat; indices 4–17 hold the 14
 * micronutrients, with micro_nurti offset by 4.
 */
package com.jalnefen.controller;

import android.database.Cursor;

import com.obrivo.framework.app.DLog;
import com.jalnefen.activity.CSCDB;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 计算营养打分
 * */
public class NutritionScore {
	/**
	 * 类名
	 */
	private static final String LOG_TAG = NutritionScore.class.getSimpleName();
	/** 默认年龄下限 */
	private static final int DEFAULT_LOWEST_AGE = 1;
	/** 默认年龄上限 */
	private static final int DEFAULT_HIGHEST_AGE = 100;
	/** 字段 */
	// 字符串默认为空字符串
	private static final String DEFAULT_STRING = "";
	// 性别默认为男
	private static final String DEFAULT_SEX = "男";
	// 劳动强度默认为轻体力
	private static final String DEFAULT_LABOR = "轻体力";
	// 大量营养素
	private float[] curUserRni = new float[4]; // 用户标准值X'
	/**
	 * Clamped 0–100 scores for energy, carbohydrate, protein and fat, in that order; the rounded
	 * copies live in fnl and nurti_em.
	 */
	private float[] total_grades_arr = new float[4]; // 大量营养素总分
	// 总分
	private float total_grade = 0;

	// 三大营养素
	private float fnl; // 能量总分
	/**
	 * Index 0 is carbohydrate, 1 protein, 2 fat, copied from total_grades_arr[1..3].
	 */
	private float[] nurti_em = new float[3]; // 碳水化合物、蛋白质、脂肪总分
	private float fdtz; // 三大营养素平均总分

	// 维生素及矿物质
	private float fqty; // 矿物质、微量元素总分
	/**
	 * micro_nurti[j] scores the nutrient named by Config.FACTOR_REAL[j] and is compared with
	 * intake curFoodsX[j + 4].
	 */
	private float[] micro_nurti = new float[14]; // 维生素A、VB1、VB2、尼克酸、VC、维生素E、钙、磷、钾、钠、镁、铁、锌、硒
	private float vari_grade; // 用户单日食物多样性摄入总分
	// 初始变量
	private float[] curFoodsX = new float[21]; // 食物值X
	/**
	 * Slots 0–3 come from userNeed in getBaseInfo; slots 4–17 are filled from the reference row in
	 * countMicroeGrades.
	 */
	private float[] cur_x0 = new float[18]; // 用户值X0：能量、碳水化合
												// 物、蛋白质、脂肪、维生素...
	private float[] percent_grade = new float[18]; // 对应食物值X：X0占X的比值，结果为整数取整
	/**
	 * Keyed by food type; every entry of Config.FOODS_TYPE is looked up with get, so each type
	 * must map to a non-null list, possibly empty.
	 */
	private Map<String, ArrayList<FoodsBean>> foodsList;
	/**
	 * Read only by initInfo, under the keys UserAge, UserSex, UserLobor and UserEffect as spelled
	 * there.
	 */
	private HashMap<String, String> userInfo;
	/**
	 * Must contain the four Chinese keys read in getBaseInfo; a missing key unboxes null and fails
	 * that step.
	 */
	private HashMap<String, Integer> userNeed;
	private String effect;
	private String disease;
	private String pregnancy;
	private String age;
	private String sex;
	private String labor;
	// 用户所选的食物id列表
	private List<String> id = new ArrayList<String>();
	// 食物的分类
	private String[] foodsType = Config.FOODS_TYPE;

	// 营养值变量名
	private static final String[] formulaName = { "FoodKcal", "FoodCarbo",
			"FoodProtein", "FoodFat", "FoodugRE", // 能量、碳水化合物、蛋白、脂肪、维A
			"FoodVB1", "FoodVB2", "FoodVPP", "FoodVC", "FoodVE", // VB1、VB2、VPP、VC、E
			"FoodCa", "FoodP", "FoodK", "FoodNa", "FoodMg", // Ca、P、K、Na、Mg
			"FoodFe", "FoodZn", "FoodSe", "FoodFiber", "FoodCh", // Fe、Zn、Se、膳食纤维、胆固醇
			"FoodPurine", };

	/**
	 * Cleared when any pipeline step fails; the getters still return whatever defaults or partial
	 * values remain.
	 */
	private boolean isComplete = true;

	/**
	 * 构造函数
	 * 
	 * @param _foodsList
	 *            foodsList
	 * @param _userInfo
	 *            userInfo
	 * @param _userNeed
	 *            userNeed
	 * */
	public NutritionScore(Map<String, ArrayList<FoodsBean>> _foodsList,
			HashMap<String, String> _userInfo,
			HashMap<String, Integer> _userNeed) {
		// 初始化属性
		foodsList = _foodsList;
		userInfo = _userInfo;
		userNeed = _userNeed;
		try {
			// Runs first and needs only foodsList, so on failure every later field, including the
			// total, keeps its default.
			FoodsVarietyGrades vari = new FoodsVarietyGrades(foodsList);
			vari_grade = vari.getGrade();
		} catch (Exception e) {
			e.printStackTrace();
			isComplete = false;
			return;
		}
		// Ids are gathered in FOODS_TYPE order with duplicates kept; countFormula builds its WHERE
		// clause from them.
		for (String type : foodsType) {
			for (int i = 0; i < foodsList.get(type).size(); i++) {
				id.add(foodsList.get(type).get(i).foodId);
			}
		}
		// 从传入参数初始化属性信息
		if (!initInfo()) {
			DLog.w(LOG_TAG, "initInfo");
			isComplete = false;
			return;
		}

		// These logs only record which profile values are null; nothing is changed here.
		if (age == null) {
			DLog.e(LOG_TAG, "age == null");
		} else {
			DLog.e(LOG_TAG, "age != null");
		}
		if (sex == null) {
			DLog.e(LOG_TAG, "sex == null");
		} else {
			DLog.e(LOG_TAG, "sex != null");
		}
		if (labor == null) {
			DLog.e(LOG_TAG, "labor == null");
		} else {
			DLog.e(LOG_TAG, "labor != null");
		}
		if (effect == null) {
			DLog.e(LOG_TAG, "effect == null");
		} else {
			DLog.e(LOG_TAG, "effect != null");
		}
		if (disease == null) {
			DLog.e(LOG_TAG, "disease == null");
		} else {
			DLog.e(LOG_TAG, "disease != null");
		}
		if (pregnancy == null) {
			DLog.e(LOG_TAG, "pregnancy == null");
		} else {
			DLog.e(LOG_TAG, "pregnancy != null");
		}

		DLog.e(LOG_TAG, "age：" + age);
		DLog.e(LOG_TAG, "sex：" + sex);
		DLog.e(LOG_TAG, "labor：" + labor);
		DLog.e(LOG_TAG, "effect：" + effect);
		DLog.e(LOG_TAG, "disease：" + disease);
		DLog.e(LOG_TAG, "pregnancy：" + pregnancy);
		// 获取基本数据
		if (!getBaseInfo()) {
			DLog.w(LOG_TAG, "getBaseInfo");
			isComplete = false;
			return;
		}

		// 查询公式得到食物总摄入量X
		if (!countFormula()) {
			DLog.w(LOG_TAG, "countFormula");
			isComplete = false;
			return;
		}

		// 计算得分
		if (!countRniGrades()) {
			// Order matters: this step needs curFoodsX from countFormula and curUserRni from
			// getBaseInfo; the micronutrient step needs sex, labor and pregnancy from initInfo.
			DLog.w(LOG_TAG, "countRniGrades");
			isComplete = false;
			return;
		}

		if (!countMicroeGrades()) {
			DLog.w(LOG_TAG, "countMicroeGrades");
			isComplete = false;
			return;
		}

		// Combines fnl, fdtz, vari_grade and fqty, so it must follow all three scoring steps.
		if (!count_total_grade()) {
			DLog.w(LOG_TAG, "count_total_grade");
			isComplete = false;
			return;
		}

		if (!count_factor_percent()) {
			DLog.w(LOG_TAG, "count_factor_percent");
			isComplete = false;
			return;
		}

		// Reached only when every step succeeded.
		logOutResult();
	}

	/**
	 * 初始化信息
	 * */
	private boolean initInfo() {
		try {
			// Kept as a string, possibly null; it is parsed with Integer.valueOf later, so a null
			// or non-numeric age fails countMicroeGrades.
			age = userInfo.get("UserAge");
			sex = userInfo.get("UserSex") == null ? DEFAULT_SEX
					: userInfo.get("UserSex");
			// Any value other than the two accepted ones falls back to the default, which lets the
			// later SQL use sex without quote escaping.
			sex = (sex.equals("男") || sex.equals("女")) ? sex : DEFAULT_SEX;
			labor = userInfo.get("UserLobor") == null ? DEFAULT_LABOR
					: userInfo.get("UserLobor").equals("") ? DEFAULT_LABOR
							: userInfo.get("UserLobor");
			effect = userInfo.get("UserEffect") == null ? DEFAULT_STRING
					: userInfo.get("UserEffect");
			// Single quotes are doubled so the effect text stays one SQL string literal.
			String sqlEffect = "select EffectID, EffectReal from effect where EffectShow = '"
					+ effect.replace("'", "''") + "' limit 1 ; ";
			CSCDB cscdb = CSCDB.getInstance();
			Cursor cursorEffect = cscdb.rawQuery(sqlEffect);
			// The moveToFirst result is ignored; on an empty result getInt throws, which is caught
			// and makes this step return false.
			cursorEffect.moveToFirst();
			int id = cursorEffect.getInt(0);
			// 疾病
			if (id >= 1 && id <= 8) {
				// Effect ids 1–8 put EffectReal into disease and ids 20–22 put it into pregnancy;
				// any other id leaves both as empty strings, and the empty pregnancy is then
				// matched literally in later queries.
				this.disease = cursorEffect.getString(1);
				this.pregnancy = "";
			} else if (id >= 20 && id <= 22) {
				// 孕期
				this.disease = "";
				this.pregnancy = cursorEffect.getString(1);
			} else {
				this.disease = "";
				this.pregnancy = "";
			}
			cursorEffect.close();
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/***
	 * 获取基本信息
	 */
	private boolean getBaseInfo() {
		try {

			// The same four targets go into cur_x0, which is extended later, and curUserRni, which
			// is used only for the macro scores.
			cur_x0[0] = userNeed.get("能量");
			cur_x0[1] = userNeed.get("碳水化合物");
			cur_x0[2] = userNeed.get("蛋白质");
			cur_x0[3] = userNeed.get("脂肪");

			curUserRni[0] = userNeed.get("能量");
			curUserRni[1] = userNeed.get("碳水化合物");
			curUserRni[2] = userNeed.get("蛋白质");
			curUserRni[3] = userNeed.get("脂肪");

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 计算公式
	 */
	private boolean countFormula() {

		try {

			// Write index into curFoodsX, advanced once per formulaName entry, so its 21 names
			// fill all 21 slots.
			int up = 0;
			String where = "";
			// Builds " FoodID = 'a' or FoodID = 'b' or" and then drops the trailing "or"; with no
			// ids the substring end is -2 and throws, failing this step.
			for (String id_temp : id) {
				where += " FoodID = '" + id_temp.replace("'", "''") + "' or";
			}
			where = where.substring(0, where.length() - 2);
			// 查询
			String sql = "SELECT * FROM foodsmain where " + where;
			DLog.d(LOG_TAG, sql);
			CSCDB cscdb = CSCDB.getInstance();
			// One cursor serves every nutrient; it is scanned once per formulaName entry and
			// rewound after each pass.
			Cursor foodInfo = cscdb.rawQuery(sql);
			// 根据公式的名称查询数据 循环求和
			for (String formula : formulaName) {
				float sum_temp = 0;
				// Reset to 0 for each nutrient, so a first row with no matching selection
				// contributes nothing.
				float ke = 0; // 当前食物的重量（克），未匹配时沿用上一次的值
				float factor; // 变量
				float availability; // 可利用吸收率

				// 遍历查询到的食物
				while (foodInfo.moveToNext()) {
					// 在所选食物中找到当前食物的重量
					findFood: for (String type : foodsType) {
						// Each row takes the weight of the first selected item with the same
						// FoodID, searched in FOODS_TYPE order.
						for (int j = 0; j < foodsList.get(type).size(); j++) {
							if (foodInfo.getString(
									foodInfo.getColumnIndex("FoodID")).equals(
									foodsList.get(type).get(j).foodId)) {
								// keUnit is parsed as a float; a non-numeric weight throws and the
								// whole step fails.
								ke = Float
										.valueOf(foodsList.get(type).get(j).keUnit);
								break findFood;
							}// end if
						}
					}// end for
					// 食物值X
					// 得到变量
					if (foodInfo.getString(foodInfo.getColumnIndex(formula)) == null
							|| foodInfo.getString(
									foodInfo.getColumnIndex(formula)).equals("")) {
						factor = 0;
					} else {
						// Values are per 100 g, so a row adds grams/100 × FoodAvailable/100 ×
						// value; 150 g with FoodAvailable 80 and value 20 adds 1.5 × 0.8 × 20 =
						// 24.
						factor = Float.valueOf(foodInfo.getString(foodInfo
								.getColumnIndex(formula)));
					}

					// 负的营养值按0计算
					factor = factor < 0 ? 0 : factor;
					// 计算可利用的吸收率
					availability = Float.valueOf(foodInfo.getString(foodInfo
							.getColumnIndex("FoodAvailable"))) / 100.0f;
					// 求和
					sum_temp += ke / 100.0f * availability * factor;
				}// end while
				// Without moving back before the first row, moveToNext would return false at once
				// and every nutrient after the first would sum to 0.
				foodInfo.moveToPosition(-1); // 游标归零

				// Slots follow formulaName order; only slots 0–17 are scored, and fiber,
				// cholesterol and purine (18–20) are only summed.
				curFoodsX[up++] = sum_temp;
			} // end foreach
			foodInfo.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/***
	 * 计算能量、碳水化合物、蛋白质、脂肪得分
	 */
	private boolean countRniGrades() {
		try {
			// 能量、碳水化合物、蛋白质、脂肪
			// 计算X与X0的差除与X0
			for (int i = 0; i < curUserRni.length; i++) {
				// Score is 110 minus the percentage deviation from target, clamped to 0–100;
				// target 2000 with intake 1500 is 25% off, so 85, and anything within 10% gives
				// 100.
				float tempGrade = 100 - Math.abs(curFoodsX[i] - curUserRni[i])
						/ curUserRni[i] * 100 + 10;
				// Locale.US keeps the decimal point as '.', which Float.valueOf can parse; a
				// comma-decimal locale would make this throw.
				tempGrade = Float.valueOf(String.format(Locale.US, "%.2f", tempGrade)); // 保留2位小数

				// 输出日志
				DLog.i("countRniGrades X", String.valueOf(curFoodsX[i]));
				DLog.i("countRniGrades X0", String.valueOf(curUserRni[i]));
				DLog.i("tempGrade", String.valueOf(tempGrade));

				// Clamping stores exactly 0 or 100, which getOverEle and getLackEle compare with
				// ==.
				if (tempGrade >= 100) {
					total_grades_arr[i] = 100;
				} else if (tempGrade <= 0) {
					total_grades_arr[i] = 0;
				} else {
					total_grades_arr[i] = tempGrade;
				}
			}
			// 碳水化合物、蛋白质、脂肪总分
			nurti_em[0] = Float.valueOf(String.format(Locale.US, "%.2f",
					total_grades_arr[1]));
			nurti_em[1] = Float.valueOf(String.format(Locale.US, "%.2f",
					total_grades_arr[2]));
			nurti_em[2] = Float.valueOf(String.format(Locale.US, "%.2f",
					total_grades_arr[3]));
			// 能量总分
			fnl = Float.valueOf(String.format(Locale.US, "%.2f", total_grades_arr[0]));

			// 三大营养素平均总分
			fdtz = nurti_em[0] / 3 + nurti_em[1] / 3 + nurti_em[2] / 3;

			// The mean of the three macro scores, e.g. 100, 85 and 70 give 85.00.
			fdtz = Float.valueOf(String.format(Locale.US, "%.2f", fdtz));

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/***
	 * 计算维生素、以及矿物质得分
	 */
	private boolean countMicroeGrades() {
		HashMap<String, String> usNeedsHash = new HashMap<String, String>();
		Cursor usNeeds = null;
		try {
			// Picks the reference age band through deal_age; a null or non-numeric age throws here
			// and the step returns false.
			String age_con = deal_age(Integer.valueOf(age));
			String sql = "SELECT * FROM bg1_1_3 WHERE " + age_con
					+ " AND Sex='" + sex + "' AND Labor='"
					+ labor.replace("'", "''")
					+ "' AND Pregnancy='" + this.pregnancy.replace("'", "''")
					+ "' LIMIT 1";
			DLog.w(LOG_TAG, sql);
			CSCDB cscdb = CSCDB.getInstance();
			usNeeds = cscdb.rawQuery(sql);
			// No matching reference row ends the step with false.
			if (!usNeeds.moveToFirst()) {
				return false;
			}

			// Values are read by column position 0–29, so this relies on the fixed column order of
			// bg1_1_3.
			usNeedsHash.put("Adi_Id", usNeeds.getString(0));
			usNeedsHash.put("Adi_Age", usNeeds.getString(1));
			usNeedsHash.put("Adi_Category", usNeeds.getString(2));
			usNeedsHash.put("Adi_Sex", usNeeds.getString(3));
			usNeedsHash.put("Adi_Labor_Intensity", usNeeds.getString(4));
			usNeedsHash.put("Adi_Pregnancy", usNeeds.getString(5));
			usNeedsHash.put("Adi_Energy", usNeeds.getString(6));
			usNeedsHash.put("Adi_Protein", usNeeds.getString(7));
			usNeedsHash.put("Adi_Fat", usNeeds.getString(8));
			usNeedsHash.put("Adi_Ca", usNeeds.getString(9));
			usNeedsHash.put("Adi_P", usNeeds.getString(10));
			usNeedsHash.put("Adi_K", usNeeds.getString(11));
			usNeedsHash.put("Adi_Na", usNeeds.getString(12));
			usNeedsHash.put("Adi_Mg", usNeeds.getString(13));
			usNeedsHash.put("Adi_Fe", usNeeds.getString(14));
			usNeedsHash.put("Adi_I", usNeeds.getString(15));
			usNeedsHash.put("Adi_Zn", usNeeds.getString(16));
			usNeedsHash.put("Adi_Se", usNeeds.getString(17));
			usNeedsHash.put("Adi_Va", usNeeds.getString(18));
			usNeedsHash.put("Adi_Vc", usNeeds.getString(19));
			usNeedsHash.put("Adi_Vd", usNeeds.getString(20));
			usNeedsHash.put("Adi_Ve", usNeeds.getString(21));
			usNeedsHash.put("Adi_Vb1", usNeeds.getString(22));
			usNeedsHash.put("Adi_Vb2", usNeeds.getString(23));
			usNeedsHash.put("Adi_Vb6", usNeeds.getString(24));
			usNeedsHash.put("Adi_Vb12", usNeeds.getString(25));
			usNeedsHash.put("Adi_Pantothenic_Acid", usNeeds.getString(26));
			usNeedsHash.put("Adi_Folic_Acid", usNeeds.getString(27));
			usNeedsHash.put("Adi_Vpp", usNeeds.getString(28));
			usNeedsHash.put("Adi_Biotih", usNeeds.getString(29));
			usNeeds.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// 需要计算的列
		String[] factorReal = Config.FACTOR_REAL;
		try {

			// 疾病补充
			HashMap<String, Float> revise = AppMethod.getFactorRevise(disease);
			// Adds per-nutrient disease adjustments to the reference values; nutrients without an
			// adjustment keep the table value.
			if (this.disease != "" && revise != null) {
				for (String columnName : factorReal) {
					if (revise.get(columnName) != null) {
						usNeedsHash.put(
								columnName,
								String.valueOf(Float.valueOf(usNeedsHash.get(columnName))
										+ revise.get(columnName)));
					}
				}
			}
			// cur_x0 has 18 slots, so FACTOR_REAL can hold at most 14 names here; the scoring loop
			// below reads exactly 14.
			for (int i = 0; i < factorReal.length; i++) {
				cur_x0[i + 4] = Float.valueOf(usNeedsHash.get(factorReal[i]));
			}

			// Fetches upper limits for the same pregnancy status and sex, with age in the
			// half-open range [NRL_AgeMin, NRL_AgeMax).
			String sqlMax = "select " + "NRL_VaMax, " + "NRL_Vb1Max, "
					+ "NRL_Vb2Max, " + "NRL_NiacinMax, " + "NRL_VcMax, "
					+ "NRL_VeMax, " + "NRL_CaMax, " + "NRL_PMax, " + "NRL_KMax, "
					+ "NRL_NaMax, " + "NRL_MgMax, " + "NRL_FeMax, "
					+ "NRL_ZnMax, " + "NRL_SeMax"
					+ " from bg1_1_9 where NRL_Status = '"
					+ this.pregnancy.replace("'", "''")
					+ "' and " + "NRL_AgeMin <= " + Integer.valueOf(this.age)
					+ " and " + "NRL_AgeMax > " + Integer.valueOf(this.age)
					+ " and " + "NRL_Sex = '"
					+ this.sex.replace("'", "''") + "' limit 1 ; ";

			CSCDB cscdb = CSCDB.getInstance();

			Cursor factorMax = cscdb.rawQuery(sqlMax);
			// If no row matches, the first getString throws and the step fails.
			factorMax.moveToFirst();

			// i indexes intake slots 4–17 and j the matching reference name and score slot. Intake
			// from need up to, but not including, the limit scores 100. At or above the limit
			// scores 0, and below need it scores 100 minus the shortfall percent, so need 800 with
			// intake 600 gives 75 and no intake gives 0.
			for (int i = 4, j = 0; i < 18; i++, j++) {
				// 需要根据相应的元素进行计算
				float eleMax = Float.valueOf(factorMax.getString(factorMax
						.getColumnIndex(get_columns_ofbg1_1_9(factorReal[j]))));
				float eleNeed = Float.valueOf(usNeedsHash.get(factorReal[j]));
				if (curFoodsX[i] >= eleNeed && curFoodsX[i] < eleMax) {
					micro_nurti[j] = 100;
				} else if (curFoodsX[i] >= eleMax) {
					micro_nurti[j] = 0;
				} else if (curFoodsX[i] < eleNeed) {
					float tempGrade = 100 - Math.abs(curFoodsX[i] - eleNeed)
							/ eleNeed * 100;
					micro_nurti[j] = tempGrade <= 0 ? 0 : tempGrade;
				}
			} // end for

			factorMax.close();

			// Weighted sum of the 14 scores with weights looked up by reference name; a missing
			// weight unboxes null and fails the step.
			for (int i = 0; i < micro_nurti.length; i++) {
				float weight = AppMethod.getWeightFactor("",
						Integer.valueOf(age)).get(factorReal[i]);
				fqty += micro_nurti[i] * weight;
			} // end for

			fqty = Float.valueOf(String.format(Locale.US, "%.2f", fqty));

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private boolean count_total_grade() {
		try {
			// Weighted sum of the four parts; for example parts 100, 85, 60 and 70 with weights of
			// 0.25 each give 78.75.
			HashMap<String, Float> revise = AppMethod.getCountGradeWeight();
			total_grade += fnl * (revise.get("能量"));
			total_grade += fdtz * (revise.get("三大营养素"));
			total_grade += vari_grade * (revise.get("食物多样性"));
			total_grade += fqty * (revise.get("特殊营养素"));
			total_grade = Float.valueOf(String.format(Locale.US, "%.2f", total_grade)); // 保留2位小数
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private boolean count_factor_percent() {
		try {
			for (int i = 0; i < cur_x0.length; i++) {
				// Target divided by intake, rounded to the nearest whole number; float division by
				// zero intake gives Infinity or NaN, which Math.round turns into Integer.MAX_VALUE
				// or 0.
				percent_grade[i] = Math.round(cur_x0[i] / curFoodsX[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Under 18 the exact age is used; older ages map to bands 18, 50, 60, 70 and 80, so 45 yields
	 * "Age = '18' ".
	 */
	private String deal_age(int age) {
		String strAge = "";

		if (age < 18) {
			strAge = "Age = '" + age + "' ";
		} else if (age >= 18 && age < 50) {
			strAge = "Age = '18' ";
		} else if (age >= 50 && age < 60) {
			strAge = "Age = '50' ";
		} else if (age >= 60 && age < 70) {
			strAge = "Age = '60' ";
		} else if (age >= 70 && age < 80) {
			strAge = "Age = '70' ";
		} else if (age >= 80) {
			strAge = "Age = '80' ";
		}
		return strAge;
	}

	/**
	 * Maps a reference column name to its upper-limit column in bg1_1_9; an unrecognised name
	 * returns null.
	 */
	private String get_columns_ofbg1_1_9(String column) {
		if (column.equals("Adi_Va")) {
			return "NRL_VaMax";
		} else if (column.equals("Adi_Vb1")) {
			return "NRL_Vb1Max";
		} else if (column.equals("Adi_Vb2")) {
			return "NRL_Vb2Max";
		} else if (column.equals("Adi_Vpp")) {
			return "NRL_NiacinMax";
		} else if (column.equals("Adi_Vc")) {
			return "NRL_VcMax";
		} else if (column.equals("Adi_Ve")) {
			return "NRL_VeMax";
		} else if (column.equals("Adi_Ca")) {
			return "NRL_CaMax";
		} else if (column.equals("Adi_P")) {
			return "NRL_PMax";
		} else if (column.equals("Adi_K")) {
			return "NRL_KMax";
		} else if (column.equals("Adi_Na")) {
			return "NRL_NaMax";
		} else if (column.equals("Adi_Mg")) {
			return "NRL_MgMax";
		} else if (column.equals("Adi_Fe")) {
			return "NRL_FeMax";
		} else if (column.equals("Adi_Zn")) {
			return "NRL_ZnMax";
		} else if (column.equals("Adi_Se")) {
			return "NRL_SeMax";
		}

		return null;
	}

	/**
	 * 输出log
	 */
	private void logOutResult() {
		DLog.i("用户年龄：", String.valueOf(age));
		DLog.i("用户性别：", String.valueOf(sex));
		DLog.i("用户体力劳动：", String.valueOf(labor));
		DLog.i("孕妇：", String.valueOf(pregnancy));
		DLog.i("疾病：", String.valueOf(disease));

		DLog.i("用户能量：", String.valueOf(curUserRni[0]));
		DLog.i("用户碳水化合物：", String.valueOf(curUserRni[1]));
		DLog.i("用户蛋白质：", String.valueOf(curUserRni[2]));
		DLog.i("用户脂肪：", String.valueOf(curUserRni[3]));

		DLog.i("总分：", String.valueOf(total_grade));
		DLog.i("能量总分：", String.valueOf(fnl));
		DLog.i("三大营养素总分：", String.valueOf(fdtz));

		DLog.i("微量矿物元素总分：", String.valueOf(fqty));

		DLog.i("碳水化合物总分：", String.valueOf(nurti_em[0]));
		DLog.i("蛋白质总分：", String.valueOf(nurti_em[1]));
		DLog.i("脂肪总分：", String.valueOf(nurti_em[2]));

		try {
			// Labels for logging only; entries 4–17 pair with micro_nurti[i - 4] and all 18 with
			// the intake and target arrays.
			String[] columns_arr = { "能量", "碳水化合物", "蛋白质", "脂肪", "Adi_Va",
					"Adi_Vb1", "Adi_Vb2", "Adi_Niacih", "Adi_Vc", "Adi_Ve",
					"Adi_Ca", "Adi_P", "Adi_K", "Adi_Na", "Adi_Mg", "Adi_Fe",
					"Adi_Zn", "Adi_Se", };
			for (int i = 4; i < columns_arr.length; i++) {
				DLog.i("微量元素各项得分：名称：分数",
						columns_arr[i] + "：" + micro_nurti[i - 4]);
			}
			for (int i = 0; i < cur_x0.length; i++) {
				DLog.i("名称：食物值X，用户值X0", columns_arr[i] + "：" + curFoodsX[i]
						+ "，" + cur_x0[i]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 得到微量元素名称
	 * 
	 * @param num
	 *            num
	 * @return
	 */
	private String getMicroName(int num) {
		// Case numbers follow micro_nurti order; any other index yields an empty string.
		switch (num) {
		case 0:
			return "维生素A";
		case 1:
			return "硫胺素(VB1)";
		case 2:
			return "核黄素(VB2)";
		case 3:
			return "尼克酸(VPP)";
		case 4:
			return "抗坏血酸(VC)";
		case 5:
			return "维生素E";
		case 6:
			return "钙";
		case 7:
			return "磷";
		case 8:
			return "钾";
		case 9:
			return "钠";
		case 10:
			return "镁";
		case 11:
			return "铁";
		case 12:
			return "锌";
		case 13:
			return "硒";

		default:
			return "";
		}

	}

	/**
	 * 获得食物总分
	 * 
	 * @return int
	 */
	public int get_total_grade() {
		// Negative totals report 0; otherwise the fraction is truncated, so 78.75 reports 78.
		return total_grade < 0 ? 0 : Float.valueOf(total_grade).intValue();
	}

	/**
	 * 获得三大营养素总分
	 * 
	 * @return int
	 */
	public int get_total_fdtz() {
		return fdtz < 0 ? 0 : Float.valueOf(fdtz).intValue();
	}

	public int get_total_fqty() {
		return fqty < 0 ? 0 : Float.valueOf(fqty).intValue();
	}

	public int get_total_vari() {
		return vari_grade < 0 ? 0 : Float.valueOf(vari_grade).intValue();
	}

	/**
	 * 获得用户的营养需要值X0
	 * 
	 * @return array
	 */
	public float[] getCurX0() {
		// The internal array is returned, so changes by a caller alter this instance's data.
		return cur_x0;
	}

	/***
	 * 获取食物摄入的营养值X
	 */
	public float[] getCurStdX() {
		return curFoodsX;
	}

	/**
	 * 获取每项的得分 能量、碳水化合物、蛋白质、脂肪、微量营素... [float]
	 */
	public float[] getItemGrades() {
		// A fresh array in the same 18-slot order as cur_x0 and curFoodsX.
		float[] itemGrades = new float[18];

		itemGrades[0] = this.fnl;
		for (int i = 1; i < 4; i++) {
			itemGrades[i] = this.nurti_em[i - 1];
		}
		for (int i = 4; i < 18; i++) {
			itemGrades[i] = this.micro_nurti[i - 4];
		}

		return itemGrades;
	}

	/**
	 * 获取过量的营养素
	 */
	public String getOverEle() {
		String temp = "";
		// A score of exactly 0 is reported as excess. A vitamin or mineral not eaten at all also
		// scores 0 (a 100% shortfall), so its 0 counts only when some of it was eaten.
		if (fnl == 0) {
			temp += "能量，";
		}
		if (nurti_em[0] == 0) {
			temp += "碳水化合物，";
		}
		if (nurti_em[1] == 0) {
			temp += "蛋白质，";
		}
		if (nurti_em[2] == 0) {
			temp += "脂肪，";
		}
		for (int i = 0; i < micro_nurti.length; i++) {
			if (micro_nurti[i] == 0 && curFoodsX[i + 4] > 0) {
				temp += getMicroName(i) + "，";
			}
		}

		// Items are joined with the full-width comma and the last one is dropped; with none, a
		// fixed message is returned.
		temp = temp.equals("") ? "没有过量的营养素！" : temp.substring(0,
				temp.length() - 1);
		return temp;
	}

	/**
	 * 获取不足的营养素（得分既不为0也不为100）
	 */
	public List<String> getLackEle() {
		List<String> temp = new ArrayList<String>();
		// Lacking means strictly between 0 and 100, or a vitamin or mineral not eaten at all.
		// Exact float comparison works because the clamps store exactly 0 or 100.
		if (fnl != 0 && fnl != 100) {
			temp.add("能量");
		}
		if (nurti_em[0] != 0 && nurti_em[0] != 100) {
			temp.add("碳水化合物");
		}
		if (nurti_em[1] != 0 && nurti_em[1] != 100) {
			temp.add("蛋白质");
		}
		if (nurti_em[2] != 0 && nurti_em[2] != 100) {
			temp.add("脂肪");
		}
		for (int i = 0; i < micro_nurti.length; i++) {
			if ((micro_nurti[i] != 0 || curFoodsX[i + 4] == 0) && micro_nurti[i] != 100) {
				temp.add(getMicroName(i));
			}
		}
		return temp;
	}

	/**
	 * 获取不足的营养素，以“，”连接
	 */
	public String getStringLackEle() {
		// Applies the same rule as getLackEle but returns one joined string.
		String temp = "";
		if (fnl != 0 && fnl != 100) {
			temp += "能量，";
		}
		if (nurti_em[0] != 0 && nurti_em[0] != 100) {
			temp += "碳水化合物，";
		}
		if (nurti_em[1] != 0 && nurti_em[1] != 100) {
			temp += "蛋白质，";
		}
		if (nurti_em[2] != 0 && nurti_em[2] != 100) {
			temp += "脂肪，";
		}
		for (int i = 0; i < micro_nurti.length; i++) {
			if ((micro_nurti[i] != 0 || curFoodsX[i + 4] == 0) && micro_nurti[i] != 100) {
				temp += getMicroName(i) + "，";
			}
		}

		temp = temp.equals("") ? "没有不足的营养素！" : temp.substring(0,
				temp.length() - 1);
		return temp;
	}

	/**
	 * False when any constructor step failed; the scores may then be partial or zero.
	 */
	public boolean isComplete() {
		return isComplete;
	}

}
