/*
 * Shows which recommended menu foods suit the user by health goal, solar term and TCM
 * constitution, and adds notes on nutrients the menu has too much or too little of. onCreate runs
 * initData before initWidgets, because initWidgets reads the advice map that initData fills.
 * initWidgets runs two queries through the CSCDB singleton, limited to the recommended food IDs.
 * It maps matched IDs to names through the app's food lists, which are grouped by type, and then
 * fills the text views. The TCM query runs in AsyncLoad and is shown in onPostExecute, and any
 * exception during setup shows a load-failure toast.
 */
package com.jalnefen.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.R;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.MenuMethod;
import com.jalnefen.controller.SolarTerms;
import com.lee.widget.MyTemplateHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melnovo.utils.JStaAct;

/**
 *适不适合我？
 *分析出适合食用的食物
 */
public class AnalystSuitableActivity extends Activity {
	private MyApplication app;
	private HashMap<String, String> userInfo;
	// 按类型分组的食物
	private Map<String, ArrayList<FoodsBean>> foodsList;
	/**
	 * Food IDs from MenuMethod.getRecommRc1; every query in this class is limited to these IDs.
	 */
	private List<String> recommId;
	private String userTCM;
	private static final String LOAD_FAILED = "页面加载失败，请返回！";
	// 提示文本（健康）
	private TextView mHealthTips;
	// 提示文本（中医）
	private TextView mTCMTips;
	// 提示文本（节气）
	private TextView mSeasonTips;
	private TextView mFactorTitle;
	// 食物健康原因解释提示
	private TextView mFoodsReasonTips;
	// 营养素过量提示
	private TextView mFactorOver;
	// 营养素过量改进提示
	private TextView mChangeTips;
	// 营养素不足提示
	private TextView mFactorLess;
	// 营养素过量主要项目改进提示
	private LinearLayout mOverImprLayout;
	LinearLayout mainLinearLayout;
	// 显示营养素过量改善
	private HashMap<String, String> mOverChange = new HashMap<String, String>();
	private AsyncLoad asyncLoad = new AsyncLoad();
	private MyTemplateHeader myTemplateHeader;
	private String[] foodsType = Config.FOODS_TYPE;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_analystsuitable);

		try {
			initData();
			initWidgets();
		} catch (Exception e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), LOAD_FAILED);
		}
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSqlValue(String value) {
		// Doubles each single quote so the value can sit inside '...' in the built SQL, e.g.
		// O'Neil becomes O''Neil; String.valueOf turns null into the text "null" instead of
		// throwing.
		return String.valueOf(value).replace("'", "''");
	}

	private void initWidgets() throws Exception {

		app = (MyApplication) getApplication();
		userInfo = app.getUserInfo();
		foodsList = app.getFoodsList();
		userTCM = userInfo.get("UserTCM");

		// 初始化头部
		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setHeaderTitleText("究竟适不适合我？");
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);

		recommId = MenuMethod.getRecommRc1(app);

		/**
		 * 适合食用FOR健康
		 */
		String relEffect = userInfo.get("UserEffectReal");
		String whereTemp = "";
		String suitFoods = "";
		String effReason = "";
		// Builds one OR-ed clause per recommended ID, each also requiring the user's real health
		// effect; the dangling "or" is cut off next.
		for (int i = 0; i < recommId.size(); i++) {
			whereTemp += " (" + "FID" + " = '"
					+ escapeSqlValue(recommId.get(i)) + "' and " + "Effect"
					+ " = '" + escapeSqlValue(relEffect) + "') or";
		}
		// Drops the last two characters, the trailing "or": for IDs A and B the text ends "Effect
		// = 'x') or" and becomes "Effect = 'x') ".
		whereTemp = whereTemp.substring(0, whereTemp.length() - 2);
		String sql = "select " + "FID" + ", "
				+ "EffectReason" + " from "
				+ "foodseffect" + " where " + whereTemp;
		DLog.e("String sql", sql);
		CSCDB cscdb = CSCDB.getInstance();
		Cursor cursor = cscdb.rawQuery(sql);
		// Each row's FID is compared against every food in every group of Config.FOODS_TYPE; each
		// match appends the name to the suitable list and a "name：reason" line to the explanation,
		// so an ID found in two groups is appended twice.
		while (cursor.moveToNext()) {
			for (String type : foodsType) {
				for (int i = 0; i < foodsList.get(type).size(); i++) {
					if (foodsList.get(type).get(i).foodId.equals(cursor
							.getString(0))) {
						suitFoods += foodsList.get(type).get(i).foodName + "，";
						effReason += foodsList.get(type).get(i).foodName + "："
								+ cursor.getString(1) + "\n";
					}
				}
			}
		}
		cursor.close();
		// Removes the trailing full-width comma, so "A，B，" becomes "A，B"; the length check skips
		// this when nothing matched.
		if (suitFoods.length() >= 1)
			suitFoods = suitFoods.substring(0, suitFoods.length() - 1);

		/**
		 * 适合食用FOR节气
		 */
		String suitSolteFoods = "";
		whereTemp = "";
		for (int i = 0; i < recommId.size(); i++) {
			// Same clause pattern as the health query, but selects foods whose FoodCorrSoTerm text
			// contains the current solar term.
			whereTemp += " (" + "FoodID" + " = '"
					+ escapeSqlValue(recommId.get(i)) + "' and "
					+ "FoodCorrSoTerm"
					+ " like '%" + SolarTerms.get_solte()
					+ "%') or";
		}
		whereTemp = whereTemp.substring(0, whereTemp.length() - 2);
		sql = "select " + "FoodID" + " from "
				+ "foodsattr" + " where "
				+ whereTemp;
		cursor = cscdb.rawQuery(sql);
		while (cursor.moveToNext()) {
			for (String type : foodsType) {
				for (int i = 0; i < foodsList.get(type).size(); i++) {
					if (foodsList.get(type).get(i).foodId.equals(cursor
							.getString(0))) {
						suitSolteFoods += foodsList.get(type).get(i).foodName
								+ "，";
					}
				}
			}
		}
		cursor.close();
		if (suitSolteFoods.length() >= 1)
			suitSolteFoods = suitSolteFoods.substring(0,
					suitSolteFoods.length() - 1);

		mHealthTips = (TextView) findViewById(R.id.anasu_diseaseTextView);
		mFoodsReasonTips = (TextView) findViewById(R.id.TextView02);
		mTCMTips = (TextView) findViewById(R.id.tcm);
		mSeasonTips = (TextView) findViewById(R.id.season);
		// No matching food hides both the health tip and its explanation instead of showing an
		// empty sentence.
		if (suitFoods.equals("")) {
			mHealthTips.setVisibility(View.GONE);
			mFoodsReasonTips.setVisibility(View.GONE);
		} else {
			mHealthTips.setText("根据您的健康目标(" + relEffect + ")：" + suitFoods
					+ " 宜食。");
			mFoodsReasonTips.setText(effReason);
		}

		// An AsyncTask instance can be executed only once, so it starts only when not already
		// running and only when a TCM constitution is recorded.
		if (asyncLoad != null
				&& asyncLoad.getStatus() != AsyncTask.Status.RUNNING) {
			if (userTCM != null && !userTCM.equals(""))
				asyncLoad.execute("");
		}
		// Hidden now because the TCM result arrives later; onPostExecute runs on the UI thread
		// after this method returns and makes the view visible again if foods matched.
		mTCMTips.setVisibility(View.GONE);

		if (suitSolteFoods.equals(""))
			mSeasonTips.setVisibility(View.GONE);
		else
			mSeasonTips.setText("根据节气(" + SolarTerms.get_solte() + ")："
					+ suitSolteFoods + " 宜食。");

		mFactorTitle = (TextView) findViewById(R.id.TextView04);
		mFactorOver = (TextView) findViewById(R.id.tv_detail_today);
		mChangeTips = (TextView) findViewById(R.id.textView6);
		mOverImprLayout = (LinearLayout) findViewById(R.id.over_improve);
		mFactorLess = (TextView) findViewById(R.id.textView7);
		mFactorOver.setText("菜单中过量的营养素有：" + app.getNs().getOverEle());
		// The summary returns exactly this sentence when nothing is over, so this comparison
		// decides whether advice views are built.
		if (app.getNs().getOverEle().equals("没有过量的营养素！")) {
			mChangeTips.setText("无改善建议。");
			mChangeTips.setVisibility(View.GONE);
			mOverImprLayout.setVisibility(View.GONE);
		} else {
			boolean isAppearStar = false;
			// The full-width-comma list gets one advice view each for energy, carbohydrate,
			// protein and fat; the first other nutrient adds the shared mineral-and-vitamin
			// advice, and isAppearStar stops it repeating. Example: "能量，钙，铁" yields the energy
			// advice plus one mineral/vitamin advice.
			for (String overElem : app.getNs().getOverEle().split("，")) {
				if (overElem.equals("能量")) {
					TextView textTemp = new TextView(AnalystSuitableActivity.this);
					textTemp.setText(mOverChange.get("能量"));
					mOverImprLayout.addView(textTemp);
				}
				if (overElem.equals("碳水化合物")) {
					TextView textTemp = new TextView(AnalystSuitableActivity.this);
					textTemp.setText(mOverChange.get("碳水化合物"));
					mOverImprLayout.addView(textTemp);
				}
				if (overElem.equals("蛋白质")) {
					TextView textTemp = new TextView(AnalystSuitableActivity.this);
					textTemp.setText(mOverChange.get("蛋白质"));
					mOverImprLayout.addView(textTemp);
				}
				if (overElem.equals("脂肪")) {
					TextView textTemp = new TextView(AnalystSuitableActivity.this);
					textTemp.setText(mOverChange.get("脂肪"));
					mOverImprLayout.addView(textTemp);
				}
				if (!isAppearStar
						&& !(overElem.equals("能量") || overElem.equals("碳水化合物")
								|| overElem.equals("蛋白质") || overElem.equals("脂肪"))) {
					TextView textTemp = new TextView(AnalystSuitableActivity.this);
					textTemp.setText(mOverChange.get("矿物质元素及维生素"));
					mOverImprLayout.addView(textTemp);
					isAppearStar = true;
				}
			}

		}
		mFactorLess.setText("菜单中不足的营养素有：" + app.getNs().getStringLackEle());

	}

	/**
	 * Fills the advice texts keyed by nutrient name; the keys must match the names that
	 * getOverEle() returns for the lookups in initWidgets to find them.
	 */
	private void initData() {

		mOverChange
				.put("能量",
						"能量过多会引起肥胖,并可成为心血管疾病、某些癌症、糖尿病等退行性疾病的危险因素。建议减少食物分量及选择清淡少油食品。");
		mOverChange.put("蛋白质",
				"蛋白质过量会影响肝肾功能，所以痛风、肝肾功能衰竭的病人更要限制蛋白质的摄入。建议选择蛋白质丰富且脂肪少的瘦肉，豆制食品，奶，蛋，鱼。保证摄入的食物优质适量。");
		mOverChange
				.put("碳水化合物",
						"碳水化合物过量会转化为脂肪引起肥胖及增加糖尿病，高血脂等患病风险。应不吃或少吃过甜食品，冰激凌，糖果。主食多以五谷杂粮搭配食用。");
		mOverChange.put("脂肪", "脂肪过量可引起肥胖、糖尿病、高血脂、冠心病等疾病，少吃奶油及肥肉，一块肥肉等于一勺油哦。");
		mOverChange
				.put("矿物质元素及维生素",
						"矿物质元素及维生素过量可引起多种疾病，因此要避免盲目过量服用营养补充剂。滥用营养补充剂会对身体造成严重伤害甚至疾病，请遵照医嘱。");
		mOverChange
				.put("胆固醇",
						"注意避免食用动物内脏（尤其是脑）、蛋黄、鱼子、蟹子、贻贝类等。增加大豆蛋白的摄入，减少动物蛋白的摄入可以降低血浆胆固醇水平。");
		mOverChange
				.put("嘌呤",
						"膳食应避免嘌呤高的食物，如动物内脏、沙丁鱼、凤尾鱼、小鱼干、牡蛎、蛤蜊、浓肉汁、浓鸡汤及鱼汤、火锅汤等。");
	}

	private class AsyncLoad extends AsyncTask<String, String, String> {

		/**
		 * Builds a grouped OR list of the recommended IDs and ANDs it with a foodsmain/foodsattr
		 * join whose non-null FoodPhy contains the user's TCM type. It returns the matching
		 * user-facing names, comma-joined.
		 */
		protected String doInBackground(String... temp) {
			String suitTcmFoods = "";
			// The opening parenthesis keeps the OR-ed IDs together so the AND conditions apply to
			// all of them; it is closed after the trailing "or" is cut.
			String whereTemp = "(";
			for (int i = 0; i < recommId.size(); i++) {
				whereTemp += " (" + "foodsmain.FoodID" + " = '"
						+ escapeSqlValue(recommId.get(i)) + "') or";
			}
			whereTemp = whereTemp.substring(0, whereTemp.length() - 2);
			whereTemp += ") and " + "foodsattr.FoodPhy"
					+ " is not null and " + "foodsmain.FoodID"
					+ " = " + "foodsattr.FoodID" + " and "
					+ "foodsattr.FoodPhy" + " like '%" + escapeSqlValue(userTCM)
					+ "%' ";
			String tcmSql = "select " + "foodsmain.FoodNameForUser"
					+ " from " + "foodsmain" + ","
					+ "foodsattr" + " where " + whereTemp;
			Log.e("tcmSql sql", tcmSql);

			CSCDB cscdb = CSCDB.getInstance();
			Cursor tcmCursor = cscdb.rawQuery(tcmSql);
			// Names come straight from FoodNameForUser, not from the app's grouped lists.
			while (tcmCursor.moveToNext()) {
				suitTcmFoods += tcmCursor.getString(0) + "，";
			}
			tcmCursor.close();
			if (suitTcmFoods.length() >= 1)
				suitTcmFoods = suitTcmFoods.substring(0,
						suitTcmFoods.length() - 1);

			return suitTcmFoods;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty result keeps the TCM tip hidden.
			if (result.equals("")) {
				mTCMTips.setVisibility(View.GONE);
			} else {
				mTCMTips.setVisibility(View.VISIBLE);
				mTCMTips.setText("根据您的中医体质(" + userTCM + ")：" + result
						+ " 宜食。");
			}

		}
	}

	MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {

		@Override
		public void OnClickRightButton() {
		}

		@Override
		public void OnClickLeftButton() {
			// The left header button closes the page; the right one does nothing.
			AnalystSuitableActivity.this.finish();
		}

	};

	protected void onPause() {
		super.onPause();
		JStaAct.pause(this);
	}

	protected void onResume() {
		super.onResume();
		JStaAct.resume(this);
	}

}
