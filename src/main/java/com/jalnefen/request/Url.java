/*
 * Collects the server endpoint addresses the app requests. Each one is built once by appending a
 * fixed path under /mobile, or an image folder, to Config.HOME_URL. All fields are static and are
 * filled in during class initialization, in the order they appear in the source, so IP is read
 * before any address that uses it. Callers read the strings directly; nothing here performs a
 * request.
 */
package com.jalnefen.request;

import com.jalnefen.config.Config;

public class Url {
	/**
	 * This must stay the first static field. Static initializers run top to bottom, so any address
	 * declared above it would be built from a null IP and begin with the text "null". Changing IP
	 * at run time does not rebuild the addresses that were already concatenated.
	 */
	private static String IP = Config.HOME_URL;
	/**
	 * These addresses are non-final, so other code may reassign them. Each one holds the complete
	 * URL: a HOME_URL of H gives H/mobile/m_use_activity.php.
	 */
	public static String STATISTICS_ACTIVITY = IP + "/mobile/m_use_activity.php";
	//报告异常
	public static String SUBMIT_EXCEPTION = IP + "/mobile/m_use_exception.php";
	//登陆
	public static String LOGIN_URL = IP + "/mobile/m_Login.php";
	
	// 注册URL
	public static String REGISTER_URL = IP+"/mobile/m_Registration.php";
	
	// 获取验证码URL
	public static String REGISTER_GET_RNI = IP+"/mobile/m_getRNI.php";
	
	// 检查账号URL
	public static String REGISTER_CHECK_ACCOUNT = IP+"/mobile/m_checkUserAccount.php";
	
	// 同步表URL
	public static String SYNC_TABLE = IP + "/mobile/m_syncdata.php";
	// 同步全表URL
	public static String SYNC_WHOLE_TABLE = IP + "/mobile/m_getWholeTable.php";
	// 获取基本个人信息Url
	public static String GET_USER_INFO = IP+ "/mobile/m_getuserinfo.php";
	// 获取食物信息Url
	public static String GET_FOOD_INFO = IP+ "/mobile/m_getfooditem.php";
	// 获取食物相关信息Url
	public static String GET_FOOD_DETAIL = IP+ "/mobile/m_getfooddetail.php";
	// 获取Label信息Url
	public static String GET_LABEL = IP+ "/mobile/m_getlabel.php";
	// 获取食物推荐
	public static String GET_FOOD_RECOMMEND = IP+ "/mobile/m_foodtuijian.php";
	//获取用户的肥瘦信息
	public static String GET_USER_PERSON_INFO = IP + "/mobile/m_getUserPersonInfo.php";
	//获取随机的食物和菜肴
	public static String GET_RANDOM_FOODANDDISHES = IP + "/mobile/m_getrandomfoodanddishes.php";
	//获取搜索的食物和菜肴
	public static String GET_SEARCH_FOODANDDISHES = IP + "/mobile/m_getSearchFoodAndDishes.php";
	//获取搜索的菜肴（组成成分）
	public static String GET_SEARCH_DISHES = IP + "/mobile/m_getSearchDishes.php";
	/**
	 * This is a separate endpoint from GET_SEARCH_DISHES; the two differ only in the trailing 2 of
	 * the script name.
	 */
	public static String GET_SEARCH_DISHES2 = IP + "/mobile/m_getSearchDishes2.php";
	//配餐
	public static String GET_MATCH_FOODS = IP + "/mobile/m_getMatchFoods.php";
	//获取搜索的食物
	public static String GET_SEARCH_FOODS = IP + "/mobile/m_getSearchFoods.php";
	//菜肴详情
	public static String GET_DISHES_DETAIL = IP + "/mobile/m_getDishesDetail.php";
	//获取食用油信息
	public static String GET_FOODS_OIL = IP + "/mobile/m_getoil.php";
	/**
	 * GET_FOODS_INFO and GET_MODIFY_FOODS_INFO resolve to the same m_getfoods.php address, so the
	 * two requests differ only by the parameters the caller sends.
	 */
	public static String GET_FOODS_INFO = IP + "/mobile/m_getfoods.php";
	public static String GET_MODIFY_FOODS_INFO = IP + "/mobile/m_getfoods.php";
	public static String GET_FOODS_SCORE = IP + "/mobile/m_getFoodScore.php";
	public static String GET_FOODS_SELECTIONINFO = IP + "/mobile/m_getSelectionInfo.php";
	public static String GET_FOODS_SELECITONLIST = IP + "/mobile/m_getSelectionCategoryFoods.php";
	
	
	
	
	
