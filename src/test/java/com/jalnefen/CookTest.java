/*
 * Robolectric tests drive the cook tab of MainActivity and the dish list, result and detail
 * screens by tapping views, answering each alert dialog as it appears, and reading the rows' text
 * back. Most tests build a plan with cookTab, addBreakfast and answer, and some hop to DishesList
 * and back through pickDishes, pausing and resuming the main screen around it. State shared across
 * steps includes the application's foods list, the latest alert dialog and the queue of started
 * activities, so order matters. Each dialog must be answered before the next one opens, and every
 * next() call consumes one intent.
 */
package com.jalnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnefen.activity.DishesDetailActivity;
import com.jalnefen.activity.DishesList;
import com.jalnefen.activity.MainActivity;
import com.jalnefen.activity.WelcomeActivity;
import com.jalnefen.activity.search.DishesResultActivity;
import com.jalnefen.config.Config;
import com.jalnefen.controller.MenuMethod;
import com.jalnefen.res.CR;
import com.obrivo.framework.app.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Cooking plan for the day, dish search and pick, dish cards, dish detail, dish results. */
@RunWith(RobolectricTestRunner.class)
public class CookTest {

	/**
	 * Text of the placeholder row that each meal holds until foods are chosen; several tests check
	 * that a meal falls back to it.
	 */
	private static final String TIP = "点击此处添加食材";
	/** Foods that 25 of the stand-in's dishes use. */
	private static final String DISH_FOODS = "鸡蛋+猪瘦肉+牛肉+鸡肉+豆腐+菠菜+香菇+黄瓜+青椒+南瓜+带鱼+花生+猪排骨";

