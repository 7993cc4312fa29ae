/*
 * Stores the user's food selection for the current app date in the local database and posts it to
 * the sync endpoint. The constructor reads the shared food map, the user ID and the date source
 * from the activity's application, then starts the HTTP post straight away, before any execute
 * call. Running the task later rebuilds that date's rows in the userconfirmfoods table in one
 * batch. Both steps walk the categories in Config.FOODS_TYPE order over the same map, so the
 * server and the local table get the same foods.
 */
package com.jalnefen.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.activity.UserDB;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melnovo.http.JHttpService;
import net.melnovo.utils.JLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveAndUpload extends AsyncTask<String, String, String> {

	private static final String LOG_TAG = SaveAndUpload.class.getSimpleName();

	private MyApplication app;
	/**
	 * Food lists keyed by category; every name in foodsType must be a key here, because both loops
	 * index the map directly.
	 */
	private Map<String, ArrayList<FoodsBean>> foodsList;
	private String[] foodsType = Config.FOODS_TYPE;

	private Activity act;
	private UserDB userdb;
	/**
	 * Rebuilt on each save, so statements from an earlier run are never sent again.
	 */
	private List<String> sql;
	private JsonHttpService http;

	private String userID;

	public SaveAndUpload(Activity _act) {
		this.act = _act;
		this.app = (MyApplication) act.getApplication();
		this.foodsList = app.getFoodsList();
		this.userID = this.app.getUserInfo().get("UserID");

		userdb = UserDB.getInstance();

		// Starting the upload here, not in doInBackground, means it runs once per construction
		// whether or not the task is ever executed.
		this.uploadToServer();
	}

	@Override
	protected String doInBackground(String... params) {
		// Any exception, including a food type missing from the map, is printed and the task
		// returns null.
		try {
			this.saveToSqlite();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// For example O'Brien becomes O''Brien; null passes through, and String.format then writes
		// it as the text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	private boolean saveToSqlite() {
		sql = new ArrayList<String>();
		String buy;

		// Deleting first makes a save replace that date's rows, so saving the same date twice
		// leaves only the latest selection.
		sql.add("DELETE FROM userconfirmfoods WHERE RecommDate = '"
				+ escapeSql(this.app.getDate()) + "';");

		String sqlTemp = "INSERT INTO userconfirmfoods (`ID`, `UserID`, `FoodID`, `FoodNameForUser`, `FoodType`, `Purchase`, `RecommDate`) VALUES (null, '%s', '%s', '%s', '%s', '%s', '%s');";

		for (String type : foodsType) {
			for (int i = 0; i < foodsList.get(type).size(); i++) {
				// The boolean flag is stored as the text '1' or '0'.
				buy = (foodsList.get(type).get(i).buy) ? "1" : "0";

				sql.add(String.format(sqlTemp, escapeSql(userID),
						escapeSql(foodsList.get(type).get(i).foodId),
						escapeSql(foodsList.get(type).get(i).foodName),
						escapeSql(foodsList.get(type).get(i).foodCategory), buy,
						escapeSql(this.app.getDate())));

			}
		}

		// The delete and all the inserts go through a single transExecute call, in the order they
		// were added.
		userdb.transExecute(sql);
		return true;
	}

	private boolean uploadToServer() {
		HashMap<String, String> param = new HashMap<String, String>();

		String buy;
		// Numbers entries across all categories, not within each one: two vegetables and one meat
		// give foodID0 to foodID2, foodBuy0 to foodBuy2 and size 3.
		int count = 0;

		for (String type : foodsType) {
			for (int i = 0; i < foodsList.get(type).size(); i++) {
				buy = (foodsList.get(type).get(i).buy) ? "1" : "0";
				DLog.e(LOG_TAG, "buy" + buy);
				param.put("foodID" + count,
						foodsList.get(type).get(i).foodId);
				param.put("foodBuy" + count, buy);
				count++;
			}
		}

		param.put("size", count + "");
		// Concatenating with an empty string sends a null ID as the text null instead of throwing.
		param.put("userID", userID + "");
		// 提交服务器
		JHttpService http = new JHttpService();
		http.setContext(act);
		http.setUrl(Config.SYNC_DATA);
		http.setParams(param);
		http.setListener(new JHttpService.RequestListener() {

			@Override
			public void onSucceed(String jsonStr) {
				JLog.d(LOG_TAG, "onSucceed");

				JSONObject baseJb;
				try {
					// Expects a reply shaped like {"root":{"syncFlag":"true"}}; any other flag
					// value is logged as a failure, and malformed JSON is printed but still
					// reaches the final log line.
					baseJb = new JSONObject(jsonStr);
					JSONObject rootJb = baseJb.getJSONObject("root");
					String syncFlag = rootJb.getString("syncFlag");
					if (syncFlag.equals("true")) {
						DLog.v(LOG_TAG,
								"Uploading menulist data to server Completely!");
					} else {
						DLog.v(LOG_TAG,
								"Uploading menulist data to server Failed!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DLog.v(LOG_TAG, "sync onSucceed");
			}

			@Override
			public void onStart() {
				JLog.d(LOG_TAG, "onStart");
			}

			@Override
			public void onFail() {
				JLog.d(LOG_TAG, "onFail");
			}
		});
		http.executePost();

		// Returns true as soon as the post is issued; the server's answer only shows up in the
		// listener's logs.
		return true;
	}
}
