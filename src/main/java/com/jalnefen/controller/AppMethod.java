/*
 * Static helpers for the signed-in user's local data: initUserData joins the user and userinfo
 * tables of UserDB into a caller-supplied map, then looks up a display-to-real effect mapping in
 * CSCDB. getRNI posts the user ID to the server, and handleRNIResult rewrites the usneed table
 * from a JSON reply; checkRNI later counts those rows. The other helpers derive age, BMI, an MD5
 * hex digest and fixed nutrient weight tables, and exitUser wipes the per-user database and
 * preferences.
 */
package com.jalnefen.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.activity.CSCDB;
import com.jalnefen.activity.UserDB;
import com.jalnefen.config.Config;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.melnovo.http.JHttpService;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMethod {

	private static final String LOG_TAG = AppMethod.class.getSimpleName();
	/**
	 * Bounds birthToAge applies to a computed year difference; differences of one year or less
	 * report as the lower bound.
	 */
	private static final int DEFAULT_LOWEST_AGE = 1;
	private static final int DEFAULT_HIGHEST_AGE = 100;

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Fills userInfo with one entry per column of the first matching row, overwriting existing
	 * keys. It also adds UserAge, derived through birthToAge, and UserEffectReal. Returns false
	 * when no row matches.
	 */
	public static boolean initUserData(HashMap<String, String> userInfo, String userID){ // 登录时初始化用户信息
		UserDB userDB = UserDB.getInstance();
		String sql = "SELECT * FROM user, userinfo WHERE user.UserID = userinfo.UserID AND user.UserID = '"
				+ escapeSql(userID) + "' limit 1;";
		DLog.e(LOG_TAG, sql);
		Cursor cursor = userDB.rawQuery(sql);
		if (cursor == null) {
			DLog.e(LOG_TAG, "cursor == null");
		}
		if (!cursor.moveToFirst()) {
			DLog.e(LOG_TAG, "!cursor.moveToFirst()");
			return false;
		}
		DLog.e(LOG_TAG, cursor.getString(cursor.getColumnIndex("UserID")));
		userInfo.put("UserID", cursor.getString(cursor.getColumnIndex("UserID")));
		userInfo.put("UserName", cursor.getString(cursor.getColumnIndex("UserName")));
		userInfo.put("UserEmail", cursor.getString(cursor.getColumnIndex("UserEmail")));
		userInfo.put("UserMobile", cursor.getString(cursor.getColumnIndex("UserMobile")));
		userInfo.put("UserQQ", cursor.getString(cursor.getColumnIndex("UserQQ")));
		userInfo.put("UserDevice", cursor.getString(cursor.getColumnIndex("UserDevice")));
		userInfo.put("UserPass", cursor.getString(cursor.getColumnIndex("UserPass")));
		userInfo.put("UserActivation",cursor.getString(cursor.getColumnIndex("UserActivation")));
		userInfo.put("UserPm", cursor.getString(cursor.getColumnIndex("UserPm")));
		userInfo.put("UserLastLog",cursor.getString(cursor.getColumnIndex("UserLastLog")));
		userInfo.put("UserNickname",cursor.getString(cursor.getColumnIndex("UserNickname")));
		userInfo.put("UserSex", cursor.getString(cursor.getColumnIndex("UserSex")));
		userInfo.put("UserHeight", cursor.getString(cursor.getColumnIndex("UserHeight")));
		userInfo.put("UserWeight", cursor.getString(cursor.getColumnIndex("UserWeight")));
		userInfo.put("UserBirth", cursor.getString(cursor.getColumnIndex("UserBirth")));
		if (cursor.getString(cursor.getColumnIndex("UserBirth")) == null) {
			DLog.e(LOG_TAG, "UserBirth == null");
		}
		if (cursor.getString(cursor.getColumnIndex("UserBirth")) != null) {
			DLog.e(LOG_TAG, "UserBirth != null");
			DLog.e(LOG_TAG, cursor.getString(cursor.getColumnIndex("UserBirth")));
		}
		// Derived rather than read, so a null or empty birth yields "30" here.
		userInfo.put("UserAge", birthToAge(cursor.getString(cursor.getColumnIndex("UserBirth"))));
		userInfo.put("UserEffect", cursor.getString(cursor.getColumnIndex("UserEffect")));
		userInfo.put("UserLobor", cursor.getString(cursor.getColumnIndex("UserLobor")));
		userInfo.put("UserProv", cursor.getString(cursor.getColumnIndex("UserProv")));
		userInfo.put("UserTCM", cursor.getString(cursor.getColumnIndex("UserTCM")));
		userInfo.put("UserRegTime",cursor.getString(cursor.getColumnIndex("UserRegTime")));

		// UserEffect holds the shown form; the effect table in the separate CSCDB database maps it
		// to EffectReal. A null effect stores an empty string, so the key is always present after
		// a successful call.
		if (cursor.getString(cursor.getColumnIndex("UserEffect")) != null) {
			String sqlEffect = "SELECT EffectReal FROM effect WHERE EffectShow = '"
					+ escapeSql(cursor.getString(cursor.getColumnIndex("UserEffect"))) + "';";
			DLog.e(LOG_TAG, sqlEffect);
			CSCDB cscdb = CSCDB.getInstance();
			Cursor cursotEffect = cscdb.rawQuery(sqlEffect);

			cursotEffect.moveToFirst();
			userInfo.put("UserEffectReal",cursotEffect.getString(cursotEffect.getColumnIndex("EffectReal")));
			cursotEffect.close();
		} else
			userInfo.put("UserEffectReal", "");
		cursor.close();
		return true;
	}

	/**
	 * Age labels map to fixed ages: 青年 to 30, 中年 to 50 and 老年 to 70, and null or empty also gives
	 * 30. Any other value must begin with a four-digit year, or Integer.valueOf throws
	 * NumberFormatException. For example, a birth forty years before the current year gives "40".
	 */
	public static String birthToAge(String birth) {
		int yearCurr = Calendar.getInstance().get(Calendar.YEAR), yearBorn;
		String age;
		if (birth == null || birth.equals(""))
			age = "30";
		else {
			if (birth.equals("青年")) {
				age = "30";
			} else if (birth.equals("中年")) {
				age = "50";
			} else if (birth.equals("老年")) {
				age = "70";
			} else {
				yearBorn = Integer.valueOf(birth.substring(0, 4)).intValue();
				int u = yearCurr - yearBorn;
				if (u > DEFAULT_HIGHEST_AGE)
					age = "18";
				else if (u <= DEFAULT_LOWEST_AGE)
					age = String.valueOf(DEFAULT_LOWEST_AGE);
				else
					age = String.valueOf(u);
			}
		}
		return age;
	}

	/**
	 * Sends userID as a POST parameter to Config.GET_RNI; the result arrives asynchronously
	 * through jcb, not as a return value.
	 */
	public static void getRNI(Context context,JHttpService.RequestListener jcb, String userID) { // 获取 RNI
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("userID", userID);
			JHttpService http = new JHttpService();
			http.setContext(context);
			http.setUrl(Config.GET_RNI);
			http.setParams(param);
			http.setListener(jcb);
			http.executePost();
	}

	/**
	 * 	获取RNI之后，处理RNI数据
	 *  
	 *  @return 返回值：true 表示成功获取到信息并插入到本地数据库，否则为false
	 */
	public static boolean handleRNIResult(String jsonStr, String userID) {
		boolean bool = true;
		JSONObject root = null;
		try {
			DLog.e(LOG_TAG, "jsonStr" + jsonStr);
			root = new JSONObject(jsonStr);

			// Expects {"root":{"RNIFlag":...,"RNI":{...}}}; any missing key throws JSONException
			// and the method returns false.
			JSONObject obj = root.getJSONObject("root");
			String sql = "INSERT INTO `usneed`(`ID`, `UserID`, `RType`, `RValue`) VALUES (null,'"
					+ escapeSql(userID) + "','%s','%s');";
			String flag = obj.getString("RNIFlag");
			if (flag.equals("false")) {
				bool = false;
			} else if (flag.equals("true")) {
				JSONObject objRNI = obj.getJSONObject("RNI");
				List<String> list = new ArrayList<String>();
				// The DELETE runs first in the same list, so the table ends up holding only this
				// reply's fifteen rows; the whole list goes to transExecute, and a false from it
				// makes the method return false.
				list.add("DELETE FROM `usneed`;");
				list.add(String.format(sql, "energy", escapeSql(objRNI.getString("energy"))));
				list.add(String.format(sql, "protein", escapeSql(objRNI.getString("protein"))));
				list.add(String.format(sql, "fat", escapeSql(objRNI.getString("fat"))));
				list.add(String.format(sql, "carb", escapeSql(objRNI.getString("carb"))));
				list.add(String.format(sql, "potato", escapeSql(objRNI.getString("potato"))));
				list.add(String.format(sql, "vege", escapeSql(objRNI.getString("vege"))));
				list.add(String.format(sql, "fruit", escapeSql(objRNI.getString("fruit"))));
				list.add(String.format(sql, "soy", escapeSql(objRNI.getString("soy"))));
				list.add(String.format(sql, "milk", escapeSql(objRNI.getString("milk"))));
				list.add(String.format(sql, "meat", escapeSql(objRNI.getString("meat"))));
				list.add(String.format(sql, "aquatic",escapeSql(objRNI.getString("aquatic"))));
				list.add(String.format(sql, "egg", escapeSql(objRNI.getString("egg"))));
				list.add(String.format(sql, "nuts", escapeSql(objRNI.getString("nuts"))));
				list.add(String.format(sql, "fats", escapeSql(objRNI.getString("fats"))));
				list.add(String.format(sql, "salt", escapeSql(objRNI.getString("salt"))));
				UserDB userdb = UserDB.getInstance();
				if(!userdb.transExecute(list))
					bool=false;
			} else {
				bool = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			bool = false;
		}
		return bool;
	}
	
	
	/**
	 * Gives the extra amount for one nutrient key under two named diet types; any other type
	 * returns null, and a null dietType throws.
	 */
	public static final HashMap<String,Float> getFactorRevise(String dietType){
		HashMap<String,Float> revise=new HashMap<String,Float>();
		if(dietType.equals("骨质疏松")){
			revise.put("Adi_Ca", (float) 200.0);
		}
		else if(dietType.equals("缺铁性贫血")){
			revise.put("Adi_Vc", (float) 30.0);
		}
		else{
			revise=null;
		}
		return revise;
	}
	
	/**
	 * Only an empty dietType with age 0 to 200 yields a table; otherwise null. Each of the
	 * fourteen vitamin and mineral keys gets 0.071, close to an even 1/14 share, and every other
	 * key gets zero.
	 */
	public static final HashMap<String,Float> getWeightFactor(String dietType,int age){
		HashMap<String,Float> revise=new HashMap<String,Float>();
		if(dietType.equals("")&&age>=0&&age<=200){
			revise.put("Adi_Va",new Float(0.071));
			revise.put("Adi_Vb1", new Float(0.071));
			revise.put("Adi_Vb2", new Float(0.071));
			revise.put("Adi_Vpp", new Float(0.071));
			revise.put("Adi_Vc", new Float(0.071));
			revise.put("Adi_Ve", new Float(0.071));
			revise.put("Adi_Ca", new Float(0.071));
			revise.put("Adi_P", new Float(0.071));
			revise.put("Adi_K", new Float(0.071));
			revise.put("Adi_Na", new Float(0.071));
			revise.put("Adi_Mg", new Float(0.071));
			revise.put("Adi_Fe", new Float(0.071));
			revise.put("Adi_Zn", new Float(0.071));
			revise.put("Adi_Se", new Float(0.071));
			revise.put("Adi_Fiber", new Float(0.0/14));
			revise.put("Adi_Ch",  new Float(0.0/14));
			revise.put("Adi_Glycemic",  new Float(0.0/14));
			revise.put("Adi_Purine",  new Float(0.0/14));
			revise.put("Adi_OxalicAcid",  new Float(0.0/14));
			revise.put("Adi_FdSterol",  new Float(0.0/14));
			revise.put("Adi_SoyIsoflavones",  new Float(0.0/14));
			revise.put("Adi_Water",  new Float(0.0/14));
			revise.put("Adi_Alcohol",  new Float(0.0/14));
			revise.put("Adi_Kcal", new Float(0.0/14));
			revise.put("Adi_Protein",  new Float(0.0/14));
			revise.put("Adi_Fat",  new Float(0.0/14));
			revise.put("Adi_Carbo",  new Float(0.0/14));
		}
		else{
			revise=null;
		}
		return revise;
	}
	
	/**
	 * The four category weights sum to 1.0, so a weighted total of scores on one scale stays on
	 * that scale.
	 */
	public static final HashMap<String, Float> getCountGradeWeight(){
		HashMap<String,Float> revise=new HashMap<String,Float>();
		revise.put("能量", 0.25f);
		revise.put("三大营养素", 0.25f);
		revise.put("食物多样性", 0.35f);
		revise.put("特殊营养素", 0.15f);
		return revise;
	}
	
	/**
	 * Height is taken in centimetres and weight in kilograms, and arr needs at least two slots.
	 * For example, 170 cm and 65 kg gives 65 / 1.7² ≈ 22.49, so arr[0] is "22.49" and arr[1] takes
	 * the 22-to-23.9 message.
	 */
	public static void countBmi(String[] arr,float height,float weight) {
		float bmi = (float) (weight/Math.pow(height / 100, 2));
		arr[0]=String.format("%.2f",bmi);
		if (bmi < 15) {
			arr[1]="过度消瘦  最好做个体检，增加营养。";
		} else if (bmi >= 15 && bmi < 18.5) {
			arr[1]="过度苗条  应该增加营养和锻炼。";
		} else if (bmi >= 18.5 && bmi < 22) {
			arr[1]="标准身材  请注意保持。";
		} else if (bmi >= 22 && bmi < 23.9) {
			arr[1]="健康体重  但已不苗条，小心。";
		} else if (bmi >= 23.9 && bmi < 28) {
			arr[1]="超重  应该立即减肥！";
		} else if (bmi >= 28) {
			arr[1]="肥胖  减肥已是您的头等大事！";
		}
	}

	/**
	 * Returns false only when the count query yields a row below 14; a null cursor or an empty
	 * result counts as true.
	 */
	public static boolean checkRNI(){
		boolean flag = false;
		String sql = "SELECT COUNT(*) FROM usneed;";
		UserDB userdb = UserDB.getInstance();
		Cursor cursor = userdb.rawQuery(sql);
		if(cursor != null && cursor.moveToNext()&&cursor.getInt(0)<14){
			cursor.close();
		} else {
			flag = true;
		}
		return flag;
	}


	/**
	 * Hashes the platform default encoding of s and returns 32 uppercase hex characters, or null
	 * if MD5 is unavailable.
	 */
	public final static String md5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5',
				'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的
			// MessageDigest对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得摘要
			byte[] md = mdInst.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The unsigned shift and mask pick the high nibble of the sign-extended byte, so
				// 0xA3 writes 'A' then '3'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	  /**
	   * Returns the position of food_type in Config.FOODS_TYPE. A name that is not found, null
	   * included, also returns 0, the same as the first entry.
	   */
	  public static int getIndexOfType(String food_type) {
		  int i = 0;
		  for (; i < Config.FOODS_TYPE.length; ++i) {
			  if (Config.FOODS_TYPE[i].equals(food_type))
				  return i;
		  }
		  return 0;
	  }
	  
	  /**
	   * Reads only the first userinfo row and returns false as soon as one of eight profile fields
	   * is null or empty. An empty table or a null cursor returns true.
	   */
	  public static boolean checkUserInfo(){
		 boolean result = true;
		 UserDB userdb = UserDB.getInstance();
		 String sql = "SELECT * FROM userinfo;";
		 Cursor cursor= userdb.rawQuery(sql);
		 if(cursor != null && cursor.moveToFirst()){
			String str = cursor.getString(cursor.getColumnIndex("UserSex"));
			if(str == null || str.equals("")){
				result = false;
				return result;
			}
			
			str = cursor.getString(cursor.getColumnIndex("UserHeight"));
			if(str == null || str.equals("")){
					result = false;	
					return result;
				}
			
			str = cursor.getString(cursor.getColumnIndex("UserWeight"));
			if(str == null || str.equals("")){
					result = false;	
					return result;
				}
			
    		str = cursor.getString(cursor.getColumnIndex("UserBirth"));
    		if(str == null || str.equals("")){
				result = false;	
				return result;
			}
    		
    		str = cursor.getString(cursor.getColumnIndex("UserEffect"));
			if(str == null || str.equals("")){
					result = false;	
					return result;
				}
			
			str = cursor.getString(cursor.getColumnIndex("UserLobor"));
			if(str == null || str.equals("")){
					result = false;	
					return result;
				}
			
			str = cursor.getString(cursor.getColumnIndex("UserProv"));
			if(str == null || str.equals("")){
					result = false;	
					return result;
				}
			
				str = cursor.getString(cursor.getColumnIndex("UserTCM"));
					if(str == null || str.equals("")){
						result = false;	
						return result;
					}
			
			cursor.close();
		 }
		return result;  
	  }

	/**
	 * Deletes the database file named after the user ID, clears the userAccount preferences
	 * synchronously through commit, then clears the application's data. It returns true whether or
	 * not the delete succeeded.
	 */
	public static boolean exitUser (Activity mActivity, HashMap<String,String> userInfo,
							 MyApplication app){
		if(mActivity.getApplicationContext().deleteDatabase(userInfo.get("UserID") + ".db")){
			DLog.v(LOG_TAG, "删除数据库成功！！！！！！！！");
		}else{
			DLog.v(LOG_TAG, "删除数据库失败！！！");
		}
		SharedPreferences settings = mActivity.getSharedPreferences("userAccount",
				Activity.MODE_PRIVATE);
		settings.edit().clear().commit();
		app.clearDatas();
		System.gc();
		return true;
	}
}
