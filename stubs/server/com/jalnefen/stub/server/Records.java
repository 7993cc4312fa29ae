// The stand-in for the vendor's HTTP server: what the app reports (lists, statistics, feedback).
package com.jalnefen.stub.server;

import java.time.LocalDate;

import org.json.JSONObject;

class Records {
	private final Data data;
	private final Accounts accounts;

	Records(Data data) {
		this.data = data;
		this.accounts = new Accounts(data);
	}

	/** {foodID0…, foodBuy0…, size, userID} → stores the user's list and bought flags for the day. */
	JSONObject syncMenu(JSONObject req, String home) throws Exception {
		JSONObject root = new JSONObject().put("syncFlag", "false");
		String userID = req.optString("userID");
		int size;
		try {
			size = Integer.parseInt(req.optString("size"));
		} catch (NumberFormatException e) {
			return new JSONObject().put("root", root);
		}
		if (accounts.user(userID) == null || size < 0)
			return new JSONObject().put("root", root);
		for (int i = 0; i < size; i++)
			if (!req.has("foodID" + i) || !req.has("foodBuy" + i))
				return new JSONObject().put("root", root);
		String day = LocalDate.now().toString();
		data.update("DELETE FROM synced_lists WHERE UserID = ? AND SyncDate = ?", userID, day);
		for (int i = 0; i < size; i++)
			data.update("INSERT INTO synced_lists (UserID, SyncDate, Position, FoodID, Bought) VALUES (?, ?, ?, ?, ?)",
					userID, day, i, req.getString("foodID" + i), req.getString("foodBuy" + i).equals("1") ? 1 : 0);
		return new JSONObject().put("root", root.put("syncFlag", "true"));
	}

	/** {userID} → one app start stored. */
	JSONObject statistic(JSONObject req, String home) throws Exception {
		data.update("INSERT INTO app_starts (UserID) VALUES (?)", req.optString("userID"));
		return new JSONObject().put("state", "true");
	}

	/** {userID, actName, startTime, stopTime, deviceId, phoneNumber, sdk, model, release} → one screen time stored. */
	JSONObject statisticTimes(JSONObject req, String home) throws Exception {
		long start, stop;
		try {
			start = Long.parseLong(req.optString("startTime"));
			stop = Long.parseLong(req.optString("stopTime"));
		} catch (NumberFormatException e) {
			return new JSONObject().put("state", "false");
		}
		data.update("INSERT INTO screen_times (UserID, ActName, StartTime, StopTime, DeviceId, PhoneNumber, Sdk, Model,"
				+ " Release) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", req.optString("userID"), req.optString("actName"), start,
				stop, req.optString("deviceId"), req.optString("phoneNumber"), req.optString("sdk"),
				req.optString("model"), req.optString("release"));
		return new JSONObject().put("state", "true");
	}

	/** {userId, content} → the feedback stored; empty content is refused. */
	JSONObject feedback(JSONObject req, String home) throws Exception {
		String content = req.optString("content").trim();
		if (content.isEmpty())
			return new JSONObject().put("state", "false");
		data.update("INSERT INTO feedback (UserID, Content) VALUES (?, ?)", req.optString("userId"), content);
		return new JSONObject().put("state", "true");
	}

	/** {text} → the exception report stored. */
	JSONObject exception(JSONObject req, String home) throws Exception {
		data.update("INSERT INTO exceptions (Text) VALUES (?)", req.optString("text"));
		return new JSONObject().put("state", "true");
	}
}
