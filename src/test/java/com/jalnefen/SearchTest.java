/*
 * Drives the food-finding screens under Robolectric, each test starting from a fresh first run and
 * usually reaching its screen through the main screen's add dialog. Expected values come from
 * reading the food db directly (foods, ofKind), so assertions follow the data rather than fixed
 * names. Lists fill asynchronously, so helpers poll with TestApp.waitFor or idle the main looper
 * before reading adapters. Rows are built from the unwrapped adapter so MyListView's footer never
 * shifts positions. Results are then checked in the favourites storage (stored) and in today's
 * list (inList).
 */
package com.jalnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnefen.activity.CSCDB;
import com.jalnefen.activity.FoodDetailActivity;
import com.jalnefen.activity.MainActivity;
import com.jalnefen.activity.UserDB;
import com.jalnefen.activity.search.CollectActivity;
import com.jalnefen.activity.search.ExtraMealActivity;
import com.jalnefen.activity.search.NutritionMaterialActivity;
import com.jalnefen.activity.search.ScreeningIngredientsActivity;
import com.jalnefen.activity.search.ScreeningResultActivity;
import com.jalnefen.activity.search.SearchActivity;
import com.jalnefen.activity.search.SearchMainActivity;
import com.jalnefen.activity.search.SearchResultActivity;
import com.jalnefen.controller.MenuMethod;
import com.obrivo.framework.app.MyApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding foods: favourites, search, category browser, effect filter, detail, extra meal. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Taps "add foods" on the main screen and picks one of the add dialog's four routes. */
	private static Intent addDialog(MainActivity main, int item) {
		// The latest alert dialog is taken to be the add dialog, so nothing else may show a dialog
		// between this click and the next line.
		main.findViewById(R.id.Button04).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Item 0 is the category browser, 1 favourites, 2 the effect filter and 3 search, as the
		// tests below use them.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Presses a dialog's OK ("确定"); AlertDialog runs the click through the main looper. */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Without idling, the posted click handler would not have run by the time the caller reads
		// the dialog's result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Checking the target first makes a wrong route fail here with both class names, rather
		// than as an odd failure inside the built activity.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so a second call gives the next
		// one or null; searchWithoutNetworkSaysSo relies on that null.
		return shadowOf(a).getNextStartedActivity();
	}

	private static ListAdapter rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Unwrapping leaves only data rows: with one footer and 10 foods,
		// lv.getAdapter().getCount() is 11 while rows(lv).getCount() is 10.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView lv, int pos) {
		// A null convertView makes the adapter build a fresh view on every call, so anything read
		// from it reflects the adapter's data, not an earlier view's state.
		return rows(lv).getView(pos, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** All foods of cscpb.db: id → {id, name, kind, FoodPhy, FoodNutriAttr}. */
	private static Map<String, String[]> foods() {
		// LinkedHashMap keeps the query's FoodID order, so ofKind(...).get(0) is the kind's
		// lowest-id food.
		Map<String, String[]> out = new LinkedHashMap<String, String[]>();
		// The inner join leaves out foods without a foodsattr row; each array is {FoodID, name,
		// kind, FoodPhy, FoodNutriAttr} at indexes 0 to 4.
		for (String[] f : query(CSCDB.getInstance().rawQuery("select A.FoodID, A.FoodNameForUser, A.FoodType, B.FoodPhy,"
				+ " B.FoodNutriAttr from foodsmain A, foodsattr B where A.FoodID = B.FoodID order by A.FoodID")))
			out.put(f[0], f);
		return out;
	}

	private static List<String[]> ofKind(String kind) {
		// Re-reads the whole table on every call and keeps the foods whose kind (index 2) matches
		// exactly.
		return foods().values().stream().filter(f -> f[2].equals(kind)).collect(Collectors.toList());
	}

	/** Waits for the list to hold more than n rows and returns its row count. */
	private static int waitRows(ListView lv, int n) {
		// n is an exclusive bound: waitRows(lv, 9) returns once at least 10 rows are present, and
		// then returns the real count.
		TestApp.waitFor(() -> rows(lv).getCount() > n);
		return rows(lv).getCount();
	}

	/** Clicks MyListView's footer ("点击加载新内容"). */
	private static void footer(ListView lv) {
		// Uses the wrapped adapter's last position, which is the footer; rows() would hide it.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	/** First run, then the first food of the category route's list tapped: the detail screen's intent. */
	private static Intent firstFoodDetail() {
		NutritionMaterialActivity browse = start(NutritionMaterialActivity.class, addDialog(TestApp.firstRun(), 0));
		ListView lv = (ListView) browse.findViewById(R.id.xnm_mlv_food_list);
		// Waits for the first row, since the category list loads after setup.
		waitRows(lv, 0);
		lv.performItemClick(row(lv, 0), 0, 0);
		return next(browse);
	}

	private static boolean inList(String id) {
		// True while the food id is in the list MenuMethod.getRecommRc1 returns for the
		// application.
		return MenuMethod.getRecommRc1(app()).contains(id);
	}

	private static List<String[]> query(Cursor c) {
		List<String[]> out = new ArrayList<String[]>();
		// Every column is read as a string, so numeric ids compare with equals against the String
		// extras used elsewhere.
		while (c.moveToNext()) {
			String[] r = new String[c.getColumnCount()];
			for (int i = 0; i < r.length; i++)
				r[i] = c.getString(i);
			out.add(r);
		}
		// The cursor is closed here, so callers pass a fresh cursor and never touch it again.
		c.close();
		return out;
	}

	/** The keywords KeywordsFlow shows once laid out. */
	private static List<TextView> keywords(Activity a) {
		// The wait is needed because KeywordsFlow adds its labels only after layout; the flow is
		// looked up again after the wait and its non-TextView children are skipped.
		TestApp.waitFor(() -> ((ViewGroup) a.findViewById(R.id.keywordsFlow)).getChildCount() > 0);
		ViewGroup flow = (ViewGroup) a.findViewById(R.id.keywordsFlow);
		List<TextView> out = new ArrayList<TextView>();
		for (int i = 0; i < flow.getChildCount(); i++)
			if (flow.getChildAt(i) instanceof TextView)
				out.add((TextView) flow.getChildAt(i));
		return out;
	}

	@Test
	public void favouritesShowSavedFoodsInThreeTabsAndBoxAddsToList() {
		MainActivity main = TestApp.firstRun();
		// Needs at least three foods of this kind; food i goes into kinds[i], so each tab should
		// hold exactly one food.
		List<String[]> foods = ofKind("坚果类");
		String[] kinds = { "收藏", "喜爱", "忌食" };
		for (int i = 0; i < 3; i++)
			assertTrue(MenuMethod.addFoodsToCollect(kinds[i], foods.get(i)[0], foods.get(i)[1], "", foods.get(i)[2]));
		CollectActivity collect = start(CollectActivity.class, addDialog(main, 1));
		ListView lv = (ListView) collect.findViewById(R.id.listView1);
		int[] tabs = { R.id.xus_btn_btn1, R.id.xus_btn_btn2, R.id.xus_btn_btn3 };
		for (int i = 0; i < 3; i++) {
			collect.findViewById(tabs[i]).performClick();
			// A disabled tab marks it as the current one.
			assertFalse(collect.findViewById(tabs[i]).isEnabled());
			assertEquals(1, rows(lv).getCount());
			assertEquals(foods.get(i)[1], text(row(lv, 0), R.id.xnm_tem_tv_foodName));
		}
		// The loop ends on the third tab, so row 0 is foods.get(2) here.
		assertFalse(inList(foods.get(2)[0]));
		row(lv, 0).findViewById(R.id.xnm_cb_check).performClick();
		assertTrue(inList(foods.get(2)[0]));
		// The row is rebuilt after the click and still shows ticked, so the box follows list
		// membership rather than the earlier view.
		assertTrue(((CheckBox) row(lv, 0).findViewById(R.id.xnm_cb_check)).isChecked());
	}

	@Test
	public void searchOffersLabelsListsMatchesWithPagingAndAddsToList() {
		MainActivity main = TestApp.firstRun();
		// Route 3 of the add dialog is the search screen.
		SearchActivity search = start(SearchActivity.class, addDialog(main, 3));
		List<TextView> labels = keywords(search);
		assertEquals(8, labels.size());
		// an empty search says so
		((EditText) search.findViewById(R.id.xs_ed_editsearch)).setText("  ");
		search.findViewById(R.id.xs_ib_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		// a label lists the foods it names
		String label = labels.get(0).getText().toString();
		labels.get(0).performClick();
		SearchResultActivity result = start(SearchResultActivity.class, next(search));
		ListView lv = (ListView) result.findViewById(R.id.xsl_lv_tem_searchlistview);
		waitRows(lv, 0);
		// The first result's name has to contain the label that was tapped.
		assertTrue(text(row(lv, 0), R.id.xsl_searchlist_tem_itemname).contains(label));
		// a typed word pages through its matches, 10 at a time
		((EditText) result.findViewById(R.id.xs_ed_editsearch)).setText("高蛋白");
		result.findViewById(R.id.xs_ib_search).performClick();
		// The first page is exactly 10 rows.
		assertEquals(10, waitRows(lv, 9));
		footer(lv);
		int more = waitRows(lv, 10);
		// Page two adds up to 10 more: with 14 matching foods the list ends at 14, with 25 it
		// stops at 20.
		assertEquals(Math.min(20, foods().values().stream().filter(f -> f[4].contains("高蛋白")).count()), more);
		for (int i = 0; i < more; i++)
			assertTrue(text(row(lv, i), R.id.xsl_searchlist_tem_tag1).contains("高蛋白"));
		// a box adds the food to today's list
		View first = row(lv, 0);
		// The name view's tag holds the food id, which is what the box adds.
		String id = (String) first.findViewById(R.id.xsl_searchlist_tem_itemname).getTag();
		first.findViewById(R.id.xsl_cb_check).performClick();
		assertTrue(inList(id));
	}

	// a search after the network is lost says so, and once it is back opens the results
	@Test
	public void searchWithoutNetworkSaysSo() {
		MainActivity main = TestApp.firstRun();
		SearchActivity search = start(SearchActivity.class, addDialog(main, 3));
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Activity.CONNECTIVITY_SERVICE);
		// The current network is kept so the loop's last pass can restore it.
		NetworkInfo wifi = manager.getActiveNetworkInfo();
		((EditText) search.findViewById(R.id.xs_ed_editsearch)).setText("高蛋白");
		// Connected, lost, connected again: each state is announced by broadcast, and idling
		// delivers it before the search is pressed.
		for (NetworkInfo state : new NetworkInfo[] { wifi, null, wifi }) {
			shadowOf(manager).setActiveNetworkInfo(state);
			app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			search.findViewById(R.id.xs_ib_search).performClick();
			if (state == null) {
				assertEquals("网络无连接", ShadowToast.getTextOfLatestToast());
				// Offline, the search starts nothing at all, not just a warning.
				assertNull(next(search));
			} else {
				// Online, the typed word travels as the KeyWord extra.
				assertEquals("高蛋白", next(search).getStringExtra("KeyWord"));
			}
		}
	}

	// the older keyword screen, started by an Intent
	@Test
	public void searchMainOffersEightLabelsThatOpenResults() {
		TestApp.firstRun();
		// Built without an intent, unlike the screens reached through the add dialog.
		SearchMainActivity search = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
		List<TextView> labels = keywords(search);
		assertEquals(8, labels.size());
		labels.get(7).performClick();
		// The last of the eight labels opens results for its own text.
		assertEquals(labels.get(7).getText().toString(), next(search).getStringExtra("KeyWord"));
	}

	@Test
	public void categoryBrowserPagesEachKindAndOpensDetail() {
		MainActivity main = TestApp.firstRun();
		NutritionMaterialActivity browse = start(NutritionMaterialActivity.class, addDialog(main, 0));
		ListView lv = (ListView) browse.findViewById(R.id.xnm_mlv_food_list);
		// The browser opens on 蔬菜类, as the page-two count on the next lines shows.
		assertEquals(10, waitRows(lv, 9));
		footer(lv);
		assertEquals(Math.min(20, ofKind("蔬菜类").size()), waitRows(lv, 10));
		browse.findViewById(R.id.xnm_btn_btn9).performClick(); // 坚果类
		// Requiring at most 10 rows waits for the vegetable rows to be replaced, not just for any
		// rows to be present.
		TestApp.waitFor(() -> rows(lv).getCount() > 0 && rows(lv).getCount() <= 10);
		// This only holds if every 坚果类 food fits on one page.
		assertEquals(ofKind("坚果类").size(), rows(lv).getCount());
		// 肉类 asked for, 坚果类 shown again before its reply: the reply stays with 肉类
		browse.findViewById(R.id.xnm_btn_btn2).performClick();
		browse.findViewById(R.id.xnm_btn_btn9).performClick();
		// Waiting for the progress bar to hide lets the 肉类 reply arrive before the nut list is
		// checked.
		TestApp.waitFor(() -> browse.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
		assertEquals(ofKind("坚果类").size(), rows(lv).getCount());
		browse.findViewById(R.id.xnm_btn_btn2).performClick();
		// No wait here: the 肉类 reply was kept for that kind, so switching back shows its first
		// page at once.
		assertEquals(Math.min(10, ofKind("肉类").size()), rows(lv).getCount());
		browse.findViewById(R.id.xnm_btn_btn9).performClick();
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent detail = next(browse);
		assertEquals(FoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent's FoodID belongs to the kind shown.
		assertEquals("坚果类", foods().get(detail.getStringExtra("FoodID"))[2]);
	}

	@Test
	public void foodDetailButtonsAddAndRemoveFavouriteAvoidLikeAndList() {
		// The intent comes from tapping the first food of the category list.
		FoodDetailActivity detail = start(FoodDetailActivity.class, firstFoodDetail());
		String id = detail.getIntent().getStringExtra("FoodID");
		String name = foods().get(id)[1];
		// Both conditions mark a finished detail load; the buttons alone would not prove the
		// content arrived.
		TestApp.waitFor(() -> detail.findViewById(R.id.xfd_btn_btn1).isEnabled()
				&& detail.findViewById(R.id.ll_contentView).getVisibility() == View.VISIBLE);
		assertEquals(name, text(detail.findViewById(R.id.ll_contentView), R.id.tv_name));
		assertTrue(((ViewGroup) detail.findViewById(R.id.ll_tip)).getChildCount() > 0);
		int[] buttons = { R.id.xfd_btn_btn1, R.id.xfd_btn_btn2, R.id.xfd_btn_btn5 };
		String[] kinds = { "收藏", "忌食", "喜爱" };
		for (int i = 0; i < 3; i++) {
			detail.findViewById(buttons[i]).performClick();
			// Each button turns into its remove form, "移除" plus the kind it stored.
			assertEquals("移除" + kinds[i], ((TextView) detail.findViewById(buttons[i])).getText().toString());
		}
		// One row for each of the three kinds.
		assertEquals(3, stored(id));
		detail.findViewById(R.id.xfd_btn_btn3).performClick();
		assertTrue(inList(id));
		// The toast names the food from the loaded detail.
		assertEquals("食材：" + name + "已加入清单。", ShadowToast.getTextOfLatestToast());
		// the favourites screen shows it in all three tabs
		detail.findViewById(R.id.template_collect).performClick();
		CollectActivity collect = start(CollectActivity.class, next(detail));
		ListView clv = (ListView) collect.findViewById(R.id.listView1);
		for (int tab : new int[] { R.id.xus_btn_btn1, R.id.xus_btn_btn2, R.id.xus_btn_btn3 }) {
			collect.findViewById(tab).performClick();
			assertEquals(name, text(row(clv, 0), R.id.xnm_tem_tv_foodName));
		}
		// and each button takes it out again
		for (int b : new int[] { R.id.xfd_btn_btn1, R.id.xfd_btn_btn2, R.id.xfd_btn_btn5, R.id.xfd_btn_btn3 })
			detail.findViewById(b).performClick();
		assertEquals(0, stored(id));
		assertFalse(inList(id));
	}

	// the list button works, and names the food, when the food's detail did not come (the server failed it)
	@Test
	public void foodDetailListButtonWithoutTheDetail() {
		// The intent is taken before the server change, so only the detail screen's own request
		// meets the renamed table.
		Intent first = firstFoodDetail();
		// Renaming the table makes the server fail the detail; the finally block renames it back
		// so later tests see the table again.
		TestApp.serverUpdate("ALTER TABLE food_texts RENAME TO food_texts_away");
		try {
			FoodDetailActivity detail = start(FoodDetailActivity.class, first);
			String id = detail.getIntent().getStringExtra("FoodID");
			TestApp.waitFor(() -> detail.findViewById(R.id.xfd_btn_btn3).isEnabled()
					&& !ShadowAlertDialog.getLatestAlertDialog().isShowing());
			// The content stays hidden when the detail failed.
			assertEquals(View.INVISIBLE, detail.findViewById(R.id.ll_contentView).getVisibility());
			detail.findViewById(R.id.xfd_btn_btn3).performClick();
			assertTrue(inList(id));
			// The food's name still appears in the toast without a loaded detail.
			assertEquals("食材：" + foods().get(id)[1] + "已加入清单。", ShadowToast.getTextOfLatestToast());
			detail.findViewById(R.id.xfd_btn_btn3).performClick();
			assertFalse(inList(id));
		} finally {
			TestApp.serverUpdate("ALTER TABLE food_texts_away RENAME TO food_texts");
		}
	}

	private static long stored(String id) {
		// Counts storage rows of every kind for that food, with no filter on the user.
		return query(UserDB.getInstance().rawQuery("SELECT FdId FROM usfoodstorage")).stream().filter(r -> r[0].equals(id))
				.count();
	}

	@Test
	public void effectFilterDialogsComeFromOptionsAndOkListsServerMatches() {
		MainActivity main = TestApp.firstRun();
		// Route 2 of the add dialog opens the effect filter.
		ScreeningIngredientsActivity filter = start(ScreeningIngredientsActivity.class, addDialog(main, 2));
		// The search button stays disabled until some field holds a value.
		assertFalse(filter.findViewById(R.id.xfd_btn_btn2).isEnabled());
		// 中医体质: single choice from section D
		filter.findViewById(R.id.xsi_ll_layout4).performClick();
		AlertDialog single = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(9, single.getListView().getAdapter().getCount());
		assertEquals("平和质", single.getListView().getAdapter().getItem(0));
		// OK with no choice made still yields 平和质, so the first option is preselected.
		ok(single);
		assertEquals("平和质", ((TextView) filter.findViewById(R.id.xsi_tv_tv4)).getText().toString());
		// 营养属性: multi choice from section E
		filter.findViewById(R.id.xsi_ll_layout5).performClick();
		AlertDialog multi = ShadowAlertDialog.getLatestAlertDialog();
		ListView options = (ListView) multi.findViewById(R.id.xsi_tem_lv_listview);
		assertEquals(13, options.getAdapter().getCount());
		// Index 1 of the 13 nutrition options is 低脂肪.
		View low = options.getAdapter().getView(1, null, options);
		assertEquals("低脂肪", text(low, R.id.xcft_info));
		low.findViewById(R.id.checkBox1).performClick();
		ok(multi);
		assertEquals("低脂肪", ((TextView) filter.findViewById(R.id.xsi_tv_tv5)).getText().toString());
		// One chosen value is enough to enable the search.
		assertTrue(filter.findViewById(R.id.xfd_btn_btn2).isEnabled());
		filter.findViewById(R.id.xfd_btn_btn2).performClick();
		ScreeningResultActivity result = start(ScreeningResultActivity.class, next(filter));
		ListView lv = (ListView) result.findViewById(R.id.xnm_mlv_food_list);
		// The expected matches leave out 水果类 and must carry both chosen values: the body type in
		// FoodPhy and the nutrition value in FoodNutriAttr.
		List<String> expected = foods().values().stream().filter(f -> !f[2].equals("水果类") && f[3].contains("平和质")
				&& f[4].contains("低脂肪")).map(f -> f[1]).collect(Collectors.toList());
		int n = waitRows(lv, 0);
		// The first page holds up to 10 rows.
		assertEquals(Math.min(10, expected.size()), n);
		// Idling lets layout run, so the ListView's own count includes the footer.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("rows the list shows (with its footer)", n + 1, lv.getCount());
		if (expected.size() > 10) {
			// A one-element array so the anonymous observer can change the count.
			int[] told = { 0 }; // the list's count above can also follow a layout pass; this cannot
			// HeaderViewListAdapter passes observers on to the wrapped adapter, so told counts
			// that adapter's change notices.
			lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					told[0]++;
				}
			});
			footer(lv);
			n = waitRows(lv, 10);
			assertEquals(Math.min(20, expected.size()), n);
			assertEquals("rows the list shows after page 2", n + 1, lv.getCount());
			// Exactly one change notice for the second page.
			assertEquals("the list is told of page 2", 1, told[0]);
		}
		// The second-page block above runs only with more than 10 matches; this line makes the
		// test fail when the data has fewer.
		assertTrue("a second page", expected.size() > 10);
		for (int i = 0; i < n; i++)
			assertTrue(expected.contains(text(row(lv, i), R.id.xnm_tem_tv_foodName)));
	}

	@Test
	public void extraMealListsEachSnackKind() {
		TestApp.firstRun();
		// Started directly, with no intent.
		ExtraMealActivity meal = Robolectric.buildActivity(ExtraMealActivity.class).setup().get();
		ListView lv = (ListView) meal.findViewById(R.id.xem_mlv_food_list);
		int[] kinds = { R.id.xus_btn_btn1, R.id.xus_btn_btn2, R.id.xus_btn_btn3, R.id.xem_btn_btn4, R.id.xem_btn_btn5,
				R.id.xem_btn_btn6, R.id.xem_btn_btn7, R.id.xem_btn_btn8 };
		List<String> firsts = new ArrayList<String>();
		for (int i = 0; i < kinds.length; i++) {
			// The first kind is loaded on start, so only the later buttons are clicked.
			if (i > 0)
				meal.findViewById(kinds[i]).performClick();
			waitRows(lv, 0);
			// Waits for the progress bar to hide too, so the row read belongs to the kind just
			// chosen and not to the one before.
			TestApp.waitFor(() -> meal.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
			String first = text(row(lv, 0), R.id.xnm_tem_tv_foodName);
			// A first name seen earlier would mean the list showed another kind's rows.
			assertFalse(first, firsts.contains(first));
			firsts.add(first);
		}
		// 油脂类 is a kind the food data holds
		assertEquals(ofKind("油脂类").get(0)[1], firsts.get(7));
	}

	// a reply goes to the kind asked for, though the user has gone back to a loaded one; a
	// page the server fails ends its load, and the footer offers that page again
	@Test
	public void extraMealReplyStaysWithItsKindAndFailedPageIsOfferedAgain() {
		TestApp.firstRun();
		ExtraMealActivity meal = Robolectric.buildActivity(ExtraMealActivity.class).setup().get();
		ListView lv = (ListView) meal.findViewById(R.id.xem_mlv_food_list);
		View progress = meal.findViewById(R.id.progressBar1);
		TestApp.waitFor(() -> progress.getVisibility() != View.VISIBLE);
		// The snack count of the first page, taken once loading has ended.
		int snacks = rows(lv).getCount();
		meal.findViewById(R.id.xus_btn_btn2).performClick(); // 糖、蜜饯类, asked for
		meal.findViewById(R.id.xus_btn_btn1).performClick(); // snacks again before the reply
		TestApp.waitFor(() -> progress.getVisibility() != View.VISIBLE);
		// The 糖、蜜饯类 reply did not replace the snack rows.
		assertEquals(snacks, rows(lv).getCount());
		assertEquals("点击加载新内容", TestApp.failedPage(lv, "extra_foods"));
		// A failed page still ends the load, so the progress bar hides.
		assertEquals(View.INVISIBLE, progress.getVisibility());
		footer(lv);
		// The footer asks for the failed page again, and the list grows to 12 rows.
		assertEquals(12, waitRows(lv, snacks)); // the stand-in's 12 snacks, 10 a page
		meal.findViewById(R.id.xus_btn_btn2).performClick();
		// The earlier 糖、蜜饯类 reply was kept, so that kind shows rows at once.
		assertTrue(rows(lv).getCount() > 0);
	}

	/** SearchResultActivity's back button closes the screen (it had no case for its tag). */
	@Test
	public void searchResultBackButtonFinishes() {
		TestApp.firstRun();
		// Opened directly with a KeyWord, without going through search.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("KeyWord", "鸡蛋");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
		result.findViewById(R.id.btn_back_list).performClick();
		assertTrue(result.isFinishing());
	}

	/** The effect dialog allows three picks; clearing a field of several values asks which to drop. */
	@Test
	public void effectFilterCapsPicksAtThreeAndClearsChosenOnes() {
		TestApp.firstRun();
		ScreeningIngredientsActivity filter = Robolectric.buildActivity(ScreeningIngredientsActivity.class).setup().get();
		// layout2 opens the multi-choice dialog for this field.
		filter.findViewById(R.id.xsi_ll_layout2).performClick();
		AlertDialog multi = ShadowAlertDialog.getLatestAlertDialog();
		ListView options = (ListView) multi.findViewById(R.id.xsi_tem_lv_listview);
		for (int i = 0; i < 3; i++)
			options.getAdapter().getView(i, null, options).findViewById(R.id.checkBox1).performClick();
		// With three ticked, an unticked box is disabled while a ticked one stays enabled, so
		// picks can still be undone.
		assertFalse(options.getAdapter().getView(3, null, options).findViewById(R.id.checkBox1).isEnabled());
		assertTrue(options.getAdapter().getView(0, null, options).findViewById(R.id.checkBox1).isEnabled());
		ok(multi);
		TextView tv2 = (TextView) filter.findViewById(R.id.xsi_tv_tv2);
		// Values are joined with commas in option order.
		assertEquals("冠心病,高血压,糖尿病", tv2.getText().toString());
		// The clear button shows for a field that holds values.
		assertEquals(View.VISIBLE, filter.findViewById(R.id.xsi_btn_btn2).getVisibility());
		// clear: tick 高血压 for removal
		filter.findViewById(R.id.xsi_btn_btn2).performClick();
		AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
		// The clear dialog lists the field's values; item 1 is 高血压.
		shadowOf(clear).clickOnItem(1);
		ok(clear);
		assertEquals("冠心病,糖尿病", tv2.getText().toString());
		// The remaining values still enable the search.
		assertTrue(filter.findViewById(R.id.xfd_btn_btn2).isEnabled());
	}
}
