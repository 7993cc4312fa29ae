/*
 * Checks the nutrition evaluation opened from the main screen's score and its four follow-up
 * pages, the parts of the score for fixed menus, and the food-variety grade. The page tests build
 * a list through TestApp and open FoodGradesActivity by click. Each started screen is then built
 * from the intent queued on the application, and its texts are compared with the NutritionScore's
 * own values. The score tests refill the shared food map from foodsmain ids and grams and
 * construct a NutritionScore directly with a fixed profile and need, so the expected grades can be
 * worked out by hand.
 */
package com.jalnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnefen.activity.AnalystSuitableActivity;
import com.jalnefen.activity.CSCDB;
import com.jalnefen.activity.FoodGradesActivity;
import com.jalnefen.activity.MainActivity;
import com.jalnefen.activity.MyNeeds;
import com.jalnefen.activity.NutriGradesActivity;
import com.jalnefen.activity.NutriNeedActivity;
import com.jalnefen.activity.NutritionalMainActivity;
import com.jalnefen.activity.WeightGradesActivity;
import com.jalnefen.activity.search.SearchActivity;
import com.jalnefen.activity.search.SearchResultActivity;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.FoodsVarietyGrades;
import com.jalnefen.controller.MenuMethod;
import com.jalnefen.controller.NutritionScore;
import com.obrivo.framework.app.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Nutrition evaluation and its pages, and the score they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NutritionTest {

	/**
	 * BAND_FROM[i] is the lowest score that shows BANDS[i]; both arrays run from the worst band to
	 * the best.
	 */
	private static final String[] BANDS = { "抱歉，这份菜单不适合您！请重新选择食材，并修改食材分量。",
			"不好意思，这份菜单跟您的营养需求差异比较大！", "这份菜单还不是很符合您的营养需求。", "还差一步这份菜单就您符合的营养需求。",
			"这份菜单就差一丁点就符合您的营养需求，稍作调整食材和食材分量就贴合您的需求了。", "这份菜单挺符合您的营养需求，最好微调一下食材和食材分量吧！",
			"赞！这份菜单非常满足您的营养需求。能量和三大营养素，矿物质元素及维生素的量恰到好处！", "真的很棒！这菜单太符合您的营养需求了！强烈推荐给您！" };
	private static final double[] BAND_FROM = { 0, 33.3, 60, 70, 75, 80, 85, 90 };

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The activity the last click started, created and resumed. */
	private static <T extends Activity> T started(Class<T> cls) {
		// Starts from any activity are queued on the application's shadow; this takes the next one
		// off, so every click must be followed by exactly one call here, in order.
		Intent it = shadowOf(app()).getNextStartedActivity();
		assertNotNull(it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** The foods of today's list whose foodsattr column col lists goal. */
	private static List<String> listFoodsWith(String col, String goal) {
		List<String> ids = new ArrayList<String>();
		// Goal columns hold comma-separated values; splitting and matching whole elements keeps a
		// goal from matching inside a longer one. Names are then collected in category order.
		Cursor c = CSCDB.getInstance().rawQuery("select FoodID, " + col + " from foodsattr");
		while (c.moveToNext()) {
			if (c.getString(1) != null && Arrays.asList(c.getString(1).split(",")).contains(goal))
				ids.add(c.getString(0));
		}
		c.close();
		List<String> names = new ArrayList<String>();
		for (String type : Config.FOODS_TYPE)
			for (FoodsBean fb : app().getFoodsList().get(type))
				if (ids.contains(fb.foodId))
					names.add(fb.foodName);
		return names;
	}

	private static void assertShows(TextView tv, String head, List<String> names) {
		// An empty expected list requires the view to be gone; otherwise the text must start with
		// head and contain every name, in any order.
		assertEquals(names.isEmpty() ? View.GONE : View.VISIBLE, tv.getVisibility());
		if (names.isEmpty())
			return;
		assertTrue(tv.getText().toString(), tv.getText().toString().startsWith(head));
		for (String n : names)
			assertTrue(n, tv.getText().toString().contains(n));
	}

	/** A bar row: name, unit, menu amount and need as shown, and both bars drawn. */
	private static void assertRow(View row, String name, String unit, float amount, float need) {
		assertEquals(name, text(row, R.id.xng_tv_nutriName));
		assertEquals("(" + unit + ")", text(row, R.id.xng_tv_nutriUnit));
		// The expected texts are formatted in the default locale, which
		// foodGroupBarsWithDecimalComma changes.
		assertEquals(String.format("%.2f", amount), text(row, R.id.xng_tv_nutriRecomValue));
		assertEquals(String.format("%.2f", need), text(row, R.id.xng_tv_nutriActualValue));
		ImageView bar = (ImageView) row.findViewById(R.id.xng_iv_nutriRecomValue);
		assertNotNull(name, ((BitmapDrawable) bar.getDrawable()).getBitmap());
		// The menu bar must be a drawn bitmap at least 40 pixels wide; the need bar only needs
		// some drawable.
		assertTrue(bar.getLayoutParams().width >= 40);
		assertNotNull(((ImageView) row.findViewById(R.id.xng_iv_nutriActualValue)).getDrawable());
	}

	/**
	 * A slimming goal, a constitution and a height and weight are set before recommending, so the
	 * pages have a goal, a constitution and a BMI to show.
	 */
	@Test
	public void scoreOpensEvaluationAndItsFourPages() {
		MainActivity main = TestApp.firstRun();
		HashMap<String, String> user = app().getUserInfo();
		user.put("UserEffect", "减肥");
		user.put("UserEffectReal", "减肥");
		user.put("UserTCM", "平和质");
		user.put("UserHeight", "175");
		user.put("UserWeight", "70");
		TestApp.recommend(main);
		TestApp.waitFor(() -> app().getNs() != null);
		NutritionScore ns = app().getNs();
		int score = ns.get_total_grade();
		assertEquals(String.valueOf(score), MainActivity.getNutriButton().getText().toString());

		main.findViewById(R.id.imageView2).performClick();
		FoodGradesActivity grades = started(FoodGradesActivity.class);
		assertEquals("营养评价", text(grades, R.id.template_tv_title));
		assertEquals(String.valueOf(score), text(grades, R.id.xfg_scoretext));
		// Searches down from the top band: a score of 72 steps past 90, 85, 80 and 75, stops at 70
		// and picks BANDS[3].
		int band = BANDS.length - 1;
		while (score < BAND_FROM[band])
			band--;
		assertEquals("经过营养师的综合分析，这份菜单得分：" + score + "，" + BANDS[band], text(grades, R.id.xfg_scoreinfo));
		assertEquals("过量营养素有：" + ns.getOverEle(), text(grades, R.id.xfg_overfactor));
		assertEquals("不足营养素有：" + ns.getStringLackEle(), text(grades, R.id.xfg_lessfactor));
		assertShows((TextView) grades.findViewById(R.id.xfg_sysrecommend), "推荐您食用的食材有：",
				listFoodsWith("FoodDHG", "减肥"));
		List<String> avoid = listFoodsWith("FoodDiseaseAvoid", "减肥");
		assertFalse("every oil is to be avoided when slimming", avoid.isEmpty());
		assertShows((TextView) grades.findViewById(R.id.xfg_notrecommend), "不建议您食用的食材有：", avoid);

		// 我想吃这些食材: the user's daily needs
		HashMap<String, Integer> need = app().getUserNeed();
		grades.findViewById(R.id.xfg_btn_eat).performClick();
		MyNeeds needs = started(MyNeeds.class);
		assertEquals("亲爱的匿名用户：", text(needs, R.id.tv_login_state));
		// 70 kg over 1.75 m squared is 70 / 3.0625 = 22.86, the BMI the page must show.
		assertEquals("您的BMI指数22.86属于健康体重  但已不苗条，小心。", text(needs, R.id.bmiTextView));
		ViewGroup rni = (ViewGroup) needs.findViewById(R.id.rni_layout);
		// Four need rows: energy first and fat at index 3.
		assertEquals(4, rni.getChildCount());
		assertEquals("能量", text(rni.getChildAt(0), R.id.textViewKey1));
		assertEquals(need.get("能量") + " 千卡", text(rni.getChildAt(0), R.id.textViewValue1));
		assertEquals("脂肪", text(rni.getChildAt(3), R.id.textViewKey1));
		ViewGroup fmq = (ViewGroup) needs.findViewById(R.id.fmq_layout);
		assertTrue(fmq.getChildCount() >= 10);
		// The first food-group row's grams are looked up by the key it shows, so the check holds
		// whichever group is listed first.
		assertEquals(need.get(text(fmq.getChildAt(0), R.id.textViewKey1)) + " 克",
				text(fmq.getChildAt(0), R.id.textViewValue1));

		// 分析该菜单适合哪些人: foods for the goal, the constitution and the season, and advice
		grades.findViewById(R.id.xfg_btn_suit).performClick();
		AnalystSuitableActivity suit = started(AnalystSuitableActivity.class);
		assertShows((TextView) suit.findViewById(R.id.anasu_diseaseTextView), "根据您的健康目标(减肥)：",
				listFoodsWith("FoodDHG", "减肥"));
		TextView tcm = (TextView) suit.findViewById(R.id.tcm);
		// The constitution text becomes visible later than the rest of the page, so the test waits
		// for it.
		TestApp.waitFor(() -> tcm.getVisibility() == View.VISIBLE);
		assertTrue(tcm.getText().toString(), tcm.getText().toString().startsWith("根据您的中医体质(平和质)："));
		assertEquals("菜单中过量的营养素有：" + ns.getOverEle(), text(suit, R.id.tv_detail_today));
		assertEquals("菜单中不足的营养素有：" + ns.getStringLackEle(), text(suit, R.id.textView7));

		// 分析该菜单的营养素: 18 bars, menu amount against need
		grades.findViewById(R.id.xfg_btn_anafactor).performClick();
		NutriGradesActivity nutri = started(NutriGradesActivity.class);
		ViewGroup bars = (ViewGroup) nutri.findViewById(R.id.xng_ll_nutriItemLayout);
		assertEquals(18, bars.getChildCount());
		// Each bar shows the menu amount from getCurStdX and the need from getCurX0, at indices 0
		// (energy) through 17.
		assertRow(bars.getChildAt(0), "能量", "千卡", ns.getCurStdX()[0], ns.getCurX0()[0]);
		assertRow(bars.getChildAt(17), "硒", "微克", ns.getCurStdX()[17], ns.getCurX0()[17]);
		assertEquals(need.get("能量").floatValue(), ns.getCurX0()[0], 0);

		// 分析并调整为平衡膳食: 10 food-group bars
		grades.findViewById(R.id.xfg_btn_balance).performClick();
		WeightGradesActivity weight = started(WeightGradesActivity.class);
		ViewGroup groups = (ViewGroup) weight.findViewById(R.id.xng_ll_nutriItemLayout);
		assertEquals(10, groups.getChildCount());
		int oilGrams = 0; // grams of oil worth its energy, cut to whole grams food by food
		// Each oil adds grams × avl × kcal / 819 / 100; the compound += truncates the running
		// total to an int after each food, so 20 g at avl 100 and kcal 899 adds 21.95 but keeps
		// 21.
		for (FoodsBean oil : app().getFoodsList().get("油脂类"))
			oilGrams += Float.valueOf(oil.keUnit) * Float.valueOf(oil.avl) * Float.valueOf(oil.kcal) / 819 / 100;
		assertRow(groups.getChildAt(9), "油脂类", "克", oilGrams, need.get("油脂类"));
	}

	// a list of rice alone, which holds no vitamin A or C
	@Test
	public void nutrientNotEatenIsLackingNotExcess() {
		MainActivity main = TestApp.firstRun();
		// Button04 opens the add dialog, whose item 3 is the search route.
		main.findViewById(R.id.Button04).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		SearchActivity search = started(SearchActivity.class);
		((EditText) search.findViewById(R.id.xs_ed_editsearch)).setText("大米");
		search.findViewById(R.id.xs_ib_search).performClick();
		ListView lv = (ListView) started(SearchResultActivity.class).findViewById(R.id.xsl_lv_tem_searchlistview);
		TestApp.waitFor(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() > 0); // rows, not the footer
		View rice = lv.getAdapter().getView(0, null, lv);
		assertEquals("大米", text(rice, R.id.xsl_searchlist_tem_itemname));
		rice.findViewById(R.id.xsl_cb_check).performClick();
		MenuMethod.notifyMenuChanged(main); // back on the list, as its onResume does
		TestApp.waitFor(() -> app().getNs() != null);
		main.findViewById(R.id.imageView2).performClick();
		FoodGradesActivity grades = started(FoodGradesActivity.class);
		// Rice has none of either vitamin, so a zero intake must appear among the lacking
		// nutrients only.
		for (String name : new String[] { "维生素A", "抗坏血酸(VC)" }) {
			assertFalse(text(grades, R.id.xfg_overfactor), text(grades, R.id.xfg_overfactor).contains(name));
			assertTrue(text(grades, R.id.xfg_lessfactor), text(grades, R.id.xfg_lessfactor).contains(name));
		}
	}

	// where decimals are written with a comma, the menu is scored and the food-group page
	// draws its 10 bars and closes
	@Test
	public void foodGroupBarsWithDecimalComma() {
		Locale locale = Locale.getDefault();
		// A German default locale makes String.format write decimal commas; the finally block
		// restores the locale for later tests even on failure.
		Locale.setDefault(Locale.GERMANY);
		try {
			MainActivity main = TestApp.recommended();
			TestApp.waitFor(() -> app().getNs() != null);
			main.findViewById(R.id.imageView2).performClick();
			FoodGradesActivity grades = started(FoodGradesActivity.class);
			grades.findViewById(R.id.xfg_btn_balance).performClick();
			ActivityController<WeightGradesActivity> weight = Robolectric
					.buildActivity(WeightGradesActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
			ViewGroup groups = (ViewGroup) weight.get().findViewById(R.id.xng_ll_nutriItemLayout);
			assertEquals(10, groups.getChildCount());
			// The need is a whole number, so the page must show it with ",00".
			assertEquals(app().getUserNeed().get("油脂类") + ",00", text(groups.getChildAt(9), R.id.xng_tv_nutriActualValue));
			// Running pause, stop and destroy checks that the page closes without throwing under
			// this locale.
			weight.pause().stop().destroy();
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void screensNothingStartsOpenByIntent() {
		NutritionalMainActivity main = Robolectric.buildActivity(NutritionalMainActivity.class).setup().get();
		// Built with no extras and no score, this screen shows 99 and the message of the top band.
		assertEquals("99", text(main, R.id.xfg_scoretext));
		assertTrue(text(main, R.id.xfg_scoreinfo).endsWith(BANDS[7]));
		NutriNeedActivity need = Robolectric.buildActivity(NutriNeedActivity.class).setup().get();
		assertEquals("能量（千卡）", text(need, R.id.textViewKey0));
		Class<?>[] screens = { com.jalnefen.activity.nutritional.FoodGradesActivity.class,
				com.jalnefen.activity.nutritional.NutritionalMainActivity.class,
				com.jalnefen.activity.nutritional.NutriNeedActivity.class,
				com.jalnefen.activity.nutritional.AnalystSuitableActivity.class,
				com.jalnefen.activity.nutritional.NutriGradesActivity.class,
				com.jalnefen.activity.nutritional.WeightGradesActivity.class };
		for (Class<?> cls : screens) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) cls, new Intent(app(), cls)).setup().get();
			assertFalse(cls.getName(), a.isFinishing());
		}
	}

	// the nutritional package's evaluation screen sets its texts and buttons up
	@Test
	public void nutritionalFoodGradesShowsMessageAndOpensItsPages() {
		Class<com.jalnefen.activity.nutritional.FoodGradesActivity> cls = com.jalnefen.activity.nutritional.FoodGradesActivity.class;
		Activity grades = Robolectric.buildActivity(cls, new Intent(app(), cls)).setup().get();
		// No score is set for this screen, so the text between the colon and the comma is empty.
		assertEquals("经过营养师的综合分析，这份菜单得分：，" + BANDS[7], text(grades, R.id.xfg_scoreinfo));
		grades.findViewById(R.id.xfg_btn_suit).performClick();
		started(com.jalnefen.activity.nutritional.AnalystSuitableActivity.class);
		grades.findViewById(R.id.xfg_btn_anafactor).performClick();
		started(com.jalnefen.activity.nutritional.NutriGradesActivity.class);
		grades.findViewById(R.id.xfg_btn_balance).performClick();
		started(com.jalnefen.activity.nutritional.WeightGradesActivity.class);
		grades.findViewById(R.id.template_ib_back).performClick();
		assertTrue(grades.isFinishing());
	}

	/** A menu of foodsmain ids and grams; the profile is a 30-year-old man doing light work. */
	private static NutritionScore score(String effect, int kcal, int carb, int protein, int fat, String... idGrams) {
		CSCDB.initInstance(app());
		Map<String, ArrayList<FoodsBean>> list = app().getFoodsList();
		// The shared map is emptied and refilled, so each call replaces the previous menu; each
		// bean goes under its own category.
		MenuMethod.clearFoods(list);
		// idGrams alternates id and grams: "10", "100" means 100 g of food 10. An odd count fails
		// on the last index.
		for (int i = 0; i < idGrams.length; i += 2) {
			FoodsBean fb = MenuMethod.createFoodsBean(idGrams[i]);
			fb.keUnit = idGrams[i + 1];
			list.get(fb.foodCategory).add(fb);
		}
		HashMap<String, String> user = new HashMap<String, String>();
		user.put("UserAge", "30");
		user.put("UserSex", "男");
		user.put("UserLobor", "轻体力");
		user.put("UserEffect", effect);
		HashMap<String, Integer> need = new HashMap<String, Integer>();
		need.put("能量", kcal);
		need.put("碳水化合物", carb);
		need.put("蛋白质", protein);
		need.put("脂肪", fat);
		// Only the four macro needs are in the map; other needs, such as calcium at index 10, are
		// filled in by NutritionScore itself, as diseaseGoalRaisesItsNeed shows.
		NutritionScore ns = new NutritionScore(list, user, need);
		assertTrue(ns.isComplete());
		return ns;
	}

	@Test
	public void scorePartsAndBand() {
		// 大米 100 g + 猪肝 300 g (99 % edible): 729 kcal, carbohydrate 92.75 g, protein 64.7 g, fat 11.2 g
		NutritionScore ns = score("", 700, 80, 30, 20, "10", "100", "1006", "300");
		// Indices follow the bar order: 0 energy (729 of 700, 4 % over), 1 carbohydrate, 2 protein
		// (64.7 of 30, over 2.1 times), 3 fat (11.2 of 20).
		float[] g = ns.getItemGrades();
		assertEquals(100, g[0], 0); // within 10 % of the need
		assertEquals(94.06, g[1], 0.02); // 110 - 15.94 % off
		assertEquals(0, g[2], 0); // more than 2.1 times the need
		assertEquals(65.98, g[3], 0.02); // 44 % short
		assertEquals(100, g[6], 0); // vitamin B2 6.2 mg: between need 1.4 and the upper limit
		assertEquals(59.4, g[8], 0.02); // vitamin C 59.4 mg of 100
		assertEquals(0, g[15], 0); // iron 69 mg: over the upper limit of 50
		assertEquals("蛋白质，维生素A，尼克酸(VPP)，铁", ns.getOverEle());
		assertEquals("碳水化合物，脂肪，硫胺素(VB1)，抗坏血酸(VC)，维生素E，钙，钾，钠，镁", ns.getStringLackEle());
		// 0.25 * 100 + 0.25 * 53.35 + 0.35 * variety 33 + 0.15 * 0.071 * (sum of the 14 micro scores 616.8)
		assertEquals(56, ns.get_total_grade());

		// The four parts above come to 25 + 13.34 + 11.55 + 6.57 = 56.46, giving 56. Setting the
		// score lets FoodGradesActivity, built with no extras, show it in band 1 (33.3 up to 60).
		app().setNs(ns);
		FoodGradesActivity grades = Robolectric.buildActivity(FoodGradesActivity.class).setup().get();
		assertEquals("经过营养师的综合分析，这份菜单得分：56，" + BANDS[1], text(grades, R.id.xfg_scoreinfo));
	}

	@Test
	public void diseaseGoalRaisesItsNeed() {
		// 牛奶 500 g: calcium 520 mg, vitamin C 5 mg; an adult man needs 800 mg and 100 mg
		NutritionScore none = score("", 2400, 330, 75, 67, "1300", "500");
		// Index 10 is calcium. 520 of 800 mg grades 65, and the bone goal raises the need to 1000,
		// so the same 520 grades 52: the grade here is the percentage met.
		assertEquals(800, none.getCurX0()[10], 0);
		assertEquals(65, none.getItemGrades()[10], 0.01);
		NutritionScore bones = score("骨质疏松调理", 2400, 330, 75, 67, "1300", "500");
		assertEquals(1000, bones.getCurX0()[10], 0);
		assertEquals(52, bones.getItemGrades()[10], 0.01);
		NutritionScore anaemia = score("缺铁性贫血调理", 2400, 330, 75, 67, "1300", "500");
		// The anaemia goal raises index 8 (vitamin C) to 130 and leaves calcium at 800.
		assertEquals(130, anaemia.getCurX0()[8], 0);
		assertEquals(800, anaemia.getCurX0()[10], 0);
	}

	private static Map<String, ArrayList<FoodsBean>> foods(String... types) {
		Map<String, ArrayList<FoodsBean>> list = new HashMap<String, ArrayList<FoodsBean>>();
		for (String type : Config.FOODS_TYPE)
			list.put(type, new ArrayList<FoodsBean>());
		for (String type : types)
			list.get(type).add(new FoodsBean("1", type, type, "1", "份", "100", false));
		return list;
	}

	/**
	 * The grade is 0.7 × the food-count part + 0.3 × the group part, cut to a whole number: 4.67 +
	 * 21 = 25.67 gives 25, and 70 + 27 gives 97.
	 */
	@Test
	public void varietyCountsFoodsAndGroups() {
		// one food of 15 wanted, 2 of 5 groups (the fixed one included): 6.67 * 0.7 + 70 * 0.3
		assertEquals(25, new FoodsVarietyGrades(foods("谷薯类")).getGrade());
		// 16 foods, no soy, milk or nuts, oil not counted: 100 * 0.7 + 90 * 0.3
		assertEquals(97, new FoodsVarietyGrades(foods("谷薯类", "谷薯类", "谷薯类", "谷薯类", "谷薯类", "蔬菜类", "蔬菜类",
				"蔬菜类", "蔬菜类", "蔬菜类", "水果类", "肉类", "水产类", "蛋类", "油脂类", "油脂类")).getGrade());
		// all groups
		assertEquals(100, new FoodsVarietyGrades(foods("谷薯类", "谷薯类", "谷薯类", "蔬菜类", "蔬菜类", "蔬菜类", "蔬菜类",
				"水果类", "肉类", "水产类", "蛋类", "大豆类", "奶类", "坚果类", "油脂类")).getGrade());
	}
}
