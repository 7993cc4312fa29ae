/*
 * Covers start-up and the main screen's menu: the welcome flow for new, returning and migrating
 * users, the menu entries, share, log out, rotation, refetching needs, the daily update check and
 * screen times. Effects are read in three places: the "userAccount" preferences, the user's own db
 * through TestApp.userDb, and server tables through TestApp.serverColumn and serverUpdate. A new
 * process is imitated by clearing in-memory data with clearDatas and closing the user db with
 * UserDB.resetDB, in that order, before the welcome screen is built again.
 */
package com.jalnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalnefen.activity.AboutActivity;
import com.jalnefen.activity.CSCDB;
import com.jalnefen.activity.FeedbackActivity;
import com.jalnefen.activity.LoginActivity;
import com.jalnefen.activity.MainActivity;
import com.jalnefen.activity.MenuDialog;
import com.jalnefen.activity.UserDB;
import com.jalnefen.activity.UserInfoActivity;
import com.jalnefen.activity.WelcomeActivity;
import com.jalnefen.activity.search.CollectActivity;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.controller.AppMethod;
import com.jalnefen.controller.FirstLoadDialog;
import com.jalnefen.controller.MenuMethod;
import com.jalnefen.controller.PreferencesUtils;
import com.jalnefen.controller.TipsExitUser;
import com.lee.widget.MenuPopupWindow;
import com.obrivo.framework.app.MyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** First run, returning user, main menu, share, log out, update check, statistics. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences account() {
		// This preference file holds the stored userID that the welcome screen looks for.
		return app().getSharedPreferences("userAccount", Context.MODE_PRIVATE);
	}

	/** A count from the user's own db file, opened apart from the app's connection. */
	private static long count(String id, String sql, String... args) {
		// The query must return exactly one value, and it must parse as a long.
		return Long.parseLong(TestApp.userDb(id, sql, args));
	}

	/** The last dialog of that class that is showing, or null. */
	private static Dialog showing(Class<?> type) {
		Dialog found = null;
		// The latest matching dialog wins, so a reopened menu is found rather than an earlier one.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) found = d;
		}
		return found;
	}

	private static Dialog openMenu(MainActivity main) {
		main.findViewById(R.id.template_ib_menu).performClick();
		// The menu dialog shows only after the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog menu = showing(MenuDialog.class);
		assertNotNull("menu not shown", menu);
		return menu;
	}

	private static String started(MainActivity main) {
		// Consumes the intent, so each call sees the next screen that was started.
		Intent it = shadowOf(main).getNextStartedActivity();
		assertNotNull("nothing started", it);
		return it.getComponent().getClassName();
	}

	@Test
	public void firstRunMakesAccountUserDbAndNeeds() {
		MainActivity main = TestApp.firstRun();
		// "-1" is the default for a missing id, so first run must have stored one.
		String id = account().getString("userID", "-1");
		assertNotEquals("-1", id);
		assertEquals(id, app().getUserInfo().get("UserID"));
		assertEquals(1, count(id, "SELECT COUNT(*) FROM user WHERE UserID = ?", id));
		assertEquals(1, count(id, "SELECT COUNT(*) FROM userinfo WHERE UserID = ?", id));
		// First run stores 15 needs rows for the new user.
		assertEquals(15, count(id, "SELECT COUNT(*) FROM usneed WHERE UserID = ?", id));
		for (String tab : new String[] { "menuListFragment", "cookFragment", "purchaseFragment" }) {
			// All three tab fragments exist after first run.
			assertNotNull(tab, main.getSupportFragmentManager().findFragmentByTag(tab));
		}
	}

	// without a network: the age choice stays, and works once the network is back
	@Test
	public void firstRunOfflineKeepsAgeChoice() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The active network is saved first, then cleared, so it can be restored later.
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Dialog ages = showing(FirstLoadDialog.class);
		ages.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络不给力哦", ShadowToast.getTextOfLatestToast());
		// Offline, the age dialog stays open so the choice can be made again.
		assertTrue(ages.isShowing());
		shadowOf(cm).setActiveNetworkInfo(net);
		ages.findViewById(R.id.button1).performClick();
		// With the network back, the same button closes the dialog.
		assertFalse(ages.isShowing());
		TestApp.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void returningUserReachesMainWithoutAgeDialog() {
		TestApp.firstRun();
		String id = account().getString("userID", "-1");
		// Dropping in-memory data first makes the welcome screen reload the user from storage.
		app().clearDatas(); // a new process: nothing held in memory
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// A stored account skips the age dialog.
		assertNull(showing(FirstLoadDialog.class));
		TestApp.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
		assertEquals(id, app().getUserInfo().get("UserID"));
	}

	// a stored account whose local db is gone is reported and the app closes
	@Test
	public void returningUserWithoutLocalDbIsToldAndClosed() {
		TestApp.firstRun();
		// 424242 has no local db, so the stored account points at nothing.
		account().edit().putString("userID", "424242").commit();
		app().clearDatas();
		UserDB.resetDB();
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The welcome screen closes itself instead of moving on.
		TestApp.waitFor(() -> again.isFinishing());
		assertEquals("初始化用户数据出错，正在关闭！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	// a phone with the old version's data keeps its account and profile in the new user db
	@Test
	public void oldVersionAccountAndProfileMoveToUserDb() {
		File dir = new File("/data/data/com.jalnefen");
		// top becomes the highest folder this test creates: if /data exists but /data/data does
		// not, the loop stops at /data/data; if dir already exists, top stays null and no folder
		// is removed.
		File top = dir.exists() ? null : dir; // the top folder the test makes, to remove after
		while (top != null && !top.getParentFile().exists()) top = top.getParentFile();
		File oldDb = new File(dir, "cscpb.db"), oldUser = new File(dir, "8801");
		try {
			dir.mkdirs();
			// The old food db file also holds the old user table, with Us* columns.
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(oldDb, null);
			db.execSQL("CREATE TABLE user (UsId, UsName, UsEmail, UsMobile, UsQQ, UsDevice, UsPass, UsActivation, UsPm, UsLastUse, UsRegTime)");
			db.execSQL("INSERT INTO user VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { 8801, "lw", "lw@mail.example.com", "13900008801", "", "d1", "e10adc", "1", "", 1, "" });
			db.close();
			// The old profile file is named by the user's id.
			db = SQLiteDatabase.openOrCreateDatabase(oldUser, null);
			db.execSQL("CREATE TABLE userinfo (UsId, UsName, UsSex, UsHeight, UsWeight, UsBirth, UsEffic, Uslobor, UsProv, UsTCM, UsRegTime)");
			String[] profile = { "老王", "男", "170", "68", "1960-03", "减肥", "轻体力", "江苏省", "平和质" };
			db.execSQL("INSERT INTO userinfo VALUES (8801, ?, ?, ?, ?, ?, ?, ?, ?, ?, '2013-01-01')", profile);
			db.close();
			// the old account as the server holds it
			TestApp.serverUpdate("INSERT INTO accounts (UserID) VALUES (?)", 8801);
			TestApp.serverUpdate("INSERT INTO profiles (UserID) VALUES (?)", 8801);
			// Closes any open user db, so the welcome screen has to find the old data itself.
			UserDB.resetDB(); // a fresh process: no user db open yet

			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			// The migrated account counts as a returning user, so there is no age dialog.
			assertNull(showing(FirstLoadDialog.class));
			TestApp.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
			Intent main = shadowOf(welcome).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			assertFalse(oldDb.exists());
			// Both old files are removed once their data has moved.
			assertFalse(oldUser.exists());
			assertEquals("8801", account().getString("userID", "-1"));
			// The old Us* columns map onto the new User* columns.
			assertEquals(1, count("8801", "SELECT COUNT(*) FROM user WHERE UserID = ? AND UserEmail = ? AND UserMobile = ?"
					+ " AND UserPass = ?", "8801", "lw@mail.example.com", "13900008801", "e10adc"));
			assertEquals(1, count("8801", "SELECT COUNT(*) FROM userinfo WHERE UserNickname = ? AND UserSex = ? AND UserHeight = ?"
					+ " AND UserWeight = ? AND UserBirth = ? AND UserEffect = ? AND UserLobor = ? AND UserProv = ? AND UserTCM = ?",
					profile));
			Robolectric.buildActivity(MainActivity.class, main).setup();
			assertEquals("老王", app().getUserInfo().get("UserNickname"));
			// The main screen fetches the daily needs for the moved user, up to 15 rows.
			TestApp.waitFor(() -> count("8801", "SELECT COUNT(*) FROM usneed WHERE UserID = ?", "8801") == 15);
		} finally {
			for (String f : new String[] { "cscpb.db", "cscpb.db-journal", "8801", "8801-journal" }) new File(dir, f).delete();
			// Removes the created folders upward until top's parent, and only when the test made
			// them.
			for (File d = dir; top != null && !d.equals(top.getParentFile()); d = d.getParentFile()) d.delete();
			for (String table : new String[] { "profiles", "accounts", "user_needs" })
				TestApp.serverUpdate("DELETE FROM " + table + " WHERE UserID = ?", 8801);
		}
	}

	// after an update: the older release's food db (user_version 9) is replaced by the assets' before the app reads it
	@Test
	public void olderFoodDbIsReplacedBeforeUse() throws Exception {
		File food = app().getDatabasePath("cscpb.db");
		food.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(food, null);
		db.execSQL("CREATE TABLE foodsmain (FoodID, FoodName)");
		// user_version 9 marks this file as the older release's food db.
		db.setVersion(9);
		db.close();
		Field open = CSCDB.class.getDeclaredField("db");
		open.setAccessible(true);
		// Clears CSCDB's static db field through reflection, so the next read opens the file
		// again.
		open.set(null, null); // a fresh process: no food db open yet
		// Reads through the food db; this only works if the file has been replaced by then.
		TestApp.recommended();
	}

	// the menu (dialog on the main screen, popup on the nutrition screens)
	@Test
	public void mainMenuEntriesStartTheirScreens() {
		MainActivity main = TestApp.firstRun();
		int[] buttons = { R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button05, R.id.Button06 };
		Class<?>[] screens = { LoginActivity.class, UserInfoActivity.class, CollectActivity.class,
				FeedbackActivity.class, AboutActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			Dialog menu = openMenu(main);
			menu.findViewById(buttons[i]).performClick();
			// Every entry closes the menu before its screen starts.
			assertFalse(menu.isShowing());
			assertEquals(screens[i].getName(), started(main));
		}
		main.findViewById(R.id.template_ib_back).performClick();
		// On the main screen, template_ib_back opens feedback.
		assertEquals(FeedbackActivity.class.getName(), started(main));

		MenuPopupWindow popup = new MenuPopupWindow(main);
		// The log-out entry is hidden in the popup.
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.Button08).getVisibility());
		popup.getContentView().findViewById(R.id.Button02).performClick();
		assertEquals(UserInfoActivity.class.getName(), started(main));
	}

	// the login entry only while the account has no password
	@Test
	public void loginEntryHiddenOnceAccountHasPassword() {
		MainActivity main = TestApp.firstRun();
		assertEquals(View.VISIBLE, openMenu(main).findViewById(R.id.Button01).getVisibility());
		// Only the in-memory user info gets a password, so the menu rereads that map each time it
		// opens.
		app().getUserInfo().put("UserPass", "e10adc3949ba59abbe56e057f20f883e");
		Dialog menu = openMenu(main);
		assertEquals(View.GONE, menu.findViewById(R.id.Button01).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.GONE, new MenuPopupWindow(main).getContentView().findViewById(R.id.Button01).getVisibility());
	}

	// share
	@Test
	public void shareStartsSmsWithTodaysFoods() {
		MainActivity main = TestApp.firstRun();
		FoodsBean rice = MenuMethod.createFoodsBean("10");
		// keUnit is the amount in grams that the share text uses.
		rice.keUnit = "150";
		// The food is added under its own category in today's list.
		app().getFoodsList().get(rice.foodCategory).add(rice);
		openMenu(main).findViewById(R.id.Button04).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		// The body starts with a fixed line, then each food's name and grams, then the app's
		// sign-off.
		assertTrue(body, body.startsWith("晒一晒“吃啥菜”今天给我推荐的食材清单:\n" + rice.foodName + "150克\n不知道吃啥菜"));
	}

	// log out
	@Test
	public void logOutDeletesUserAndReturnsToFirstRun() {
		MainActivity main = TestApp.firstRun();
		String id = account().getString("userID", "-1");
		openMenu(main).findViewById(R.id.Button08).performClick();
		// button2 cancels; the user db file and screen stay as they are.
		showing(TipsExitUser.class).findViewById(R.id.button2).performClick(); // cancel keeps everything
		assertTrue(app().getDatabasePath(id + ".db").exists());
		assertNull(shadowOf(main).peekNextStartedActivity());

		openMenu(main).findViewById(R.id.Button08).performClick();
		showing(TipsExitUser.class).findViewById(R.id.button1).performClick();
		assertFalse(app().getDatabasePath(id + ".db").exists());
		// Log out empties the whole account preference file.
		assertTrue(account().getAll().isEmpty());
		assertNull(app().getUserInfo().get("UserID"));
		assertTrue(main.isFinishing());
		Intent welcome = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
		// Back at welcome, the age dialog shows again, as on first run.
		assertNotNull(showing(FirstLoadDialog.class));
	}

	// after a rotation the main screen holds each tab once, and a tab shows alone
	@Test
	public void rotatedMainHoldsEachTabOnce() {
		TestApp.firstRun();
		// recreate imitates a rotation, restoring the fragments.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup frame = (ViewGroup) main.get().findViewById(R.id.frame);
		// Three children means each tab fragment was added once.
		assertEquals(3, frame.getChildCount());
		main.get().findViewById(R.id.button3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (String tab : new String[] { "menuListFragment", "cookFragment", "purchaseFragment" }) {
			View shown = main.get().getSupportFragmentManager().findFragmentByTag(tab).getView();
			// Only purchaseFragment is visible after button3.
			assertEquals(tab, tab.equals("purchaseFragment"), shown.getVisibility() == View.VISIBLE);
		}
	}

	// fewer than 14 daily needs stored → the main screen fetches them again
	@Test
	public void mainFetchesNeedsAgainWhenIncomplete() {
		TestApp.firstRun();
		String id = account().getString("userID", "-1");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath(id + ".db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Removing two kinds leaves 13 rows, under the threshold of 14.
		db.delete("usneed", "RType IN (?, ?)", new String[] { "salt", "nuts" });
		db.close();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestApp.waitFor(() -> count(id, "SELECT COUNT(*) FROM usneed WHERE UserID = ?", id) == 15);
	}

	// the profile's age, which picks the daily needs, counts from this year; age groups stand for fixed ages
	@Test
	public void ageCountsFromThisYear() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// For example, in 2025 a 1990 birth gives "35".
		assertEquals(String.valueOf(year - 1990), AppMethod.birthToAge("1990-05"));
		// Age groups map to fixed ages, as 中年 gives "50".
		assertEquals("50", AppMethod.birthToAge("中年"));
	}

	@Test
	public void dailyUpdateCheckStoresDateAndOffersNewerVersion() {
		TestApp.firstRun(); // answers the offer "later"
		// The check stores today's date.
		assertEquals(app().getDate(), PreferencesUtils.getString(app(), "UPDATE_DATE", "0"));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.soft_update_title), shadowOf(offer).getTitle().toString());
		// The offer names the newer version at the end of its message.
		assertTrue(shadowOf(offer).getMessage().toString().endsWith(" 1.1"));
		assertFalse(offer.isShowing());

		// the same day: no second check
		Robolectric.buildActivity(MainActivity.class).setup();
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
		// The same dialog object means no new offer was made.
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
	}

	// only a pause of the screen resumed last is counted
	@Test
	public void screensPostTheirTimesAndMainItsStart() {
		TestApp.firstRun();
		String id = app().getUserInfo().get("UserID");
		// The first run posts exactly one app start for the user.
		TestApp.waitFor(() -> TestApp.serverColumn("SELECT UserID FROM app_starts WHERE UserID = ?", id).size() == 1);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<CollectActivity> collect = Robolectric.buildActivity(CollectActivity.class).setup();
		// main is not the screen resumed last, so its pause is not counted.
		main.pause(); // not the screen resumed last: not counted, and the favourites span is dropped too
		collect.pause();
		collect.resume().pause();
		String times = "SELECT ActName || ' ' || (StopTime >= StartTime) FROM screen_times WHERE UserID = ?";
		// Only collect's second pause is posted.
		TestApp.waitFor(() -> TestApp.serverColumn(times, id).size() == 1);
		main.resume().pause();
		TestApp.waitFor(() -> TestApp.serverColumn(times, id).size() == 2);
		assertEquals(Arrays.asList(CollectActivity.class.getName() + " 1", MainActivity.class.getName() + " 1"),
				TestApp.serverColumn(times, id));
	}
}