	// 保存新体重Url
	public static String SAVE_NEW_WEIGHT = IP + "/mobile/m_SaveChk.php?do=eatwater";
	// 保存新身高体重Url
	public static String SAVE_NEW_HEIGHTWEIGHT = IP + "/mobile/m_SaveChk.php?do=weightfactor";
	// 保存新基础代谢Url
	public static String SAVE_NEW_BASEMETA = IP + "/mobile/m_SaveChk.php?do=basemeta";
	// 保存个人信息Url
	public static String SAVE_USER_DATA = IP + "/mobile/m_SaveUserData.php";
	// 保存个人信息Url
	public static String SAVE_USER_DATA_SIMPLE = IP + "/mobile/m_SaveUserDataSimple.php";
	// 更新本地正常功能启动
	public static String SAVE_STARTING = IP + "/mobile/m_updatestarting.php";
	// 首次创建用户
	public static String FIRST_CREATE_USER = IP + "/mobile/m_firstcreateuser.php";
	// pre初始化检查
	public static String PRE_INIT_CHECK = IP + "/mobile/m_firstinitcheck.php";
	// syncinfo
	public static String SYNC_INFO = IP + "/mobile/m_syncinfo.php";
	//getone
	public static String GET_ONE_FOOD = IP + "/mobile/m_getOneFood.php";
	
	//获得季节及养生要点
	public static String GET_SOLARTERMS = IP + "/mobile/m_getSolarTerms.php";
	//获得季节提示
	public static String GET_SOLARTERMSTIP = IP + "/mobile/m_getSolarTermsTip.php";
	//获得分类食物
	public static String GET_CATEGORYFOODS = IP + "/mobile/m_getCategoryFoods.php";
	//获得筛选食物
	public static String GET_SCREENINGFOODS  = IP + "/mobile/m_getScreeningFood.php";
	//添加加餐
	public static String GET_EXTRAMEAL  = IP + "/mobile/m_getExtraMeal.php";
	//更改用户密码
	public static String CHANGE_USERPASSWORD  = IP + "/mobile/m_changePassword.php";
	//意见反馈
	public static String RETURN＿MESSAGE = IP + "/mobile/m_feedback.php";
	
	/**
	 * Base folders for thumbnails end in a slash, so callers append only the image file name:
	 * FoodImageUrl + name gives H/foods/thumb/name.
	 */
	public static String FoodImageUrl = IP + "/foods/thumb/";
	public static String DishesImageUrl = IP + "/dishes/thumb/"; 
	
	
	//获取运动课程的指导信息
	public static final String GET_SPORTQUALTITY = IP+"/mobile/m_getsportreport.php";
	/**
	 * From here on the addresses are final and cannot be reassigned, unlike the ones above.
	 */
	public static final String GET_COMMENT = IP + "/mobile/m_getComment.php";
	public static final String GET_TIPS = IP+"/mobile/m_getTips.php";
	public static final String GET_ADVICESPORT = IP+"/mobile/m_getAdviceSport.php";
	public static final String GET_CLASSES = IP+"/mobile/m_getClass.php";
	public static final String SAVE_QUALITY = IP + "/mobile/m_saveQuality.php";
	
	
	
}
