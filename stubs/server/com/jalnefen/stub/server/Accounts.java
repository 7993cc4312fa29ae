// The stand-in for the vendor's HTTP server: accounts, profiles and daily needs.
package com.jalnefen.stub.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class Accounts {
	static final List<String> AGE_GROUPS = Arrays.asList("青年", "中年", "老年");
	/** The ages AppMethod.birthToAge gives the age groups. */
	static final int[] AGE_GROUP_AGES = { 30, 50, 70 };
	static final String[] USER_KEYS = { "UserID", "UserName", "UserEmail", "UserMobile", "UserQQ", "UserDevice",
			"UserPass", "UserActivation", "UserPm", "UserLastLog", "UserNickname", "UserSex", "UserHeight",
			"UserWeight", "UserBirth", "UserEffect", "UserLobor", "UserProv", "UserTCM", "UserRegTime" };

	private final Data data;

	Accounts(Data data) {
		this.data = data;
	}

	/** {devicedId, timeLife} → a new anonymous account of that age group. */
	JSONObject trial(JSONObject req, String home) throws Exception {
		String ageGroup = req.optString("timeLife");
		JSONObject root = new JSONObject();
		if (!AGE_GROUPS.contains(ageGroup))
			return new JSONObject().put("root", root.put("userID", "").put("registerFlag", "false"));
		long id = data.update("INSERT INTO accounts (UserDevice, UserLastLog) VALUES (?, datetime('now', 'localtime'))",
				req.optString("devicedId"));
		data.update("INSERT INTO profiles (UserID, UserAgeGroup) VALUES (?, ?)", id, ageGroup);
		return new JSONObject().put("root", root.put("userID", String.valueOf(id)).put("registerFlag", "true"));
	}

	/** {userID} → the day's needs from the account's profile and the reference intakes (bg1_1_3). */
	JSONObject getRNI(JSONObject req, String home) throws Exception {
		JSONObject root = new JSONObject().put("RNIFlag", "false");
		JSONObject user = user(req.optString("userID"));
		if (user == null)
			return new JSONObject().put("root", root);
		String sex = user.getString("UserSex").equals("女") ? "女" : "男";
		String labor = user.getString("UserLobor").isEmpty() ? "轻体力" : user.getString("UserLobor");
		int age = age(user);
		String pregnancy = "";
		JSONObject effect = data.row(data.food, "SELECT EffectID, EffectReal FROM effect WHERE EffectShow = ? LIMIT 1",
				user.getString("UserEffect"));
		if (effect != null && effect.getInt("EffectID") >= 20 && effect.getInt("EffectID") <= 22)
			pregnancy = effect.getString("EffectReal");
		String refSql = "SELECT Energy, Protein, Fat FROM bg1_1_3 WHERE Age = ? AND Sex = ? AND Labor = ? AND Pregnancy = ? LIMIT 1";
		JSONObject ref = data.row(data.food, refSql, ageKey(age), sex, labor, pregnancy);
		// a pregnancy goal the table has no row for at this sex and age: the same person's row without it
		if (ref == null)
			ref = data.row(data.food, refSql, ageKey(age), sex, labor, "");
		if (ref == null)
			return new JSONObject().put("root", root);
		JSONObject goal = data.row(data.own, "SELECT Factor FROM goal_energy WHERE EffectShow = ?", user.getString("UserEffect"));
		double energy = ref.getDouble("Energy") * (goal == null ? 1 : goal.getDouble("Factor"));
		double protein = ref.getDouble("Protein");
		double fat = ref.getDouble("Fat");
		JSONObject rni = new JSONObject();
		rni.put("energy", Math.round(energy));
		rni.put("protein", Math.round(protein));
		rni.put("fat", Math.round(fat));
		rni.put("carb", Math.round((energy - protein * 4 - fat * 9) / 4));
		// food groups: interpolated between the two energy levels around the day's energy, scaled
		// beyond the table's ends
		JSONObject low = data.row(data.own, "SELECT * FROM need_levels WHERE Energy <= ? ORDER BY Energy DESC LIMIT 1", energy);
		JSONObject high = data.row(data.own, "SELECT * FROM need_levels WHERE Energy >= ? ORDER BY Energy LIMIT 1", energy);
		if (low == null)
			low = high;
		if (high == null)
			high = low;
		double span = high.getDouble("Energy") - low.getDouble("Energy");
		double w = span == 0 ? 0 : (energy - low.getDouble("Energy")) / span;
		double scale = span == 0 ? energy / low.getDouble("Energy") : 1;
		String[][] groups = { { "vege", "Vege" }, { "fruit", "Fruit" }, { "soy", "Soy" }, { "milk", "Milk" },
				{ "meat", "Meat" }, { "aquatic", "Aquatic" }, { "egg", "Egg" }, { "nuts", "Nuts" }, { "fats", "Fats" },
				{ "salt", "Salt" }, { "Grain", "Grain" }, { "Tuber", "Tuber" } };
		for (String[] g : groups)
			rni.put(g[0], Math.round(scale * (low.getDouble(g[1]) * (1 - w) + high.getDouble(g[1]) * w)));
		// 谷薯类 in grams of grain: fresh tubers count one fifth of their weight
		rni.put("potato", Math.round(rni.getDouble("Grain") + rni.getDouble("Tuber") / 5));
		rni.remove("Grain");
		rni.remove("Tuber");
		String userID = user.getString("UserID");
		for (Iterator<String> it = rni.keys(); it.hasNext();) {
			String type = it.next();
			data.update("INSERT OR REPLACE INTO user_needs (UserID, RType, RValue) VALUES (?, ?, ?)", userID, type,
					rni.getLong(type));
		}
		return new JSONObject().put("root", root.put("RNIFlag", "true").put("RNI", rni));
	}

	/** {account, password} → the account (email or mobile) and its profile, if the password fits. */
	JSONObject login(JSONObject req, String home) throws Exception {
		String account = req.optString("account"), password = req.optString("password");
		JSONObject root = new JSONObject().put("loginFlag", "false");
		if (account.isEmpty() || password.isEmpty())
			return new JSONObject().put("root", root.put("loginTips", "账号和密码都不能为空"));
		JSONObject found = data.row(data.own, "SELECT UserID, UserPass FROM accounts WHERE UserEmail = ? OR UserMobile = ?",
				account, account);
		if (found == null)
			return new JSONObject().put("root", root.put("loginTips", "账号不存在"));
		if (!found.getString("UserPass").equals(md5(password)))
			return new JSONObject().put("root", root.put("loginTips", "密码错误"));
		data.update("UPDATE accounts SET UserLastLog = datetime('now', 'localtime') WHERE UserID = ?", found.getString("UserID"));
		JSONObject user = user(found.getString("UserID"));
		JSONObject info = new JSONObject();
		for (String key : USER_KEYS)
			info.put(key, user.getString(key));
		return new JSONObject().put("root", root.put("loginFlag", "true").put("loginTips", "登录成功").put("userInfo", info));
	}

	/**
	 * {userId, userNickName, userSex, userBirth, userHeight, userWeight, userEffic, userLabor,
	 * userDomicile, userTcm, accountEmail, accountMobile, accountPw} → stores the profile, and signs
	 * up the email or mobile (with the password) unless another account holds it.
	 */
	JSONObject saveUserData(JSONObject req, String home) throws Exception {
		JSONObject root = new JSONObject().put("Sate", "FALSE");
		String userID = value(req, "userId");
		if (user(userID) == null)
			return new JSONObject().put("root", root.put("Tips", "用户不存在"));
		String email = value(req, "accountEmail"), mobile = value(req, "accountMobile"), pw = value(req, "accountPw");
		if (!email.isEmpty() && data.row(data.own, "SELECT 1 FROM accounts WHERE UserEmail = ? AND UserID <> ?", email, userID) != null)
			return new JSONObject().put("root", root.put("Tips", "该邮箱已被注册"));
		if (!mobile.isEmpty() && data.row(data.own, "SELECT 1 FROM accounts WHERE UserMobile = ? AND UserID <> ?", mobile, userID) != null)
			return new JSONObject().put("root", root.put("Tips", "该手机号已被注册"));
		data.update("UPDATE profiles SET UserNickname = ?, UserSex = ?, UserBirth = ?, UserHeight = ?, UserWeight = ?,"
				+ " UserEffect = ?, UserLobor = ?, UserProv = ?, UserTCM = ? WHERE UserID = ?",
				value(req, "userNickName"), value(req, "userSex"), value(req, "userBirth"), value(req, "userHeight"),
				value(req, "userWeight"), value(req, "userEffic"), value(req, "userLabor"), value(req, "userDomicile"),
				value(req, "userTcm"), userID);
		if (!email.isEmpty())
			data.update("UPDATE accounts SET UserEmail = ?, UserName = ? WHERE UserID = ?", email, email, userID);
		if (!mobile.isEmpty())
			data.update("UPDATE accounts SET UserMobile = ?, UserName = ? WHERE UserID = ?", mobile, mobile, userID);
		if (!pw.isEmpty())
			data.update("UPDATE accounts SET UserPass = ? WHERE UserID = ?", md5(pw), userID);
		return new JSONObject().put("root", root.put("Sate", "OK"));
	}

	/** The account with its profile, or null. */
	JSONObject user(String userID) throws Exception {
		return data.row(data.own, "SELECT * FROM accounts JOIN profiles USING (UserID) WHERE UserID = ?", userID);
	}

	/** The age from the birth month ("yyyy-MM"), else from the trial's age group, else 30. */
	static int age(JSONObject user) throws Exception {
		String birth = user.getString("UserBirth");
		if (birth.matches("\\d{4}-\\d{2}.*"))
			return Math.max(1, LocalDate.now().getYear() - Integer.parseInt(birth.substring(0, 4)));
		int group = AGE_GROUPS.indexOf(user.getString("UserAgeGroup"));
		return group < 0 ? 30 : AGE_GROUP_AGES[group];
	}

	/** bg1_1_3's Age: the age under 18, else the lower bound of its band (as NutritionScore reads it). */
	static String ageKey(int age) {
		if (age < 18)
			return String.valueOf(age);
		return age < 50 ? "18" : age < 60 ? "50" : age < 70 ? "60" : age < 80 ? "70" : "80";
	}

	/** A sent value; the app sends a missing one as "null". */
	static String value(JSONObject req, String key) {
		String v = req.optString(key);
		return v.equals("null") ? "" : v;
	}

	static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}
}
