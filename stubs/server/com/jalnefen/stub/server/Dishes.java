// The stand-in for the vendor's HTTP server: dish search and dish detail.
package com.jalnefen.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

class Dishes {
	static final int PAGE = 20;

	private final Data data;

	Dishes(Data data) {
		this.data = data;
	}

	/**
	 * {Food:"a,b", Condition:"<method or empty>", Count:"<offset>"} → dishes whose main ingredients
	 * use those foods (the most matches first), with that cooking method when one is given ("其他":
	 * any but the six named), 20 a page.
	 */
	JSONObject searchDishes(JSONObject req, String home) throws Exception {
		JSONArray foods = new JSONArray(Foods.list(req.optString("Food").replace('+', ',')));
		JSONArray list = new JSONArray();
		for (JSONObject d : data.rows(data.own, "SELECT d.DishID, d.Name FROM dishes d"
				+ " JOIN dish_items i ON i.DishID = d.DishID AND i.Kind = 'main'"
				+ " JOIN json_each(?1) f ON i.Name = f.value OR instr(i.Name, f.value) OR instr(f.value, i.Name)"
				+ " WHERE ?2 = '' OR d.Method = ?2 OR (?2 = '其他' AND d.Method NOT IN ('煮', '蒸', '炒', '烤', '炸', '焖'))"
				+ " GROUP BY d.DishID ORDER BY COUNT(DISTINCT i.Position) DESC, d.DishID LIMIT ?3, ?4",
				foods.toString(), Accounts.value(req, "Condition"), Foods.offset(req, "Count"), PAGE)) {
			list.put(new JSONObject().put("DS_Id", d.getString("DishID")).put("ImageUrl", home + "/dishes/thumb/")
					.put("ImageName", thumbName(d.getString("DishID"))).put("DS_Name", d.getString("Name")));
		}
		return new JSONObject().put("Dishes", list);
	}

	/** {DishesId} → the dish with its ingredient, seasoning and condiment lists and steps ("###" lists). */
	JSONObject dishDetail(JSONObject req, String home) throws Exception {
		JSONArray list = new JSONArray();
		JSONObject d = data.row(data.own, "SELECT * FROM dishes WHERE DishID = ?", req.optString("DishesId"));
		if (d != null) {
			JSONObject dish = new JSONObject().put("DishesImageUrl", home + "/dishes/thumb/")
					.put("DishesImageName", thumbName(d.getString("DishID"))).put("DishesName", d.getString("Name"))
					.put("DishesEfficacy", d.getString("Efficacy")).put("DishesTaste", d.getString("Taste"))
					.put("DishesCrafts", d.getString("Method"));
			String[][] kinds = { { "main", "DishesMainIngredients" }, { "seasoning", "DishesSeasoning" },
					{ "condiment", "DishesCondiment" } };
			for (String[] k : kinds) {
				JSONObject items = data.row(data.own, "SELECT ifnull(group_concat(Name, '###'), '') AS Names,"
						+ " ifnull(group_concat(Dosage, '###'), '') AS Dosages FROM"
						+ " (SELECT Name, Dosage FROM dish_items WHERE DishID = ? AND Kind = ? ORDER BY Position)",
						d.getString("DishID"), k[0]);
				dish.put(k[1], items.getString("Names")).put(k[1] + "Dosage", items.getString("Dosages"));
			}
			list.put(dish.put("DishesStep", d.getString("Steps")));
		}
		return new JSONObject().put("Dishes", list);
	}

	static String thumbName(String id) {
		return "DS" + id + "_ST";
	}
}
