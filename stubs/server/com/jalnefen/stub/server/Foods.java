// The stand-in for the vendor's HTTP server: food recommendation, search, browsing and details.
package com.jalnefen.stub.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class Foods {
	/** Config.FOODS_TYPE: the kinds a food in the app's list has. */
	static final List<String> FOODS_TYPE = Arrays.asList("蔬菜类", "肉类", "水产类", "谷薯类", "大豆类", "蛋类", "奶类", "水果类",
			"坚果类", "油脂类");
	static final String IN_FOODS_TYPE = " m.FoodType IN ('蔬菜类', '肉类', '水产类', '谷薯类', '大豆类', '蛋类', '奶类', '水果类',"
			+ " '坚果类', '油脂类') ";
	static final String FOOD_JOIN = " FROM foodsmain m JOIN foodsattr a ON a.FoodID = m.FoodID ";
	/** SolarTerms' names. */
	static final String[] SOLAR_TERMS = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑",
			"大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };
	static final double[] SOLAR_TERM_C = { 5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1, 5.52, 21.04, 5.678,
			21.37, 7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18, 21.94 };
	static final int PAGE = 10;

	private final Data data;
	private final Accounts accounts;

	Foods(Data data) {
		this.data = data;
		this.accounts = new Accounts(data);
	}

	/**
	 * {userID} → today's foods for the user: per kind as many as the app's list holds by default
	 * (谷薯类 3, 蔬菜类 4, the others 1), leaving out foods the health goal should avoid and ranking
	 * those that suit the goal, the constitution and the solar term first; the rest are the
	 * remaining candidates. The order among equals changes with the user and the day.
	 */
	JSONObject getFoods(JSONObject req, String home) throws Exception {
		JSONObject root = new JSONObject().put("foodsFlag", "false");
		JSONObject user = accounts.user(req.optString("userID"));
		if (user == null)
			return new JSONObject().put("root", root);
		JSONObject effect = data.row(data.food, "SELECT EffectReal FROM effect WHERE EffectShow = ? LIMIT 1",
				user.getString("UserEffect"));
		String goal = effect == null ? "" : effect.getString("EffectReal");
		String tcm = user.getString("UserTCM");
		String term = solarTerm(LocalDate.now());
		List<JSONObject> foods = data.rows(data.food, "SELECT m.FoodID, m.FoodType, a.FoodDHG, a.FoodDiseaseAvoid,"
				+ " a.FoodCorrSoTerm, a.FoodPhy" + FOOD_JOIN + "WHERE" + IN_FOODS_TYPE + "ORDER BY m.FoodID");
		Collections.shuffle(foods, new Random(user.getLong("UserID") * 100003 + LocalDate.now().toEpochDay()));
		List<JSONObject> candidates = new ArrayList<JSONObject>();
		for (JSONObject f : foods) {
			if (!goal.isEmpty() && list(f.getString("FoodDiseaseAvoid")).contains(goal))
				continue;
			int score = (!goal.isEmpty() && list(f.getString("FoodDHG")).contains(goal) ? 4 : 0)
					+ (!tcm.isEmpty() && f.getString("FoodPhy").contains(tcm) ? 2 : 0)
					+ (list(f.getString("FoodCorrSoTerm")).contains(term) ? 1 : 0);
			candidates.add(f.put("score", score));
		}
		candidates.sort(Comparator.comparingInt((JSONObject f) -> -f.optInt("score")));
		StringBuilder chosen = new StringBuilder(), remain = new StringBuilder();
		for (String type : FOODS_TYPE) {
			int quota = type.equals("谷薯类") ? 3 : type.equals("蔬菜类") ? 4 : 1;
			for (JSONObject f : candidates) {
				if (!f.getString("FoodType").equals(type))
					continue;
				StringBuilder to = quota-- > 0 ? chosen : remain;
				to.append(to.length() == 0 ? "" : ",").append(f.getString("FoodID"));
			}
		}
		if (chosen.length() == 0)
			return new JSONObject().put("root", root);
		return new JSONObject().put("root",
				root.put("foodsFlag", "true").put("foodsID", chosen.toString()).put("remainID", remain.toString()));
	}

	/** {KeyWord, URL, Limit} → foods whose name, kind or attributes hold the keyword, name matches first. */
	JSONObject searchFoods(JSONObject req, String home) throws Exception {
		String key = Accounts.value(req, "KeyWord").trim();
		JSONArray list = new JSONArray();
		if (!key.isEmpty()) {
			for (JSONObject f : data.rows(data.food, "SELECT m.FoodID, m.FoodNameForUser, m.FoodType, a.FoodNutriAttr,"
					+ " a.FoodDHG" + FOOD_JOIN + "WHERE" + IN_FOODS_TYPE + "AND (instr(m.FoodNameForUser, ?1) OR"
					+ " instr(m.FoodType, ?1) OR instr(a.FoodNutriAttr, ?1) OR instr(a.FoodDHG, ?1) OR"
					+ " instr(a.FoodTCMEffect, ?1)) ORDER BY instr(m.FoodNameForUser, ?1) = 0, m.FoodID LIMIT ?2, ?3",
					key, offset(req, "Limit"), PAGE)) {
				list.put(new JSONObject().put("ID", f.getString("FoodID")).put("Name", f.getString("FoodNameForUser"))
						.put("ImageName", thumbName(f.getString("FoodID"))).put("ImageUrl", foodThumbs(req, home))
						.put("FoodCategory", f.getString("FoodType")).put("Fl_Np", f.getString("FoodNutriAttr"))
						.put("Fl_Dhg", f.getString("FoodDHG")));
			}
		}
		return new JSONObject().put("Food", list);
	}

	/**
	 * {URL, FoodId, FoodTopId, FoodCategory, HealthGoal, Limit, first} → foods of that kind, 10 a
	 * page, those suited to the health goal first; the ids already listed (FoodTopId) lead the first
	 * page and are left out of the pages.
	 */
	JSONObject categoryFoods(JSONObject req, String home) throws Exception {
		String type = req.optString("FoodCategory"), goal = Accounts.value(req, "HealthGoal");
		List<String> top = list(req.optString("FoodTopId"));
		JSONArray ids = new JSONArray(top);
		List<JSONObject> foods = new ArrayList<JSONObject>();
		if (req.optString("first").equals("1"))
			for (String id : top)
				foods.addAll(data.rows(data.food, "SELECT m.FoodID, m.FoodNameForUser, a.FoodDHG" + FOOD_JOIN
						+ "WHERE m.FoodID = ? AND m.FoodType = ?", id, type));
		foods.addAll(data.rows(data.food, "SELECT m.FoodID, m.FoodNameForUser, a.FoodDHG" + FOOD_JOIN
				+ "WHERE m.FoodType = ?1 AND m.FoodID NOT IN (SELECT value FROM json_each(?2))"
				+ " ORDER BY ?3 = '' OR ',' || a.FoodDHG || ',' NOT LIKE '%,' || ?3 || ',%', m.FoodID LIMIT ?4, ?5",
				type, ids.toString(), goal, offset(req, "Limit"), PAGE));
		JSONArray list = new JSONArray();
		for (JSONObject f : foods)
			list.put(new JSONObject().put("FoodName", f.getString("FoodNameForUser")).put("ID", f.getString("FoodID"))
					.put("ImageUrl", foodThumbs(req, home)).put("ImageName", thumbName(f.getString("FoodID")))
					.put("Effect", !goal.isEmpty() && list(f.getString("FoodDHG")).contains(goal) ? goal : ""));
		return new JSONObject().put("Food", list);
	}

	/**
	 * {Sql, URL} → runs the effect filter's query (a SELECT, MySQL style: REGEXP, "Limit a,b") on
	 * the food data, read-only, and maps its columns to the reply's keys.
	 */
	JSONObject screeningFood(JSONObject req, String home) throws Exception {
		String sql = req.optString("Sql").trim();
		JSONArray list = new JSONArray();
		if (sql.toLowerCase().startsWith("select ")) {
			for (JSONObject f : data.rows(data.food, sql)) {
				String tag = f.optString("FoodTCMEffect").isEmpty() ? f.optString("FoodNutriAttr") : f.optString("FoodTCMEffect");
				list.put(new JSONObject().put("Fd_Name", f.optString("FoodNameForUser")).put("Fd_Id", f.optString("FoodID"))
						.put("ImageUrl", foodThumbs(req, home)).put("ImageName", thumbName(f.optString("FoodID")))
						.put("Fd_Category", f.optString("FoodType")).put("Fd_Tag", tag));
			}
		}
		return new JSONObject().put("Food", list);
	}

	/** {FoodID, HomeURL} → the food's detail: its attributes, texts and nutrients per 100 g. */
	JSONObject foodDetail(JSONObject req, String home) throws Exception {
		JSONObject f = data.row(data.food, "SELECT *" + FOOD_JOIN + "WHERE m.FoodID = ?", req.optString("FoodID"));
		if (f == null)
			return new JSONObject().put("error", "no such food");
		JSONObject text = data.row(data.own, "SELECT Suit, Intro, Effect FROM food_texts WHERE FoodName = ?",
				f.getString("FoodNameForUser"));
		String[][] nutrients = { { "FoodKcal", "能量", "千卡" }, { "FoodProtein", "蛋白质", "克" }, { "FoodFat", "脂肪", "克" },
				{ "FoodCarbo", "碳水化合物", "克" }, { "FoodFiber", "膳食纤维", "克" }, { "FoodCa", "钙", "毫克" },
				{ "FoodFe", "铁", "毫克" }, { "FoodVC", "维生素C", "毫克" } };
		StringBuilder nutri = new StringBuilder();
		for (String[] n : nutrients) {
			String v = f.optString(n[0]);
			if (!v.isEmpty() && Double.parseDouble(v) > 0)
				nutri.append(nutri.length() == 0 ? "每100克含" : "，").append(n[1]).append(v).append(n[2]);
		}
		if (nutri.length() > 0)
			nutri.append("。");
		return new JSONObject().put("FdName", f.getString("FoodNameForUser"))
				.put("FdImageName", thumbName(f.getString("FoodID"))).put("FdImageUrl", foodThumbs(req, home))
				.put("FdCategory", f.getString("FoodType")).put("Fl_Ce", f.optString("FoodTCMEffect"))
				.put("Fl_Pro", f.optString("FoodTCMAttr")).put("Fl_Dhg", f.optString("FoodDHG"))
				.put("Fl_Sh", f.optString("FoodPhy")).put("Fl_Np", f.optString("FoodNutriAttr"))
				.put("Fr_FSuit", text == null ? "" : text.getString("Suit"))
				.put("Fr_FIntro", text == null ? "" : text.getString("Intro")).put("Fr_FNurti", nutri.toString())
				.put("Fr_FEffect", text == null ? "" : text.getString("Effect"));
	}

	/** {FoodId, HomeURL} → how to choose the food: its own tips, else those of its kind. */
	JSONObject selectionInfo(JSONObject req, String home) throws Exception {
		JSONObject f = data.row(data.food, "SELECT FoodID, FoodNameForUser, FoodType FROM foodsmain WHERE FoodID = ?",
				req.optString("FoodId"));
		JSONArray list = new JSONArray();
		JSONObject tips = f == null ? null : data.row(data.own, "SELECT Look, Touch, Smell, Listen, Taste FROM buying_tips"
				+ " WHERE FoodType = ? AND FoodName IN (?, '') ORDER BY FoodName = '' LIMIT 1",
				f.getString("FoodType"), f.getString("FoodNameForUser"));
		if (tips != null)
			list.put(tips.put("FdImageUrl", foodThumbs(req, home)).put("FdImageName", thumbName(f.getString("FoodID"))));
		return new JSONObject().put("SelectionInfo", list);
	}

	/**
	 * {FoodCategory, Limit} → extra-meal foods of that kind, 10 a page: the server's own snack
	 * foods, or for a kind the food data holds (油脂类) those foods.
	 */
	JSONObject extraMeal(JSONObject req, String home) throws Exception {
		String type = req.optString("FoodCategory");
		List<JSONObject> foods = FOODS_TYPE.contains(type)
				? data.rows(data.food, "SELECT FoodID AS ID, FoodNameForUser AS FoodName FROM foodsmain WHERE FoodType = ?"
						+ " ORDER BY FoodID LIMIT ?, ?", type, offset(req, "Limit"), PAGE)
				: data.rows(data.own, "SELECT ID, FoodName FROM extra_foods WHERE FoodCategory = ? ORDER BY ID LIMIT ?, ?",
						type, offset(req, "Limit"), PAGE);
		JSONArray list = new JSONArray();
		for (JSONObject f : foods)
			list.put(f.put("ImageUrl", foodThumbs(req, home)).put("ImageName", thumbName(f.getString("ID"))));
		return new JSONObject().put("Food", list);
	}

	/** The solar term a day falls in, by the formula SolarTerms uses. */
	static String solarTerm(LocalDate day) {
		int y = day.getYear() % 100;
		String term = SOLAR_TERMS[23];
		for (int i = 0; i < 24; i++) {
			double start = Math.floor(y * 0.2422 + SOLAR_TERM_C[i]) - Math.floor((i < 4 ? y - 1 : y) / 4);
			if (day.getMonthValue() > i / 2 + 1 || day.getMonthValue() == i / 2 + 1 && day.getDayOfMonth() >= start)
				term = SOLAR_TERMS[i];
		}
		return term;
	}

	/** The base of food thumbs on the site the request names (URL or HomeURL), else this one. */
	static String foodThumbs(JSONObject req, String home) {
		String site = req.optString("URL", req.optString("HomeURL"));
		return (site.startsWith("http") ? site : home) + "/foods/thumb/";
	}

	/** A food's thumb name, as MenuAdapter asks for it (without ".jpg"). */
	static String thumbName(String id) {
		return "TSC" + id + "_ST";
	}

	static int offset(JSONObject req, String key) {
		try {
			return Math.max(0, Integer.parseInt(req.optString(key)));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A comma list (ASCII or Chinese commas) as its non-empty items. */
	static List<String> list(String text) {
		List<String> items = new ArrayList<String>();
		for (String s : text.split("[,，、]"))
			if (!s.trim().isEmpty())
				items.add(s.trim());
		return items;
	}
}
