/*
 * Holds app-wide static constants: server endpoints formed by adding script paths to HOME_URL, a
 * broadcast action, an intent key, two database version numbers and fixed name arrays. The
 * endpoints are built once from HOME_URL when the class is initialised, so changing that one value
 * moves all of them together.
 */
package com.jalnefen.config;

public class Config {
	public final static String PACKNAME = "com.jalnefen";

	/**
	 * Every endpoint below is built from this base, so switching servers means changing only this
	 * value.
	 */
	public static final String HOME_URL = "http://www.foodsite.example";
	public static final String HOME_OUTER_URL = "http://www.foodsite.example";
	public static final String HOME_INTERNAL_URL = "http://192.168.2.102";

	public final static String GET_RNI = HOME_URL + "/mobiles/getRNI.php";
	public final static String GET_FOOD_DETAILS = HOME_URL
			+ "/mobiles/getFoodDetail.php";
	public final static String GET_CATEGORYFOODS = HOME_URL
			+ "/mobiles/getCategoryFoods.php";
	public final static String GET_SELECTION_INFO = HOME_URL
			+ "/mobiles/getSelectionInfo.php";
	public final static String GET_SCREENING_FOOD = HOME_URL
			+ "/mobiles/getScreeningFood.php";
	public final static String GET_SEARCH_FOOD = HOME_URL
			+ "/mobiles/getSearchFoods.php";
	public final static String GET_SEARCH_DISHES2 = HOME_URL
			+ "/mobiles/getSearchDishes.php";

	public final static String RECOMM_FOODS = HOME_URL
			+ "/mobiles/getFoods.php";

	public final static String MODIFY_USER_DATA = HOME_URL
			+ "/mobiles/saveUserData.php";

	/**
	 * SaveAndUpload posts foodID<n>, foodBuy<n>, size and userID here and reads root.syncFlag from
	 * the reply.
	 */
	public final static String SYNC_DATA = HOME_URL + "/mobiles/syncMenu.php";

	public final static String LOGIN = HOME_URL + "/mobiles/login.php";
	public final static String REGISTER = HOME_URL + "/mobiles/register.php";

	public final static String STATISTICS_USING = HOME_URL
			+ "/mobiles/statistic.php";
	public final static String STATISTICS_USING_TIMES = HOME_URL
			+ "/mobiles/statisticTimes.php";

	public final static String RETURN_MESSAGE = HOME_URL
			+ "/mobiles/feedback.php";

	/**
	 * Senders and receivers must use this exact string for the broadcast to match.
	 */
	public final static String MENU_CHANGED_ACTION = "com.jalnefen.activity.MenuList.Changed";

	public final static String UPDATE_DATE = "UPDATE_DATE";

	public static final String TRIAL = HOME_URL + "/mobiles/trial.php";
	public static final String TRIAL1 = HOME_URL + "/mobiles/trial1.php";
	// 提交异常到后台
	public static final String SUBMIT_EXCEPTION = HOME_URL
			+ "/mobiles/usingException.php";

	public static final String UPGRADE = HOME_URL
			+ "/upgrade/versionObrivo.xml";

	public final static int pdbVersion = 10;

	public final static int udbVersion = 10;

	/**
	 * The order here sets the order in which SaveAndUpload walks the categories, and each entry
	 * must be a key in the application's food map.
	 */
	public final static String[] FOODS_TYPE = { "蔬菜类", "肉类", "水产类", "谷薯类",
			"大豆类", "蛋类", "奶类", "水果类", "坚果类", "油脂类", };

	// 中医体质
	public final static String[] CHMEDI_INTRO_NAME = { "阳虚质", "阴虚质", "气虚质",
			"痰湿质", "湿热质", "血瘀质", "特禀质", "气郁质", "平和质" };

	public final static String[] FACTOR_REAL = { "Adi_Va", "Adi_Vb1",
			"Adi_Vb2", "Adi_Vpp", "Adi_Vc", "Adi_Ve", "Adi_Ca", "Adi_P",
			"Adi_K", "Adi_Na", "Adi_Mg", "Adi_Fe", "Adi_Zn", "Adi_Se", };

}
