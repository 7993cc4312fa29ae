/*
 * Drives the app under Robolectric through its first run and the recommendation step, and reads
 * back what the test server stored. Every wait goes through waitFor, which idles the main looper
 * between polls so that replies posted from background threads get handled. Server tables are
 * reached through a java.sql.Connection found in the system properties, while userDb opens the
 * user's own SQLite file.
 */
package com.jalnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnefen.activity.MainActivity;
import com.jalnefen.activity.WelcomeActivity;
import com.jalnefen.controller.FirstLoadDialog;
import com.jalnefen.controller.TipsUserInfo;
import com.jalnefen.controller.MenuMethod;
import com.jalnefen.controller.PreferencesUtils;
import com.obrivo.framework.app.MyApplication;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared test steps: the first run from the launcher, waiting for server replies, and reading what
 * the stand-in server stored.
 */
public class TestApp {

	/**
	 * Launcher WelcomeActivity → age "青年" in FirstLoadDialog → trial and getRNI through the
	 * stand-in server → the MainActivity the app starts (created, started and resumed), its daily
	 * update offer answered "later".
	 */
	public static MainActivity firstRun() {
		// setup() runs create, start, resume and visible, so the first-run dialog is already
		// showing when the loop below looks for it.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Dialog ages = null;
		// Keeps the last FirstLoadDialog that is still showing, so any shown earlier and dismissed
		// is passed over.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof FirstLoadDialog && d.isShowing()) ages = d;
		}
		assertNotNull("FirstLoadDialog not shown", ages);
		ages.findViewById(R.id.button1).performClick();
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		// Unlike the peek in the wait, this removes the intent from the shadow's queue; the
		// activity is only recorded, so it is built by hand below.
		Intent main = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MyApplication app = (MyApplication) welcome.getApplication();
		// Taken before MainActivity is set up, so it compares the date stored at launch ("0" when
		// none) with app.getDate(); a difference means the update dialog is expected.
		boolean updateCheck = !PreferencesUtils.getString(app, "UPDATE_DATE", "0").equals(app.getDate());
		MainActivity started = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		if (updateCheck) {
			// The day's update check offers the server's newer version: answer "later", as a user
			// would, before the test goes on, so the dialogs that follow are the test's own.
			String title = app.getString(R.string.soft_update_title);
			// Matching on the title keeps an unrelated alert from ending the wait; String.valueOf
			// turns a null title into "null" instead of throwing.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return started;
	}

	/** First run, then "专家推荐" until the list holds foods. */
	public static MainActivity recommended() {
		MainActivity main = firstRun();
		recommend(main);
		// Recommendations arrive asynchronously, so the application's food list is polled; the
		// idle after it runs whatever the list update posted.
		waitFor(() -> MenuMethod.hasFoods(((MyApplication) main.getApplication()).getFoodsList()));
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps "专家推荐" (or "重新推荐"), through the profile prompt's "skip" when it shows. */
	public static void recommend(MainActivity main) {
		main.getSupportFragmentManager().findFragmentByTag("menuListFragment").getView()
				.findViewById(R.id.Button02).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the latest dialog is checked, so the profile prompt must be the last one shown
		// after the click.
		Dialog tips = ShadowDialog.getLatestDialog();
		if (tips instanceof TipsUserInfo && tips.isShowing()) {
			tips.findViewById(R.id.button2).performClick();
		}
	}

	/** Idles the main looper until cond holds; fails after about 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The check comes after the idle, so a condition that is already true returns without
			// sleeping.
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The first column of a query on the user's own db file, opened apart from the app's connection. */
	public static String userDb(String id, String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath(id + ".db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		try {
			// stringForQuery gives the first column of the first row; a query with no rows throws
			// SQLiteDoneException.
			return DatabaseUtils.stringForQuery(db, sql, args);
		} finally {
			db.close();
		}
	}

	/**
	 * The first column of each row of a query on the stand-in server's own tables, as text. The
	 * server runs outside Robolectric's class loader, so it hands its connection over as the system
	 * property "stub.own" (a java.sql.Connection, the same class on both sides).
	 */
	public static List<String> serverColumn(String sql, Object... args) {
		List<String> column = new ArrayList<String>();
		try (PreparedStatement ps = serverStatement(sql, args); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) column.add(rs.getString(1));
		} catch (java.sql.SQLException e) {
			throw new AssertionError(e);
		}
		return column;
	}

	/** Runs an insert or delete on the stand-in server's own tables (see serverColumn). */
	public static void serverUpdate(String sql, Object... args) {
		try (PreparedStatement ps = serverStatement(sql, args)) {
			ps.executeUpdate();
		} catch (java.sql.SQLException e) {
			throw new AssertionError(e);
		}
	}

	private static PreparedStatement serverStatement(String sql, Object... args) throws java.sql.SQLException {
		// Read from the Properties map rather than through getProperty, which returns null for a
		// value that is not a String.
		Connection own = (Connection) System.getProperties().get("stub.own");
		assertNotNull("the stand-in server does not publish its tables (system property stub.own)", own);
		PreparedStatement ps = own.prepareStatement(sql);
		// JDBC parameters count from 1, so args[0] binds the first "?".
		for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
		return ps;
	}

	/**
	 * Clicks a MyListView's footer while the stand-in server's table is renamed away, so that the
	 * page request fails; returns the footer's text once the load has ended.
	 */
	public static String failedPage(ListView lv, String table) {
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		TextView state = (TextView) footer.findViewById(R.id.mylistview_footview_tv);
		// The table name is pasted into the SQL because identifiers can't be bound; renaming the
		// table makes the server's page query fail.
		serverUpdate("ALTER TABLE " + table + " RENAME TO " + table + "_away");
		try {
			footer.performClick();
			waitFor(() -> !state.getText().toString().equals("请稍后，正在加载数据"));
		} finally {
			// Restored in finally, so a timed-out wait still leaves the table in place for later
			// steps.
			serverUpdate("ALTER TABLE " + table + "_away RENAME TO " + table);
		}
		return state.getText().toString();
	}

	/** The food ids of the user's list as the server stored it from syncMenu, in list order. */
	public static List<String> syncedFoods(String userID) {
		return serverColumn("SELECT FoodID FROM synced_lists WHERE UserID = ? ORDER BY Position", userID);
	}

	/** The bought flags ("1"/"0") of the user's synced list, in list order. */
	public static List<String> syncedBuys(String userID) {
		return serverColumn("SELECT Bought FROM synced_lists WHERE UserID = ? ORDER BY Position", userID);
	}
}