	private static MyApplication app() {
		// The cast throws ClassCastException unless the test application is a MyApplication; every
		// foods lookup and activity shadow goes through this instance.
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		// Runs the work a click posted to the main looper, such as fragment transactions and
		// dialog dismissals, so the next read sees the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The names the food dialogs offer, in their order: today's foods but the oils. */
	private static List<String> foodNames() {
		// Names follow Config.FOODS_TYPE order, so index i here is position i in a food dialog.
		// Example: types A with two foods, 油脂类 with one, then B with one give [A0, A1, B0].
		List<String> names = new ArrayList<String>();
		for (String type : Config.FOODS_TYPE) {
			// For the oils type the condition is false at once, so its foods are never added.
			for (int i = 0; !type.equals("油脂类") && i < app().getFoodsList().get(type).size(); i++) {
				names.add(app().getFoodsList().get(type).get(i).foodName);
			}
		}
		return names;
	}

	/** Taps the cook tab (which builds a new CookFragment) and returns the tab's view. */
	private static View cookTab(MainActivity main) {
		// The tab button is found by its tag; the click replaces the fragment, and idle() lets
		// that commit before the lookup by tag.
		main.getWindow().getDecorView().findViewWithTag("cookButton").performClick();
		idle();
		// Each call returns the fresh fragment's view, so views held from an earlier cookTab call
		// belong to the old fragment.
		return main.getSupportFragmentManager().findFragmentByTag("cookFragment").getView();
	}

	private static LinearLayout meal(View tab, int id) {
		return (LinearLayout) tab.findViewById(id);
	}

	private static String text(View row, int id) {
		// Also reads the method and time buttons, since Button extends TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Ticks the given items of the dialog on top and presses OK (when it has one). */
	private static void answer(int... items) {
		// Always answers the newest dialog, so the caller must have just opened the one it means.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = d.getListView();
		// clickOnItem toggles a row, so every row is bound first to carry its current tick. In the
		// change dialog positions 0 and 1 start ticked, and answer(1) leaves only 0.
		for (int i = 0; i < lv.getCount(); i++) {
			lv.getAdapter().getView(i, null, lv); // drawing a row shows its tick
		}
		// Items are dialog positions. In a single-choice dialog such as the method or time dialog,
		// one click picks the item.
		for (int i : items) {
			shadowOf(d).clickOnItem(i);
		}
		// A dialog that closed on its item click has no OK left to press, so only one still
		// showing gets the positive button.
		if (d.isShowing()) {
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Lets the row updates made by the dialog's answer settle before the caller reads them.
		idle();
	}

	/** Adds a breakfast row with the given foods (dialog positions) and cooking method (index into the method list). */
	private static View addBreakfast(View tab, int method, int... foods) {
		// Answering the food dialog appends a row at the end of breakfast, which is why the last
		// child is the new row.
		tab.findViewById(R.id.xc_btn_add_breakfast).performClick();
		answer(foods);
		LinearLayout bf = meal(tab, R.id.xc_ll_breakfast);
		View row = bf.getChildAt(bf.getChildCount() - 1);
		// Method positions follow 不限, 煮, 蒸, 炒, 烤, 炸, 焖, 其他, so 3 gives 炒, 4 gives 烤 and 0 gives
		// 不限.
		row.findViewById(R.id.xc_tem_btn_practice).performClick();
		answer(method);
		return row;
	}

	private static Intent next() {
		// Removes the intent it returns, and returns null when no activity was started.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The list's bound row at pos (the footer is the list's last item). */
	private static View listRow(ListView lv, int pos) {
		// Binds a fresh row on each call; position listCount(lv) is the footer.
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static int listCount(ListView lv) {
		// lv.getCount() includes the footer, so the wrapped adapter counts dish rows alone.
		// Example: 20 dishes give getCount 21 and listCount 20.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void cookPlanRowsAddedChangedDeletedAndRestored() {
		// TestApp.recommended() supplies the main screen whose foods list foodNames() reads.
		MainActivity main = TestApp.recommended();
		List<String> names = foodNames();
		View tab = cookTab(main);
		int[] meals = { R.id.xc_ll_breakfast, R.id.xc_ll_lunch, R.id.xc_ll_dinner, R.id.xc_ll_extra_meal };
		// Each of the four meals starts with exactly one placeholder row.
		for (int id : meals) {
			assertEquals(1, meal(tab, id).getChildCount());
			assertEquals(TIP, text(meal(tab, id).getChildAt(0), R.id.xc_tem_tv_ingredient));
		}
		// The tip lists foods not used in any row, beginning with the first offered food.
		assertTrue(text(tab, R.id.xc_tv_tip).startsWith("[未搭配食材]   " + names.get(0)));

		// add: two foods, then the method 炒
		View row = addBreakfast(tab, 3, 0, 1);
		assertEquals(2, meal(tab, R.id.xc_ll_breakfast).getChildCount());
		assertEquals(names.get(0) + "+" + names.get(1), text(row, R.id.xc_tem_tv_ingredient));
		assertEquals("炒", text(row, R.id.xc_tem_btn_practice));
		// Once names.get(0) sits in a row the tip no longer shows it; the surrounding spaces keep
		// a longer name that merely contains it from matching.
		assertFalse(text(tab, R.id.xc_tv_tip).contains(" " + names.get(0) + " "));
		// change: the dialog opens with both ticked; untick the second
		row.findViewById(R.id.xc_tem_tv_ingredient).performClick();
		// The change dialog opens with positions 0 and 1 ticked; clicking 1 unticks it.
		answer(1);
		assertEquals(names.get(0), text(row, R.id.xc_tem_tv_ingredient));
		// a second row, and an extra meal in the afternoon
		addBreakfast(tab, 2, 2);
		tab.findViewById(R.id.xc_btn_add_extra_meal).performClick();
		// Food position 3 goes to the extra meal, and time position 1 gives the 下午加餐 that
		// assertPlan expects.
		answer(3);
		View extra = meal(tab, R.id.xc_ll_extra_meal).getChildAt(1);
		extra.findViewById(R.id.xc_tem_btn_time).performClick();
		answer(1);
		// delete the placeholder rows
		meal(tab, R.id.xc_ll_breakfast).getChildAt(0).findViewById(R.id.xc_tem_btn_delete).performClick();
		meal(tab, R.id.xc_ll_extra_meal).getChildAt(0).findViewById(R.id.xc_tem_btn_delete).performClick();
		String[][] plan = { { names.get(0), "炒" }, { names.get(2), "蒸" } };
		assertPlan(tab, plan, names.get(3));

		// leave the tab and come back
		main.getWindow().getDecorView().findViewWithTag("listButton").performClick();
		assertPlan(cookTab(main), plan, names.get(3));

		// restart: a new process starts from the launcher as a returning user
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
		app().clearDatas();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// peekNextStartedActivity leaves the intent queued, so the next line can still take it.
		TestApp.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity())
				.setup().get();
		// Waits for the foods list to load before the tab is opened.
		TestApp.waitFor(() -> MenuMethod.hasFoods(app().getFoodsList()));
		assertPlan(cookTab(again), plan, names.get(3));
	}

	private static void assertPlan(View tab, String[][] breakfast, String extra) {
		LinearLayout bf = meal(tab, R.id.xc_ll_breakfast);
		// Breakfast must hold exactly the expected rows, in order, each with its foods and method.
		assertEquals(breakfast.length, bf.getChildCount());
		for (int i = 0; i < breakfast.length; i++) {
			assertEquals(breakfast[i][0], text(bf.getChildAt(i), R.id.xc_tem_tv_ingredient));
			assertEquals(breakfast[i][1], text(bf.getChildAt(i), R.id.xc_tem_btn_practice));
		}
		LinearLayout ex = meal(tab, R.id.xc_ll_extra_meal);
		// The extra meal must hold exactly one row, with its food and the afternoon time.
		assertEquals(1, ex.getChildCount());
		assertEquals(extra, text(ex.getChildAt(0), R.id.xc_tem_tv_ingredient));
		assertEquals("下午加餐", text(ex.getChildAt(0), R.id.xc_tem_btn_time));
	}

	/** Taps the list's footer until it says there is no more; returns the rows' names and the page sizes. */
	private static List<String> loadAll(ListView lv, List<Integer> pages) {
		List<String> names = new ArrayList<String>();
		// The first page loads without a click, so its size is recorded before the loop.
		TestApp.waitFor(() -> listCount(lv) > 0);
		pages.add(listCount(lv));
		// The footer view is fetched once, and its label is re-read on every pass.
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		TextView state = (TextView) footer.findViewById(R.id.mylistview_footview_tv);
		// Each pass records how many rows one click added, so a final 0 marks the click that found
		// nothing more, as in [20, 5, 0].
		while (!state.getText().toString().equals("已经没有新数据了。。。")) {
			int before = listCount(lv);
			footer.performClick();
			// Waits until the label leaves its loading text, whether the load succeeded or not.
			TestApp.waitFor(() -> !state.getText().toString().equals("请稍后，正在加载数据"));
			pages.add(listCount(lv) - before);
		}
		for (int i = 0; i < listCount(lv); i++) {
			String name = text(listRow(lv, i), R.id.xnm_tem_tv_foodName);
			// A name seen twice fails the test, so one page loaded twice is caught.
			assertFalse(name, names.contains(name));
			names.add(name);
		}
		return names;
	}

	// dish search and pick, dish cards, dish detail
	@Test
	public void dishSearchPicksCardsDetailAndDelete() {
		MainActivity main = TestApp.recommended();
		List<String> names = foodNames();
		View tab = cookTab(main);
		// Every position is ticked, so the row holds all offered foods.
		int[] all = new int[names.size()];
		for (int i = 0; i < all.length; i++) {
			all[i] = i;
		}
		tab.findViewById(R.id.xc_btn_add_breakfast).performClick();
		answer(all);
		LinearLayout bf = meal(tab, R.id.xc_ll_breakfast);
		// Child 0 is still the placeholder, so child 1 is the row just added.
		bf.getChildAt(1).findViewById(R.id.xc_tem_btn_menu_reference).performClick();
		Intent search = next();
		assertEquals(DishesList.class.getName(), search.getComponent().getClassName());
		// The search gets the row's foods joined by "+", and an empty Practice because no method
		// was chosen.
		assertEquals(String.join("+", names), search.getStringExtra("Ingredient"));
		assertEquals("", search.getStringExtra("Practice"));

		// Main is paused while the list is on top and resumed after back, as the real stack would
		// do.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		DishesList list = Robolectric.buildActivity(DishesList.class, search).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.xnm_mlv_food_list);
		List<Integer> pages = new ArrayList<Integer>();
		List<String> dishes = loadAll(lv, pages);
		// More than one dish must load, and the loop must have ended on a click that added
		// nothing.
		assertTrue(dishes.toString(), dishes.size() > 1 && pages.get(pages.size() - 1) == 0);
		for (int i = 0; i < 2; i++) {
			listRow(lv, i).findViewById(R.id.xnm_cb_check).performClick();
		}
		// Back finishes the list, and the ticked dishes show in the row once main resumes.
		list.findViewById(R.id.btn_backcook).performClick();
		assertTrue(list.isFinishing());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		idle();

		// the row now holds the two dishes as cards
		LinearLayout cards = (LinearLayout) bf.getChildAt(1);
		assertEquals(2, cards.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(dishes.get(i), text(cards.getChildAt(i), R.id.xsl_searchlist_tem_itemname));
			// With no method chosen the card reads 做法:默认, whereas a row set to 不限 reads 做法:不限.
			assertEquals("材料:" + String.join("+", names) + "  做法:默认", text(cards.getChildAt(i), R.id.xsl_searchlist_tem_tag1));
		}

		// a card opens the dish's detail: sections, then numbered steps
		cards.getChildAt(0).performClick();
		Intent detail = next();
		assertEquals(DishesDetailActivity.class.getName(), detail.getComponent().getClassName());
		DishesDetailActivity dd = Robolectric.buildActivity(DishesDetailActivity.class, detail).setup().get();
		LinearLayout tips = (LinearLayout) dd.findViewById(R.id.ll_tip);
		// The detail fills asynchronously, so the test waits for its first view.
		TestApp.waitFor(() -> tips.getChildCount() > 0);
		assertEquals(dishes.get(0), text(dd.getWindow().getDecorView(), R.id.tv_name));
		assertEquals(View.VISIBLE, dd.findViewById(R.id.ll_contentView).getVisibility());
		int steps = 0;
		for (int i = 0; i < tips.getChildCount(); i++) {
			View v = tips.getChildAt(i);
			// Only step views carry template_iv_No; section views are skipped.
			if (v.findViewById(R.id.template_iv_No) != null) {
				ImageView no = (ImageView) v.findViewById(R.id.template_iv_No);
				// Step k must show CR.SERIAL_NUMBER[k], so the images count up from the first
				// step.
				assertEquals(CR.SERIAL_NUMBER[steps], shadowOf(no.getDrawable()).getCreatedFromResId());
				String step = text(v, R.id.template_tv_detail);
				// Step text must be non-empty, start without a digit and end without 。, so the
				// image alone carries the number.
				assertFalse(step, step.isEmpty() || Character.isDigit(step.charAt(0)) || step.endsWith("。"));
				steps++;
			}
		}
		assertTrue(steps > 1);
		// The first child is a section whose tv_info holds text.
		assertTrue(text(tips.getChildAt(0), R.id.tv_info).length() > 0);

		// deleting a card removes it; deleting the last removes the row
		cards.getChildAt(1).findViewById(R.id.xc_tem_btn_delete).performClick();
		// Deleting one card leaves the other card in place.
		assertEquals(1, cards.getChildCount());
		cards.getChildAt(0).findViewById(R.id.xc_tem_btn_delete).performClick();
		// Removing the last card removes the row, leaving only the placeholder.
		assertEquals(1, bf.getChildCount());
		assertEquals(TIP, text(bf.getChildAt(0), R.id.xc_tem_tv_ingredient));
	}

	// dish results by ingredients
	@Test
	public void dishResultsListDishesAndOpenDetail() {
		TestApp.firstRun();
		Intent intent = new Intent(app(), DishesResultActivity.class)
				.putExtra("Ingredient", DISH_FOODS)
				.putExtra("Practice", "");
		DishesResultActivity result = Robolectric.buildActivity(DishesResultActivity.class, intent).setup().get();
		ListView lv = (ListView) result.findViewById(R.id.xnm_mlv_food_list);
		// a page the server fails ends its load, and the footer offers that page again
		TestApp.waitFor(() -> listCount(lv) == 20);
		assertEquals("点击加载新内容", TestApp.failedPage(lv, "dish_items"));
		// After the failed page the progress bar must be hidden, not left spinning.
		assertEquals(View.INVISIBLE, result.findViewById(R.id.progressBar1).getVisibility());
		List<Integer> pages = new ArrayList<Integer>();
		List<String> dishes = loadAll(lv, pages);
		// The failed page was not counted, so loadAll still sees every dish exactly once.
		assertEquals("[20, 5, 0]", pages.toString()); // the stand-in's 25 dishes with these foods, 20 a page
		assertTrue(dishes.toString(), dishes.contains("西红柿炒鸡蛋"));
		int row = dishes.indexOf("西红柿炒鸡蛋");
		// The position passed must match the row, since the detail intent is built from the
		// clicked item.
		lv.performItemClick(listRow(lv, row), row, 0);
		Intent detail = next();
		assertEquals(DishesDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The chosen dish's id travels as the DishesId extra.
		assertEquals("101", detail.getStringExtra("DishesId"));
	}

	// a dish page that failed to load is offered again and loads from where the list stopped
	@Test
	public void dishPageThatFailedLoadsAgain() {
		TestApp.firstRun();
		Intent search = new Intent(app(), DishesList.class).putExtra("Ingredient", DISH_FOODS).putExtra("Practice", "");
		DishesList list = Robolectric.buildActivity(DishesList.class, search).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.xnm_mlv_food_list);
		TestApp.waitFor(() -> listCount(lv) == 20);
		assertEquals("点击加载新内容", TestApp.failedPage(lv, "dish_items"));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.progressBar1).getVisibility());
		// Clicking the footer retries the failed page, and the list grows from 20 to 25.
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
		TestApp.waitFor(() -> listCount(lv) == 25);
	}

	// a dish the server no longer has leaves its page empty; a last condiment without a dosage is listed
	@Test
	public void dishDetailOfAGoneDishAndOfACondimentWithoutDosage() {
		TestApp.firstRun();
		// Id 199 stands for a dish with no data behind it.
		Intent gone = new Intent(app(), DishesDetailActivity.class).putExtra("DishesId", "199");
		DishesDetailActivity empty = Robolectric.buildActivity(DishesDetailActivity.class, gone).setup().get();
		// Waits until the latest dialog has closed, which marks the end of the load.
		TestApp.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// With nothing loaded the content stays invisible instead of showing empty sections.
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.ll_contentView).getVisibility());

		// Adds a condiment with an empty dosage at position 4; the finally block removes it so
		// other tests see the dish unchanged.
		TestApp.serverUpdate("INSERT INTO dish_items (DishID, Kind, Position, Name, Dosage) VALUES (101, 'condiment', 4, '胡椒粉', '')");
		try {
			Intent dish = new Intent(app(), DishesDetailActivity.class).putExtra("DishesId", "101");
			DishesDetailActivity dd = Robolectric.buildActivity(DishesDetailActivity.class, dish).setup().get();
			LinearLayout tips = (LinearLayout) dd.findViewById(R.id.ll_tip);
			TestApp.waitFor(() -> tips.getChildCount() > 0);
			List<String> sections = new ArrayList<String>();
			for (int i = 0; i < tips.getChildCount(); i++) {
				if (tips.getChildAt(i).findViewById(R.id.tv_info) != null) {
					sections.add(text(tips.getChildAt(i), R.id.tv_info));
				}
			}
			// Condiments are listed as name:dosage joined by ；, and one with an empty dosage still
			// appears with its colon.
			assertTrue(sections.toString(), sections.contains("花生油:15毫升；盐:3克；白糖:5克；胡椒粉:"));
		} finally {
			// Runs even when an assertion fails, so the extra row never outlives this test.
			TestApp.serverUpdate("DELETE FROM dish_items WHERE DishID = 101 AND Kind = 'condiment' AND Position = 4");
		}
	}

