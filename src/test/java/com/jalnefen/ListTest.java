/*
 * Drives today's food list on MainActivity through the Robolectric main looper: recommending,
 * completing, clearing, deleting, adjusting grams, the row buttons that open other screens, the
 * shopping tab and the sync on pause. Helpers reach the list tab's fragment by tag, unwrap the
 * header adapter and map a flat row position to its food through MenuMethod.getGroupChildPos over
 * Config.FOODS_TYPE. Row order is therefore category order, then order within each category. The
 * application object holds the food map that the tests read and change directly, and the user db
 * is queried raw to check what was saved.
 */
package com.jalnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnefen.activity.ChooseFoodTipActivity;
import com.jalnefen.activity.FoodDetailActivity;
import com.jalnefen.activity.MainActivity;
import com.jalnefen.activity.UserDB;
import com.jalnefen.activity.WelcomeActivity;
import com.jalnefen.activity.search.CollectActivity;
import com.jalnefen.activity.search.NutritionMaterialActivity;
import com.jalnefen.activity.search.ScreeningIngredientsActivity;
import com.jalnefen.activity.search.SearchActivity;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.CountWeight;
import com.jalnefen.controller.MenuMethod;
import com.jalnefen.controller.SupplyMenu;
import com.obrivo.framework.app.MyApplication;
import com.obrivo.framework.widget.JDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Today's food list, shopping list and sync. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View listTab(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("menuListFragment").getView();
	}

	private static ListView menuList(MainActivity main) {
		return (ListView) listTab(main).findViewById(R.id.listView1);
	}

	/**
	 * The list carries a header, so its adapter is a HeaderViewListAdapter; the wrapped adapter
	 * counts from 0 at the first food, one less than the ListView.
	 */
	private static ListAdapter inner(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static FoodsBean food(int pos) {
		// gc holds the category index and the index inside that category; the category index picks
		// the map key from Config.FOODS_TYPE.
		int[] gc = MenuMethod.getGroupChildPos(app().getFoodsList(), pos);
		return app().getFoodsList().get(Config.FOODS_TYPE[gc[0]]).get(gc[1]);
	}

	private static int count() {
		return MenuMethod.countOfFoods(app().getFoodsList());
	}

	/** The screen (of class cls) that from starts, once it is up. */
	private static <T extends Activity> T start(Activity from, Class<T> cls) {
		// Waiting until an intent is queued lets background work that starts the screen finish
		// first; peek leaves it queued, and get then removes it so the next call sees the
		// following start.
		TestApp.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// Robolectric does not deliver the intent, so the screen is built from it by hand and
		// receives the extras exactly as sent.
		T screen = Robolectric.buildActivity(cls, started).setup().get();
		assertFalse(screen.isFinishing());
		return screen;
	}

	/** Expands row pos of today's list and returns the bound row with its four buttons. */
	private static View openRow(MainActivity main, int pos) {
		ListView lv = menuList(main);
		lv.performItemClick(null, pos + 1, 0); // +1: the list header
		// getView binds the row afresh after the expanding click, which is what exposes its four
		// buttons.
		return inner(lv).getView(pos, null, lv);
	}

	/** Rows of the user db as "first column|second column". */
	private static List<String> rows(String sql) {
		List<String> out = new ArrayList<String>();
		// Only columns 0 and 1 are read and joined with '|', so each query must select exactly the
		// pair it compares; the cursor is closed after the last row.
		Cursor c = UserDB.getInstance().rawQuery(sql);
		while (c.moveToNext()) {
			out.add(c.getString(0) + "|" + c.getString(1));
		}
		c.close();
		return out;
	}

	// with the list back on the next start
	@Test
	public void recommendFillsWeighsScoresSavesAndRestores() {
		MainActivity main = TestApp.recommended();
		// Every food must sit under the key equal to its own category and carry a positive gram
		// amount; parseInt also fails the test on a non-number.
		for (String type : Config.FOODS_TYPE) {
			for (FoodsBean fb : app().getFoodsList().get(type)) {
				assertEquals(type, fb.foodCategory);
				assertTrue(fb.foodName + " " + fb.keUnit, Integer.parseInt(fb.keUnit) > 0);
			}
		}
		// Compared as sets, so the ids the server sent and the ids the list is built from must
		// match whatever their order or repeats.
		assertEquals(new HashSet<String>(app().getRecommFoodsID()), new HashSet<String>(MenuMethod.getRecommRc1(app())));
		assertEquals(count(), inner(menuList(main)).getCount());
		assertNotNull(app().getNs());
		String score = MainActivity.getNutriButton().getText().toString();
		// The score button must show the same total the app's NutritionScore holds, and a positive
		// one.
		assertEquals(String.valueOf(app().getNs().get_total_grade()), score);
		assertTrue(score, Integer.parseInt(score) > 0);

		String today = app().getDate();
		String recomm = String.join(",", app().getRecommFoodsID());
		// The recommendation is kept as one row: today's date and the ids comma-joined in the
		// order getRecommFoodsID holds them.
		assertTrue(rows("SELECT RecommDate, RecommFoods FROM foodrecomm").contains(today + "|" + recomm));
		List<String> ids = MenuMethod.getRecommRc1(app());
		// The confirmed foods are saved in the background after onPause, so the test waits for one
		// row per listed id before checking each id.
		main.onPause();
		TestApp.waitFor(() -> rows("SELECT RecommDate, FoodID FROM userconfirmfoods").size() == ids.size());
		for (String id : ids) {
			assertTrue(id, rows("SELECT RecommDate, FoodID FROM userconfirmfoods").contains(today + "|" + id));
		}

		// next start from the launcher: list, ids and score come back
		app().clearDatas();
		MainActivity again = start(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MainActivity.class);
		idle();
		assertEquals(ids, MenuMethod.getRecommRc1(app()));
		assertEquals(recomm, String.join(",", app().getRecommFoodsID()));
		assertTrue(Integer.parseInt(MainActivity.getNutriButton().getText().toString()) > 0);
		assertEquals(ids.size(), inner(menuList(again)).getCount());
	}

	// a recommend the server turns down (it holds no such account) says so and closes its loading dialog
	@Test
	public void recommendTurnedDownClosesItsLoadingDialog() {
		MainActivity main = TestApp.firstRun();
		// Removing the user's profile row on the server makes the recommend request fail for this
		// account.
		TestApp.serverUpdate("DELETE FROM profiles WHERE UserID = ?", app().getUserInfo().get("UserID"));
		TestApp.recommend(main);
		TestApp.waitFor(() -> "推荐出错了哦，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		// Checks that the failure path also dismisses its loading JDialog, not only that it shows
		// the error toast.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof JDialog && d.isShowing());
		}
		assertEquals(0, count());
	}

	// complete
	@Test
	public void completeAddsFoods() {
		MainActivity main = TestApp.recommended();
		// Emptying one category leaves the list short, so the complete button must add exactly one
		// meat, taken from the recommended or the remaining ids.
		app().getFoodsList().get("肉类").clear();
		int before = count();
		listTab(main).findViewById(R.id.xfd_btn_btn5).performClick();
		idle();
		assertTrue(count() > before);
		assertEquals(1, app().getFoodsList().get("肉类").size());
		assertEquals(count(), inner(menuList(main)).getCount());
		String meat = app().getFoodsList().get("肉类").get(0).foodId;
		assertTrue(app().getRecommFoodsID().contains(meat) || app().getRemainFoodsID().contains(meat));
	}

	// clear
	@Test
	public void clearEmptiesListAndScore() {
		MainActivity main = TestApp.recommended();
		listTab(main).findViewById(R.id.button1).performClick();
		idle();
		assertEquals(0, count());
		// A cleared list leaves no score object; the button then reads 0 and alpha30Image is
		// shown.
		assertNull(app().getNs());
		assertEquals("0", MainActivity.getNutriButton().getText().toString());
		assertEquals(View.VISIBLE, MainActivity.alpha30Image.getVisibility());
	}

	// delete
	@Test
	public void deleteRemovesOneFood() {
		MainActivity main = TestApp.recommended();
		int before = count();
		FoodsBean second = food(1);
		// Deleting row 0 shifts the rest up, so the very bean that was at position 1 must now be
		// at position 0.
		openRow(main, 0).findViewById(R.id.Button03).performClick();
		idle();
		assertEquals(before - 1, count());
		assertTrue(second == food(0));
	}

	// adjust, by the buttons and by typed grams
	@Test
	public void adjustChangesGrams() {
		MainActivity main = TestApp.recommended();
		FoodsBean fb = food(0);
		int grams = Integer.parseInt(fb.keUnit);
		openRow(main, 0).findViewById(R.id.xnm_btn_tip).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText et = (EditText) dialog.findViewById(R.id.xil_alert_et_unit);
		// The dialog opens on the current grams; add and sub step by 100 and sub stops at 0, so 80
		// g goes to 180, then 80, then 0.
		assertEquals(String.valueOf(grams), et.getText().toString());
		dialog.findViewById(R.id.xil_alert_btn_add).performClick();
		assertEquals(String.valueOf(grams + 100), et.getText().toString());
		dialog.findViewById(R.id.xil_alert_btn_sub).performClick();
		dialog.findViewById(R.id.xil_alert_btn_sub).performClick();
		assertEquals(String.valueOf(Math.max(grams - 100, 0)), et.getText().toString());
		// The leading zero checks that confirming parses the text as a number: 250 is stored, not
		// 0250.
		et.setText("0250");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("250", fb.keUnit);
		// The row is bound again to read the weight text the changed bean now gives.
		View row = inner(menuList(main)).getView(0, null, menuList(main));
		assertTrue(((TextView) row.findViewById(R.id.xcft_taste)).getText().toString().contains("约250克"));

		// a cleared field: the buttons leave it empty, 确定 keeps the grams
		openRow(main, 0).findViewById(R.id.xnm_btn_tip).performClick();
		idle();
		// With the field empty the buttons have no number to step from, and confirming leaves
		// keUnit at its last value.
		et.setText("");
		dialog.findViewById(R.id.xil_alert_btn_add).performClick();
		dialog.findViewById(R.id.xil_alert_btn_sub).performClick();
		assertEquals("", et.getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("250", fb.keUnit);
	}

	// switch opens the category browser on the food's kind
	@Test
	public void switchOpensCategoryOfThatKind() {
		MainActivity main = TestApp.recommended();
		String kind = food(0).foodCategory;
		openRow(main, 0).findViewById(R.id.Button02).performClick();
		Activity browser = start(main, NutritionMaterialActivity.class);
		assertEquals(kind, browser.getIntent().getStringExtra("type"));
		// In the category browser, the button for the kind being shown is the disabled one.
		assertFalse(button(browser.getWindow().getDecorView(), kind).isEnabled()); // the kind shown
	}

	/** The button under view that reads text. */
	private static Button button(View view, String text) {
		// Depth-first in child order: the first Button whose text matches wins, and null comes
		// back when none does.
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = button(((ViewGroup) view).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	// detail
	@Test
	public void detailOpensFoodDetail() {
		MainActivity main = TestApp.recommended();
		String name = food(0).foodName;
		openRow(main, 0).findViewById(R.id.xil_btn_ntr).performClick();
		Activity detail = start(main, FoodDetailActivity.class);
		assertEquals(food(0).foodId, detail.getIntent().getStringExtra("FoodID"));
		TestApp.waitFor(() -> name.equals(((TextView) detail.findViewById(R.id.tv_name)).getText().toString()));
	}

	// the add dialog's four routes
	@Test
	public void addDialogOpensFourRoutes() {
		MainActivity main = TestApp.recommended();
		Class<?>[] screens = { NutritionMaterialActivity.class, CollectActivity.class,
				ScreeningIngredientsActivity.class, SearchActivity.class };
		for (int i = 0; i < screens.length; i++) {
			listTab(main).findViewById(R.id.Button04).performClick();
			// Item i of the add dialog must start screens[i], so the array follows the dialog's
			// item order.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			start(main, screens[i].asSubclass(Activity.class));
		}
	}

	private static View purchaseRow(MainActivity main, int pos) {
		// button3 switches to the purchase fragment; idling lets its view and list exist before
		// the lookup.
		main.findViewById(R.id.button3).performClick();
		idle();
		ListView lv = (ListView) main.getSupportFragmentManager().findFragmentByTag("purchaseFragment")
				.getView().findViewById(R.id.listView1);
		return inner(lv).getView(pos, null, lv);
	}

	// shopping list, bought tick
	@Test
	public void shoppingListTicksBought() {
		MainActivity main = TestApp.recommended();
		View row = purchaseRow(main, 0);
		assertEquals(food(0).foodName, ((TextView) row.findViewById(R.id.xcft_info)).getText().toString());
		assertEquals(food(0).keUnit + "克", ((TextView) row.findViewById(R.id.tv_categoryState)).getText().toString());
		// Each checkbox click toggles the bean's buy flag directly, with no save step in between.
		row.findViewById(R.id.checkBox1).performClick();
		assertTrue(food(0).buy);
		row.findViewById(R.id.checkBox1).performClick();
		assertFalse(food(0).buy);
	}

	// how to choose, with tips and without
	@Test
	public void howToChooseShowsTips() {
		MainActivity main = TestApp.recommended();
		purchaseRow(main, 0).findViewById(R.id.template_xil_item_btn5).performClick();
		Activity tip = start(main, ChooseFoodTipActivity.class);
		TextView look = (TextView) tip.findViewById(R.id.xcft_look);
		// The wait also ends on a toast, so a failed load does not hang the test; the next
		// assertion still requires the tips.
		TestApp.waitFor(() -> look.getText().length() > 0 || ShadowToast.getLatestToast() != null);
		assertEquals(food(0).foodName, ((TextView) tip.findViewById(R.id.xcft_info)).getText().toString());
		assertTrue(look.getText().length() > 0);

		// a food the server has no tips for (none for its kind either): the page says so
		FoodsBean fb = food(0);
		// Prefixing '-' hides the kind's tips from any exact match on FoodType; the finally block
		// strips the first character again so later tests see the table unchanged even when an
		// assertion fails.
		TestApp.serverUpdate("UPDATE buying_tips SET FoodType = '-' || FoodType WHERE FoodType = ?", fb.foodCategory);
		try {
			purchaseRow(main, 0).findViewById(R.id.template_xil_item_btn5).performClick();
			Activity none = start(main, ChooseFoodTipActivity.class);
			TestApp.waitFor(() -> ("非常抱歉，暂时没有关于" + fb.foodName + "挑选信息").equals(ShadowToast.getTextOfLatestToast()));
			// The progress bar is hidden once the empty answer has been handled.
			assertEquals(View.GONE, none.findViewById(R.id.progressBar1).getVisibility());
			assertEquals(fb.foodName, ((TextView) none.findViewById(R.id.xcft_info)).getText().toString());
		} finally {
			TestApp.serverUpdate("UPDATE buying_tips SET FoodType = substr(FoodType, 2) WHERE FoodType = ?", "-" + fb.foodCategory);
		}
	}

	// pausing the main screen sends the list to syncMenu (the stand-in answers syncFlag "true"
	// once it stored it) and saves it with the bought flags
	@Test
	public void pauseSyncsList() {
		MainActivity main = TestApp.recommended();
		food(0).buy = true;
		String id = food(0).foodId;
		main.onPause();
		// The upload and the save are checked only by their effects: the SaveAndUpload log line,
		// then Purchase 1 for the food marked bought.
		TestApp.waitFor(() -> ShadowLog.getLogsForTag("SaveAndUpload").stream()
				.anyMatch(l -> l.msg.equals("Uploading menulist data to server Completely!")));
		TestApp.waitFor(() -> rows("SELECT FoodID, Purchase FROM userconfirmfoods").contains(id + "|1"));
	}

	// CountWeight
	@Test
	public void countWeightRules() {
		TestApp.firstRun();
		Map<String, ArrayList<FoodsBean>> list = app().getFoodsList();
		MenuMethod.clearFoods(list);
		FoodsBean rice = MenuMethod.createFoodsBean("10");
		// amount gets a marker value so the test can see whether CountWeight overwrites it.
		rice.amount = "old";
		list.get("谷薯类").add(rice);
		HashMap<String, Integer> need = new HashMap<String, Integer>();
		need.put("谷薯类", 347 * 3);
		assertTrue(new CountWeight(list, need).isComplete());
		int grams = MenuMethod.fcCountQuantity("谷薯类", 347 * 3, 1, Float.valueOf(rice.kcal), Float.valueOf(rice.avl));
		// Above 10 g the grams round to the nearest 5 (347 gives 345, 348 gives 350); amount is
		// then grams divided by count, rounded.
		int want = grams > 10 ? (int) (Math.round(grams / 5.0) * 5) : grams;
		assertEquals(String.valueOf(want), rice.keUnit);
		assertEquals(String.valueOf(Math.round(want / Float.valueOf(rice.count))), rice.amount); // bowls of rice
		need.put("谷薯类", 0); // 0 g: less than one unit keeps the old amount
		String amount = rice.amount;
		assertTrue(new CountWeight(list, need).isComplete());
		assertEquals("0", rice.keUnit);
		assertEquals(amount, rice.amount);
		need.remove("谷薯类"); // no need for the kind: incomplete
		assertFalse(new CountWeight(list, need).isComplete());
	}

	// SupplyMenu
	@Test
	public void supplyMenuRules() {
		TestApp.recommended();
		Map<String, ArrayList<FoodsBean>> list = app().getFoodsList();
		int recomm = app().getRecommFoodsID().size();
		list.get("谷薯类").clear();
		list.get("油脂类").clear();
		// SupplyMenu refills both emptied kinds: rice (id 10) first, up to getAssign's count of
		// grains, and one oil carrying the whole oil need as its grams.
		assertTrue(new SupplyMenu(app()).isComplete());
		assertEquals("10", list.get("谷薯类").get(0).foodId); // rice first
		assertEquals(MenuMethod.getAssign("谷薯类"), list.get("谷薯类").size());
		assertEquals(String.valueOf(app().getUserNeed().get("油脂类")), list.get("油脂类").get(0).keUnit);
		assertEquals(recomm, app().getRecommFoodsID().size()); // the server's ids stay as they were
		MenuMethod.clearFoods(list);
		assertTrue(new SupplyMenu(app()).isComplete()); // an empty list stays empty
		assertEquals(0, count());
	}

	/** Every food's grams times factor (from the grams in base), then the score's energy grade. */
	private static float energyGrade(List<FoodsBean> foods, List<Integer> base, float factor) {
		for (int i = 0; i < foods.size(); i++) {
			// Grams are rescaled from the saved base on every call, so successive calls do not
			// compound.
			foods.get(i).keUnit = String.valueOf(Math.round(base.get(i) * factor));
		}
		assertTrue(MenuMethod.countGrades(app()));
		// Item grade 0 is the energy grade.
		return app().getNs().getItemGrades()[0];
	}

	// the energy grade's bands (100 within 10 % of the need, 110 less the % off, 0 from 2.1
	// times the need), and the main screen shows "0" when no complete score can be made
	@Test
	public void scoreBands() {
		MainActivity main = TestApp.recommended();
		List<FoodsBean> foods = new ArrayList<FoodsBean>();
		List<Integer> base = new ArrayList<Integer>();
		for (String type : Config.FOODS_TYPE) {
			for (FoodsBean fb : app().getFoodsList().get(type)) {
				foods.add(fb);
				base.add(Integer.valueOf(fb.keUnit));
			}
		}
		// Need divided by the menu's energy: scaling every food by it makes the menu's energy
		// equal the need. So 1.08 and 0.92 stay inside the 10 % band, 0.5 is 50 % off (110 - 50 =
		// 60, with rounding slack), and 2.5 lies beyond 2.1 times.
		float toNeed = app().getNs().getCurX0()[0] / app().getNs().getCurStdX()[0];
		assertEquals(100, energyGrade(foods, base, toNeed * 1.08f), 0.01);
		assertEquals(100, energyGrade(foods, base, toNeed * 0.92f), 0.01);
		assertEquals(60, energyGrade(foods, base, toNeed * 0.5f), 1.5);
		assertEquals(0, energyGrade(foods, base, toNeed * 2.5f), 0.01);

		// An empty need map leaves nothing to score against, so the score object is dropped and
		// the button reads 0.
		app().setUserNeed(new HashMap<String, Integer>());
		MenuMethod.notifyMenuChanged(main);
		idle();
		assertNull(app().getNs());
		assertEquals("0", MainActivity.getNutriButton().getText().toString());
	}
}
