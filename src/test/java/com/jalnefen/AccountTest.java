/*
 * Drives the account screens end to end under Robolectric. Each test starts from TestApp.firstRun
 * and reaches a screen through the main menu dialog. It fills the screen's dialogs by clicking,
 * then checks the result in the views, in the user's local database through TestApp.userDb and on
 * the server through TestApp.serverColumn. The helpers follow the profile screen's shape: row i
 * opens a dialog, choose and wheels fill list and wheel dialogs, and fillBody sets rows 1 to 7.
 * tcmTest answers the constitution questionnaire and hands its result back. Server replies arrive
 * asynchronously, so each server action is followed by TestApp.waitFor on a visible effect before
 * asserting.
 */
package com.jalnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnefen.activity.AboutActivity;
import com.jalnefen.activity.ChMediTest;
import com.jalnefen.activity.ChooseTemplate;
import com.jalnefen.activity.FeedbackActivity;
import com.jalnefen.activity.LoginActivity;
import com.jalnefen.activity.MainActivity;
import com.jalnefen.activity.MenuDialog;
import com.jalnefen.activity.UserDB;
import com.jalnefen.activity.UserInfoActivity;
import com.jalnefen.controller.AppMethod;
import com.jalnefen.controller.MenuMethod;
import com.jalnefen.controller.TipsUserInfo;
import com.obrivo.framework.app.MyApplication;
import com.wheel.widget.WheelView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, profile with sign-up and constitution test, about, feedback, ChooseTemplate. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The nine profile rows by position: 0 nickname, 1 sex, 2 birth, 3 height, 4 weight, 5 goal, 6
	 * labour, 7 province, 8 constitution. TEXTS holds the view showing each row's value.
	 */
	private static final int[] ROWS = { R.id.layout0, R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4,
			R.id.layout5, R.id.layout6, R.id.layout7, R.id.layout8 };
	private static final int[] TEXTS = { R.id.text0, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5,
			R.id.text6, R.id.text7, R.id.text8 };

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		// Runs the main looper's queued tasks, so a dialog a click shows is on screen before the
		// test looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences account() {
		// The "userAccount" preferences hold the userID of the account signed in on the device.
		return app().getSharedPreferences("userAccount", Context.MODE_PRIVATE);
	}


	/** A new email each time: the stand-in server keeps its accounts for the whole run. */
	private static String newEmail() {
		// nanoTime makes each address unique within the run, so a sign-up never meets an address
		// the server already holds.
		return "u" + System.nanoTime() + "@mail.example.com";
	}

	/** Main menu entry (Button01 login … Button06 about) → the screen it starts, set up. */
	private static <T extends Activity> T fromMenu(MainActivity main, int button, Class<T> cls) {
		// The header's right button opens the menu dialog. The chosen button must start exactly
		// cls, and its Intent is then used to build and set up that screen.
		main.findViewById(R.id.template_ib_menu).performClick();
		idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof MenuDialog);
		menu.findViewById(button).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** Clicks profile row i and returns its dialog. */
	private static AlertDialog row(UserInfoActivity uia, int i) {
		uia.findViewById(ROWS[i]).performClick();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Requiring a showing dialog keeps an older, dismissed dialog from being taken for the one
		// this click opened.
		assertTrue(d.isShowing());
		return d;
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Row i's list dialog: picks item, then 确定. */
	private static void choose(UserInfoActivity uia, int i, String item) {
		AlertDialog d = row(uia, i);
		ListAdapter items = d.getListView().getAdapter();
		int k = 0;
		while (!items.getItem(k).toString().equals(item)) k++;
		// The item is only marked here; the positive button confirms it, and a cancelled choice is
		// not kept, as cancelledChoicesAreNotSaved checks.
		shadowOf(d).clickOnItem(k);
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	/** Row i's wheel dialog: each wheel (by id) set to its value's index, then 确定. */
	private static void wheels(UserInfoActivity uia, int i, int[] ids, int[] indexes) {
		AlertDialog d = row(uia, i);
		// Wheels take indexes, not values. As the expected "1990-05" shows, the year wheel starts
		// at 1900 and the month wheel at 1, so 1990-1900 and 4 give May 1990. Height starts at 95
		// and weight at 12, giving 172 and 66.
		for (int k = 0; k < ids.length; k++) ((WheelView) d.findViewById(ids[k])).setCurrentItem(indexes[k]);
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	/** Sex, birth, height, weight, goal, labour and province through their dialogs. */
	private static void fillBody(UserInfoActivity uia, String sex, String labourRow) {
		choose(uia, 1, sex);
		wheels(uia, 2, new int[] { R.id.years, R.id.months }, new int[] { 1990 - 1900, 4 });
		wheels(uia, 3, new int[] { R.id.number1 }, new int[] { 172 - 95 });
		wheels(uia, 4, new int[] { R.id.number1 }, new int[] { 66 - 12 });
		choose(uia, 5, "减肥");
		AlertDialog labour = row(uia, 6);
		// The labour dialog is a custom layout of three rows, not a list, so the matching row is
		// clicked directly.
		labour.findViewById(labourRow.equals("轻体力") ? R.id.choosemanual_linearlaout_Light
				: labourRow.equals("中体力") ? R.id.choosemanual_linearlaout_Moderate
						: R.id.choosemanual_linearlaout_Heavy).performClick();
		press(labour, DialogInterface.BUTTON_POSITIVE);
		choose(uia, 7, "江苏省");
	}

	/**
	 * Only types into the account and password fields; nothing is sent until save presses the
	 * button.
	 */
	private static void signUp(UserInfoActivity uia, String accountText, String pw) {
		((EditText) uia.findViewById(R.id.editText1)).setText(accountText);
		((EditText) uia.findViewById(R.id.EditText01)).setText(pw);
	}

	private static void save(UserInfoActivity uia) {
		uia.findViewById(R.id.button1).performClick();
		// Saving goes to the server, so the test waits for the activity to finish before reading
		// the toast.
		TestApp.waitFor(uia::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	/** "专家推荐" on today's list: true when it prompts for the incomplete profile first. */
	private static boolean recommendPrompts(MainActivity main) {
		// Remembering the dialog shown before lets a new TipsUserInfo prompt be told apart from an
		// older one.
		Dialog before = ShadowDialog.getLatestDialog();
		// Button02 in the fragment tagged "menuListFragment" is today's recommendation button.
		main.getSupportFragmentManager().findFragmentByTag("menuListFragment").getView()
				.findViewById(R.id.Button02).performClick();
		idle();
		Dialog tips = ShadowDialog.getLatestDialog();
		boolean prompts = tips != before && tips instanceof TipsUserInfo && tips.isShowing();
		if (prompts) tips.dismiss();
		else TestApp.waitFor(() -> MenuMethod.hasFoods(app().getFoodsList())); // its reply lands in this test, not the next
		return prompts;
	}

	/** Answers every ChMediTest row (1 "没有", 5 "总是" for the rows in always), presses the footer, keeps the result. */
	private static Intent takeTest(ChMediTest test, int... always) {
		ListView lv = (ListView) test.findViewById(R.id.listView1);
		ListAdapter rows = lv.getAdapter();
		// The adapter holds n question rows followed by one footer row, and the questionnaire has
		// 59 questions.
		int n = rows.getCount() - 1; // the footer button is last
		assertEquals(59, n);
		int[] answers = new int[n];
		// Every answer defaults to the "没有" button; the rows listed in always get the "总是" button
		// instead.
		Arrays.fill(answers, R.id.template_xil_item_btn10);
		for (int a : always) answers[a] = R.id.btn_comprehensive;
		// Rows are fetched from the adapter rather than from the screen, so all 59 are answered
		// even though the list lays out only those that fit.
		for (int i = 0; i < n; i++) rows.getView(i, null, lv).findViewById(answers[i]).performClick();
		// The footer submits. The positive button of its result dialog finishes the questionnaire
		// with result code 20 and the answers' Intent.
		rows.getView(n, null, lv).performClick();
		idle();
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		press(result, DialogInterface.BUTTON_POSITIVE);
		assertTrue(test.isFinishing());
		assertEquals(20, shadowOf(test).getResultCode());
		return shadowOf(test).getResultIntent();
	}

	/** TCM row → "测一测" → ChMediTest answered → its result handed back to the profile. */
	private static void tcmTest(UserInfoActivity uia, int... always) {
		// The constitution row's neutral button starts the questionnaire for a result and passes
		// along the sex shown in row 1.
		press(row(uia, 8), DialogInterface.BUTTON_NEUTRAL);
		Intent started = shadowOf(uia).getNextStartedActivityForResult().intent;
		assertEquals(ChMediTest.class.getName(), started.getComponent().getClassName());
		assertEquals(text(uia, R.id.text1), started.getStringExtra("sex"));
		Intent result = takeTest(Robolectric.buildActivity(ChMediTest.class, started).setup().get(), always);
		// Hands the questionnaire's result back as if it had returned, so the profile shows the
		// constitution found.
		shadowOf(uia).receiveResult(started, 20, result);
	}

	// with the profile-complete check before and after
	@Test
	public void profileFieldsTcmTestSignUpAndSave() {
		MainActivity main = TestApp.firstRun();
		String id = app().getUserInfo().get("UserID");
		// The energy need is read before the profile is saved, so that a change afterwards proves
		// the needs were recomputed.
		String energyBefore = TestApp.userDb(id, "SELECT RValue FROM usneed WHERE RType = 'energy'");
		// A fresh trial profile is incomplete, so the recommendation first prompts for it.
		assertTrue(recommendPrompts(main));

		UserInfoActivity uia = fromMenu(main, R.id.Button02, UserInfoActivity.class);
		AlertDialog name = row(uia, 0);
		((EditText) shadowOf(name).getView()).setText("小明_01");
		press(name, DialogInterface.BUTTON_POSITIVE);
		fillBody(uia, "男", "中体力");
		tcmTest(uia, 0, 1, 2, 3, 4, 5, 6); // always cold: 阳虚
		assertEquals(Arrays.asList("小明_01", "男", "1990-05", "172", "66", "减肥", "中体力", "江苏省", "阳虚质"),
				Arrays.asList(text(uia, TEXTS[0]), text(uia, TEXTS[1]), text(uia, TEXTS[2]), text(uia, TEXTS[3]),
						text(uia, TEXTS[4]), text(uia, TEXTS[5]), text(uia, TEXTS[6]), text(uia, TEXTS[7]),
						text(uia, TEXTS[8])));
		String email = newEmail();
		signUp(uia, email, "secret77");
		save(uia);

		// The same nine columns are read from the local userinfo table and the server's profiles
		// table; %s picks the table.
		String profile = "SELECT UserNickname || '|' || UserSex || '|' || UserBirth || '|' || UserHeight || '|' || UserWeight"
				+ " || '|' || UserEffect || '|' || UserLobor || '|' || UserProv || '|' || UserTCM FROM %s WHERE UserID = ?";
		String expected = "小明_01|男|1990-05|172|66|减肥|中体力|江苏省|阳虚质";
		assertEquals(expected, TestApp.userDb(id, String.format(profile, "userinfo"), id));
		// The local password is the lowercase MD5 hex of what was typed.
		assertEquals(email + "|" + AppMethod.md5("secret77").toLowerCase(),
				TestApp.userDb(id, "SELECT UserEmail || '|' || UserPass FROM user WHERE UserID = ?", id));
		assertEquals(Arrays.asList(expected), TestApp.serverColumn(String.format(profile, "profiles"), id));
		assertEquals(Arrays.asList(email), TestApp.serverColumn("SELECT UserEmail FROM accounts WHERE UserID = ?", id));
		// the needs come again from the new profile, locally and in memory
		String energy = TestApp.userDb(id, "SELECT RValue FROM usneed WHERE RType = 'energy'");
		assertEquals(TestApp.serverColumn("SELECT RValue FROM user_needs WHERE UserID = ? AND RType = 'energy'", id),
				Arrays.asList(energy));
		// New body fields must change the energy need from the trial profile's value.
		assertFalse(energyBefore.equals(energy));
		// The in-memory needs use the key "能量" for the row whose RType is 'energy'.
		assertEquals(Integer.valueOf(energy), app().getUserNeed().get("能量"));
		assertEquals("小明_01", app().getUserInfo().get("UserNickname"));
		assertFalse(recommendPrompts(main));
	}

	// the profile counts as complete only with all eight body fields (TCM included); the nickname is not needed
	@Test
	public void profileIsCompleteOnlyWithTcm() {
		MainActivity main = TestApp.firstRun();
		UserInfoActivity uia = fromMenu(main, R.id.Button02, UserInfoActivity.class);
		// All body fields but the constitution are saved, and the profile still counts as
		// incomplete.
		fillBody(uia, "女", "轻体力");
		save(uia);
		assertTrue(recommendPrompts(main));

		uia = fromMenu(main, R.id.Button02, UserInfoActivity.class);
		// The reopened profile shows the values saved before, so only the constitution has to be
		// added.
		assertEquals("江苏省", text(uia, TEXTS[7]));
		// The constitution row is also a plain list, so a type can be picked without the
		// questionnaire.
		choose(uia, 8, "湿热质");
		save(uia);
		assertFalse(recommendPrompts(main));
	}

	// a pregnancy goal the reference intakes have no row for (a man, an older woman) gets the person's own needs
	@Test
	public void pregnancyGoalWithoutItsRowGetsOwnNeeds() {
		// sex, birth year, energy of the reference intakes' row for that sex and age band at light labour
		String[][] people = { { "男", "1990", "2400" }, { "女", "1960", "1800" } };
		for (String[] p : people) {
			MainActivity main = TestApp.firstRun(); // a new trial user, offered every goal
			UserInfoActivity uia = fromMenu(main, R.id.Button02, UserInfoActivity.class);
			fillBody(uia, p[0], "轻体力");
			// Replaces the birth year fillBody set, putting each person in the age band the
			// expected energy belongs to.
			wheels(uia, 2, new int[] { R.id.years, R.id.months }, new int[] { Integer.parseInt(p[1]) - 1900, 4 });
			choose(uia, 5, "怀孕中期营养");
			save(uia);
			// The energy is the light-labour value for the person's own sex and age, not a
			// pregnancy value.
			assertEquals(Integer.valueOf(p[2]), app().getUserNeed().get("能量"));
			// Signing out ends this person, so the next pass starts from a new trial user.
			AppMethod.exitUser(main, app().getUserInfo(), app());
		}
	}

	// a choice, or a refused nickname, that is cancelled is neither saved nor kept marked in its dialog
	@Test
	public void cancelledChoicesAreNotSaved() {
		MainActivity main = TestApp.firstRun();
		String id = app().getUserInfo().get("UserID");
		UserInfoActivity uia = fromMenu(main, R.id.Button02, UserInfoActivity.class);
		fillBody(uia, "男", "中体力");
		AlertDialog name = row(uia, 0);
		((EditText) shadowOf(name).getView()).setText("a");
		press(name, DialogInterface.BUTTON_POSITIVE);
		press(name, DialogInterface.BUTTON_NEGATIVE);
		// For the list rows (sex, goal, province, constitution), item 1 is marked and then
		// cancelled.
		for (int i : new int[] { 1, 5, 7, 8 }) {
			AlertDialog d = row(uia, i);
			shadowOf(d).clickOnItem(1);
			press(d, DialogInterface.BUTTON_NEGATIVE);
		}
		AlertDialog labour = row(uia, 6);
		labour.findViewById(R.id.choosemanual_linearlaout_Light).performClick();
		press(labour, DialogInterface.BUTTON_NEGATIVE);
		AlertDialog sex = row(uia, 1);
		// The sex dialog reopens with position 0 checked, which is the 男 fillBody confirmed, not
		// the cancelled item 1.
		assertEquals(0, sex.getListView().getCheckedItemPosition());
		press(sex, DialogInterface.BUTTON_POSITIVE);
		save(uia);
		// Expects an empty nickname, the values fillBody confirmed, and an empty constitution,
		// since none was ever confirmed.
		assertEquals("|男|减肥|中体力|江苏省|", TestApp.userDb(id, "SELECT UserNickname || '|' || UserSex || '|' || UserEffect"
				+ " || '|' || UserLobor || '|' || UserProv || '|' || UserTCM FROM userinfo WHERE UserID = ?", id));
	}

	// a constitution the test finds is one the profile offers (and the food data names); each
	// score is scaled by its own count of answers
	@Test
	public void tcmTestResultIsAProfileName() {
		MainActivity main = TestApp.firstRun();
		UserInfoActivity uia = fromMenu(main, R.id.Button02, UserInfoActivity.class);
		// Answering rows 51 to 57 with "总是" gives 气郁质.
		tcmTest(uia, 51, 52, 53, 54, 55, 56, 57);
		assertEquals("气郁质", text(uia, TEXTS[8]));
		// 气虚质 counts ten answers: five of them 总是 score under four of 阳虚质's seven
		tcmTest(uia, 0, 1, 2, 3, 15, 16, 17, 18, 19);
		assertEquals("阳虚质", text(uia, TEXTS[8]));
	}

	// nickname 2-8 letters, digits, _ or Chinese; a refused one keeps the dialog for another try
	@Test
	public void nicknameRulesKeepTheDialog() {
		MainActivity main = TestApp.firstRun();
		UserInfoActivity uia = fromMenu(main, R.id.Button02, UserInfoActivity.class);
		AlertDialog name = row(uia, 0);
		EditText input = (EditText) shadowOf(name).getView();
		// Pairs each refused input with the toast it gets: one letter, nine characters, and text
		// with a space.
		String[][] refused = { { "a", "昵称长度为2-8个字符！" }, { "名字太长了一二三四", "昵称长度为2-8个字符！" },
				{ "ab cd", "昵称中请不要包含特殊字符！" } };
		for (String[] r : refused) {
			input.setText(r[0]);
			press(name, DialogInterface.BUTTON_POSITIVE);
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
			assertEquals("", text(uia, TEXTS[0]));
			// The dialog stays attached after a refusal, so the text can be corrected in place.
			assertTrue(name.getWindow().getDecorView().isAttachedToWindow());
		}
		input.setText("吃货2号");
		press(name, DialogInterface.BUTTON_POSITIVE);
		assertEquals("吃货2号", text(uia, TEXTS[0]));
		// An accepted nickname closes the dialog and shows in row 0.
		assertFalse(name.isShowing());
	}

	// the account is an email or a mobile number and comes with a 6-16 character password
	@Test
	public void accountChecksRefuseBeforeSending() {
		MainActivity main = TestApp.firstRun();
		String id = app().getUserInfo().get("UserID");
		UserInfoActivity uia = fromMenu(main, R.id.Button02, UserInfoActivity.class);
		// Each case gets one toast and leaves the screen open: a malformed address, a refused
		// number, a missing password, a missing account, and passwords of 5 and 17 characters.
		String[][] refused = { { "abc@mail", "secret77", "请填写正确的邮箱或手机号码" },
				{ "12345678901", "secret77", "请填写正确的邮箱或手机号码" }, { newEmail(), "", "请填写密码" },
				{ "", "secret77", "请填写账号" }, { newEmail(), "12345", "密码必须为6-16位" },
				{ newEmail(), "12345678901234567", "密码必须为6-16位" } };
		for (String[] r : refused) {
			signUp(uia, r[0], r[1]);
			uia.findViewById(R.id.button1).performClick();
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
			assertFalse(uia.isFinishing());
		}
		// "139" plus eight digits of nanoTime makes an 11-digit number the checks accept,
		// different on each run.
		String mobile = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		signUp(uia, mobile, "secret77");
		save(uia);
		// A mobile sign-up stores the number and leaves the email null, which ifnull shows as
		// empty.
		assertEquals("|" + mobile, TestApp.userDb(id, "SELECT ifnull(UserEmail, '') || '|' || UserMobile FROM user WHERE UserID = ?", id));

		// signed up: the account shows and the password row offers a change
		uia = fromMenu(main, R.id.Button02, UserInfoActivity.class);
		// After sign-up the sign-up fields are hidden and the account's number is shown instead.
		assertFalse(uia.findViewById(R.id.sign_account_layout).isShown());
		assertTrue(text(uia, R.id.textView3).contains(mobile));
		assertEquals("修改密码", text(uia, R.id.TextView05));
	}

	// login on a fresh install brings the profile and needs; empty fields and a wrong password are refused
	@Test
	public void loginOnFreshInstallBringsProfileAndNeeds() {
		MainActivity main = TestApp.firstRun();
		String id = app().getUserInfo().get("UserID");
		UserInfoActivity uia = fromMenu(main, R.id.Button02, UserInfoActivity.class);
		fillBody(uia, "女", "重体力");
		String email = newEmail();
		signUp(uia, email, "pass1234");
		save(uia);

		// Signing out and running firstRun again acts as a new install: a fresh trial account with
		// its own needs.
		AppMethod.exitUser(main, app().getUserInfo(), app()); // a fresh install
		main = TestApp.firstRun();
		String trialID = account().getString("userID", "-1");
		String trialEnergy = String.valueOf(app().getUserNeed().get("能量"));
		LoginActivity login = fromMenu(main, R.id.Button01, LoginActivity.class);
		EditText account = (EditText) login.findViewById(R.id.editText1);
		EditText password = (EditText) login.findViewById(R.id.editText2);
		// Both fields empty, and then only the account filled, give the same toast before any
		// request is sent.
		login.findViewById(R.id.button1).performClick();
		assertEquals("账号和密码都不能为空！", ShadowToast.getTextOfLatestToast());
		account.setText(email);
		login.findViewById(R.id.button1).performClick();
		assertEquals("账号和密码都不能为空！", ShadowToast.getTextOfLatestToast());

		password.setText("pass12345");
		login.findViewById(R.id.button1).performClick();
		// The server refuses the wrong password, so the test waits for its toast, and the trial
		// account stays signed in.
		TestApp.waitFor(() -> "验证失败！用户名或密码错误。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals(trialID, account().getString("userID", "-1"));

		password.setText("pass1234");
		login.findViewById(R.id.button1).performClick();
		TestApp.waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// After the login, userID in the preferences names the signed-up account, and its profile
		// is brought from the server.
		assertEquals(id, account().getString("userID", "-1"));
		assertEquals("女|1990-05|重体力|江苏省", TestApp.userDb(id,
				"SELECT UserSex || '|' || UserBirth || '|' || UserLobor || '|' || UserProv FROM userinfo WHERE UserID = ?", id));
		// The login brings all 15 needs rows into the local database.
		assertEquals("15", TestApp.userDb(id, "SELECT COUNT(*) FROM usneed WHERE UserID = ?", id));
		String energy = TestApp.userDb(id, "SELECT RValue FROM usneed WHERE RType = 'energy'");
		assertEquals(TestApp.serverColumn("SELECT RValue FROM user_needs WHERE UserID = ? AND RType = 'energy'", id),
				Arrays.asList(energy));
		assertFalse(energy.equals(trialEnergy));
		assertEquals(Integer.valueOf(energy), app().getUserNeed().get("能量"));
		assertEquals("女", app().getUserInfo().get("UserSex"));
	}

	@Test
	public void aboutShowsVersionAndOpensItsTargets() {
		MainActivity main = TestApp.firstRun();
		TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the day's own update check
		AlertDialog daily = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissed so that the manual check below can be told apart from it by identity.
		daily.dismiss();
		AboutActivity about = fromMenu(main, R.id.Button06, AboutActivity.class);
		// The screen shows the installed version name, which is 1.0.
		assertEquals("当前版本：1.0", text(about, R.id.TextView03));
		int[] rows = { R.id.grade, R.id.weibo, R.id.site };
		String[] uris = { "market://details?id=com.jalnefen", "http://e.weibo.com/example_app", "http://www.app.example" };
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			Intent it = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, it.getAction());
			assertEquals(uris[i], it.getDataString());
		}
		// With no WeChat installed, the row only toasts and starts nothing.
		about.findViewById(R.id.weixin).performClick();
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(about).getNextStartedActivity());

		// The manual check must show the offer titled soft_update_title, which needs the server's
		// version code to be newer than the installed one.
		about.findViewById(R.id.upgrade).performClick();
		TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != daily);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals(about.getString(R.string.soft_update_title), shadowOf(offer).getTitle().toString());
	}

	@Test
	public void feedbackSendsTextTheServerStores() {
		MainActivity main = TestApp.firstRun();
		String id = app().getUserInfo().get("UserID");
		FeedbackActivity feedback = fromMenu(main, R.id.Button05, FeedbackActivity.class);
		// An empty message is refused with a toast and the screen stays open.
		feedback.findViewById(R.id.btn_sumbit).performClick();
		assertEquals("不能为空！！！", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.ed_message)).setText("希望多一些素菜");
		feedback.findViewById(R.id.btn_sumbit).performClick();
		TestApp.waitFor(feedback::isFinishing);
		assertEquals("谢谢您的宝贵意见,我们会做得更好！", ShadowToast.getTextOfLatestToast());
		// The server keeps exactly the text sent, under the user's id.
		assertEquals(Arrays.asList("希望多一些素菜"), TestApp.serverColumn("SELECT Content FROM feedback WHERE UserID = ?", id));
	}

	// ChooseTemplate, started by an Intent
	@Test
	public void chooseTemplateMakesTrialAccountAndOpensMain() {
		// Resetting the database stands for a fresh process in which no user database is open yet.
		UserDB.resetDB(); // a fresh process: no user db open yet
		ChooseTemplate choose = Robolectric.buildActivity(ChooseTemplate.class,
				new Intent(RuntimeEnvironment.getApplication(), ChooseTemplate.class)).setup().get();
		// button2 asks the server for a trial account; the test waits until MainActivity has been
		// started.
		choose.findViewById(R.id.button2).performClick();
		TestApp.waitFor(() -> shadowOf(choose).peekNextStartedActivity() != null);
		assertEquals("请求成功！", ShadowToast.getTextOfLatestToast());
		Intent main = shadowOf(choose).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		String id = account().getString("userID", "-1");
		// The trial account's profile on the server has the age group "中年".
		assertEquals(Arrays.asList("中年"), TestApp.serverColumn("SELECT UserAgeGroup FROM profiles WHERE UserID = ?", id));
		// The local userinfo table is created for the new account, under its id.
		assertEquals(id, TestApp.userDb(id, "SELECT UserID FROM userinfo"));
		MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertFalse(screen.isFinishing());
	}
}