	/** Ticks the first n dishes the search for row's foods lists, with the main screen paused meanwhile; returns their names. */
	private static List<String> pickDishes(MainActivity main, View row, int n) {
		// The row must already hold foods; otherwise the click only shows a toast and next()
		// returns null.
		row.findViewById(R.id.xc_tem_btn_menu_reference).performClick();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		DishesList list = Robolectric.buildActivity(DishesList.class, next()).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.xnm_mlv_food_list);
		// Only the first page is awaited, so n must not exceed it.
		TestApp.waitFor(() -> listCount(lv) >= n);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			listRow(lv, i).findViewById(R.id.xnm_cb_check).performClick();
			// The name is read from a freshly bound row after the tick.
			names.add(text(listRow(lv, i), R.id.xnm_tem_tv_foodName));
		}
		list.findViewById(R.id.btn_backcook).performClick();
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		idle();
		return names;
	}

	// a saved day is drawn row by row, also where a meal's last row has dishes; a dish row comes back as its
	// cards and the rows beside it stay usable
	@Test
	public void savedDishRowsComeBackAsCardsAndLaterRowsStayUsable() {
		MainActivity main = TestApp.recommended();
		List<String> names = foodNames();
		View tab = cookTab(main);
		// After the placeholder is deleted below, this 不限 row with foods 0 and 1 becomes child 0.
		addBreakfast(tab, 0, 0, 1);
		// Method positions 4 and 5 give the 烤 and 炸 rows checked later.
		addBreakfast(tab, 4, 2);
		addBreakfast(tab, 5, 3);
		LinearLayout bf = meal(tab, R.id.xc_ll_breakfast);
		bf.getChildAt(0).findViewById(R.id.xc_tem_btn_delete).performClick();
		List<String> dishes = pickDishes(main, bf.getChildAt(0), 2);
		// lunch: a food row, then a row of every food with a dish as the meal's last row
		LinearLayout lunch = meal(tab, R.id.xc_ll_lunch);
		tab.findViewById(R.id.xc_btn_add_lunch).performClick();
		// Lunch's first added row holds only food position 4.
		answer(4);
		int[] all = new int[names.size()];
		for (int i = 0; i < all.length; i++) {
			all[i] = i;
		}
		tab.findViewById(R.id.xc_btn_add_lunch).performClick();
		answer(all);
		// With the placeholder gone, child 1 is the all-foods row, the meal's last row, which gets
		// the dish.
		lunch.getChildAt(0).findViewById(R.id.xc_tem_btn_delete).performClick();
		String lunchDish = pickDishes(main, lunch.getChildAt(1), 1).get(0);

		main.getWindow().getDecorView().findViewWithTag("listButton").performClick();
		tab = cookTab(main);
		lunch = meal(tab, R.id.xc_ll_lunch);
		// Lunch comes back as the food row followed by the dish row.
		assertEquals(2, lunch.getChildCount());
		assertEquals(names.get(4), text(lunch.getChildAt(0), R.id.xc_tem_tv_ingredient));
		assertEquals(lunchDish, text(((ViewGroup) lunch.getChildAt(1)).getChildAt(0), R.id.xsl_searchlist_tem_itemname));
		// Deleting the food row in front shifts the dish row to child 0 and keeps its card.
		lunch.getChildAt(0).findViewById(R.id.xc_tem_btn_delete).performClick();
		assertEquals(1, lunch.getChildCount());
		assertEquals(lunchDish, text(((ViewGroup) lunch.getChildAt(0)).getChildAt(0), R.id.xsl_searchlist_tem_itemname));
		bf = meal(tab, R.id.xc_ll_breakfast);
		assertEquals(3, bf.getChildCount());
		LinearLayout cards = (LinearLayout) bf.getChildAt(0);
		for (int i = 0; i < 2; i++) {
			assertEquals(dishes.get(i), text(cards.getChildAt(i), R.id.xsl_searchlist_tem_itemname));
			// This row's method was 不限, so its cards read 做法:不限.
			assertEquals("材料:" + names.get(0) + "+" + names.get(1) + "  做法:不限", text(cards.getChildAt(i), R.id.xsl_searchlist_tem_tag1));
		}
		assertEquals(names.get(2), text(bf.getChildAt(1), R.id.xc_tem_tv_ingredient));
		assertEquals("烤", text(bf.getChildAt(1), R.id.xc_tem_btn_practice));
		assertEquals(names.get(3), text(bf.getChildAt(2), R.id.xc_tem_tv_ingredient));
		assertEquals("炸", text(bf.getChildAt(2), R.id.xc_tem_btn_practice));
		// Deleting the 烤 row moves the 炸 row to child 1, and it must still take edits there.
		bf.getChildAt(1).findViewById(R.id.xc_tem_btn_delete).performClick();
		assertEquals(names.get(3), text(bf.getChildAt(1), R.id.xc_tem_tv_ingredient));
		bf.getChildAt(1).findViewById(R.id.xc_tem_tv_ingredient).performClick();
		answer(4);
		// The added food is appended after the row's existing one.
		assertEquals(names.get(3) + "+" + names.get(4), text(bf.getChildAt(1), R.id.xc_tem_tv_ingredient));
		// The card view kept from before the edits must still open the detail.
		cards.getChildAt(0).performClick();
		assertEquals(DishesDetailActivity.class.getName(), next().getComponent().getClassName());
	}

	// a dish search needs chosen foods and passes the row's method ("不限" and the placeholder mean any)
	@Test
	public void dishSearchNeedsFoodsAndPassesTheMethod() {
		MainActivity main = TestApp.recommended();
		View tab = cookTab(main);
		LinearLayout lunch = meal(tab, R.id.xc_ll_lunch);
		lunch.getChildAt(0).findViewById(R.id.xc_tem_btn_menu_reference).performClick();
		// Tapping search on a placeholder row shows a toast and starts nothing.
		assertEquals("您还没有选择食材", ShadowToast.getTextOfLatestToast());
		assertNull(next());
		tab.findViewById(R.id.xc_btn_add_lunch).performClick();
		answer(0);
		// The new row first shows 做法; it and 不限 both send an empty Practice, while other methods
		// are sent as shown.
		String[] methods = { "做法", "不限", "蒸", "其他" };
		String[] sent = { "", "", "蒸", "其他" };
		for (int i = 0; i < methods.length; i++) {
			if (i > 0) {
				lunch.getChildAt(1).findViewById(R.id.xc_tem_btn_practice).performClick();
				// Dialog positions follow this list of methods.
				answer(java.util.Arrays.asList("不限", "煮", "蒸", "炒", "烤", "炸", "焖", "其他").indexOf(methods[i]));
			}
			assertEquals(methods[i], text(lunch.getChildAt(1), R.id.xc_tem_btn_practice));
			lunch.getChildAt(1).findViewById(R.id.xc_tem_btn_menu_reference).performClick();
			assertEquals(sent[i], next().getStringExtra("Practice"));
		}
	}

	// with every row gone an add offers today's foods but the oils, each unmarked once its extra meal is
	// deleted; a new row's method dialog starts at the first method
	@Test
	public void addAfterAllRowsGoneOffersFreeFoodsAndFirstMethod() {
		MainActivity main = TestApp.recommended();
		List<String> names = foodNames();
		// The oils group must be non-empty, or the exclusion checked below would prove nothing.
		assertFalse(app().getFoodsList().get("油脂类").isEmpty());
		View tab = cookTab(main);
		tab.findViewById(R.id.xc_btn_add_extra_meal).performClick();
		answer(0);
		LinearLayout extra = meal(tab, R.id.xc_ll_extra_meal);
		// Deleting the extra-meal row frees its food, which the tip then lists again first.
		extra.getChildAt(1).findViewById(R.id.xc_tem_btn_delete).performClick();
		assertTrue(text(tab, R.id.xc_tv_tip).startsWith("[未搭配食材]   " + names.get(0)));
		extra.getChildAt(0).findViewById(R.id.xc_tem_btn_delete).performClick();
		for (int id : new int[] { R.id.xc_ll_breakfast, R.id.xc_ll_lunch, R.id.xc_ll_dinner }) {
			meal(tab, id).getChildAt(0).findViewById(R.id.xc_tem_btn_delete).performClick();
		}
		tab.findViewById(R.id.xc_btn_add_breakfast).performClick();
		// The offered items must equal foodNames(), with no marks, once every row is gone.
		ListView offered = ShadowAlertDialog.getLatestAlertDialog().getListView();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < offered.getCount(); i++) {
			items.add(String.valueOf(offered.getItemAtPosition(i)));
		}
		assertEquals(names, items);
		answer(0);
		View row = meal(tab, R.id.xc_ll_breakfast).getChildAt(0);
		row.findViewById(R.id.xc_tem_btn_practice).performClick();
		// A new row's method dialog starts with position 0 checked.
		assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		// No item is clicked, so OK accepts position 0, which is 不限.
		answer();
		assertEquals("不限", text(row, R.id.xc_tem_btn_practice));
	}

	// deleting a dish row's last card leaves the other rows' method, delete and card delete on their own rows
	@Test
	public void lastCardGoneLeavesOtherRowsOnTheirOwn() {
		MainActivity main = TestApp.recommended();
		List<String> names = foodNames();
		View tab = cookTab(main);
		for (int food = 0; food < 4; food++) {
			addBreakfast(tab, 0, food);
		}
		LinearLayout bf = meal(tab, R.id.xc_ll_breakfast);
		bf.getChildAt(0).findViewById(R.id.xc_tem_btn_delete).performClick();
		// Breakfast now holds food rows 1, 2 and 3; rows 1 and 3 each get one dish.
		pickDishes(main, bf.getChildAt(0), 1);
		pickDishes(main, bf.getChildAt(2), 1);
		((ViewGroup) bf.getChildAt(0)).getChildAt(0).findViewById(R.id.xc_tem_btn_delete).performClick();
		((ViewGroup) bf.getChildAt(1)).getChildAt(0).findViewById(R.id.xc_tem_btn_delete).performClick();
		// After both last cards go, row 3 sits at child 1.
		assertEquals(names.get(3), text(bf.getChildAt(1), R.id.xc_tem_tv_ingredient));
		bf.getChildAt(0).findViewById(R.id.xc_tem_btn_practice).performClick();
		// The method set on child 0 must stay on that row.
		answer(3);
		// The delete on child 1 must remove that row and leave row 1 alone.
		bf.getChildAt(1).findViewById(R.id.xc_tem_btn_delete).performClick();
		assertEquals(1, bf.getChildCount());
		assertEquals(names.get(1), text(bf.getChildAt(0), R.id.xc_tem_tv_ingredient));
		assertEquals("炒", text(bf.getChildAt(0), R.id.xc_tem_btn_practice));

		// the saved plan is what the screen showed
		main.getWindow().getDecorView().findViewWithTag("listButton").performClick();
		// The rebuilt tab shows the same single row, so the saved plan matches the screen.
		bf = meal(cookTab(main), R.id.xc_ll_breakfast);
		assertEquals(1, bf.getChildCount());
		assertEquals(names.get(1), text(bf.getChildAt(0), R.id.xc_tem_tv_ingredient));
		assertEquals("炒", text(bf.getChildAt(0), R.id.xc_tem_btn_practice));
	}

	// after an add is cancelled, tapping a row's foods edits that row
	@Test
	public void cancelledAddLeavesEditsToTheRow() {
		MainActivity main = TestApp.recommended();
		List<String> names = foodNames();
		View tab = cookTab(main);
		tab.findViewById(R.id.xc_btn_add_dinner).performClick();
		answer(0);
		tab.findViewById(R.id.xc_btn_add_dinner).performClick();
		// Cancelling the second add must leave no pending add behind.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		LinearLayout dinner = meal(tab, R.id.xc_ll_dinner);
		// Child 1 is the row from the first add; tapping its foods must edit that row.
		dinner.getChildAt(1).findViewById(R.id.xc_tem_tv_ingredient).performClick();
		answer(1);
		// No row was added, to dinner or to lunch, by the edit.
		assertEquals(2, dinner.getChildCount());
		assertEquals(1, meal(tab, R.id.xc_ll_lunch).getChildCount());
		assertEquals(names.get(0) + "+" + names.get(1), text(dinner.getChildAt(1), R.id.xc_tem_tv_ingredient));
	}
}
