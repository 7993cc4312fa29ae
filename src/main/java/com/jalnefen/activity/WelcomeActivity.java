/*
 * Shows a full-screen welcome screen that decides how the app starts and then opens MainActivity.
 * If an old single-file database exists, onCreate first copies the last-used account into a new
 * per-user database, deletes the old files and saves the user ID; a failure is only shown as a
 * toast. initData then reads the saved user ID from the "userAccount" preferences: with none it
 * shows FirstLoadDialog, otherwise the background Load task opens the user database and loads user
 * data. The server path runs httpRequest, then handleResult and createDB, then AppMethod.getRNI
 * with the jcb listener, which opens MainActivity on success. These steps share the userID,
 * userInfo, app and loadDialog fields.
 */
package com.jalnefen.activity;

import com.jalnefen.config.Config;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obrivo.framework.app.BaseActivity;
import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.app.MyApplication;
import com.obrivo.framework.widget.JDialog;
import com.jalnefen.R;
import com.jalnefen.controller.AppMethod;
import com.jalnefen.controller.ObrivoDB;
import com.jalnefen.controller.FirstLoadDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.melnovo.http.JHttpService;
import net.melnovo.utils.JLog;
import net.melnovo.utils.JStaAct;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks, listeners and the Load task are inner objects, so they read and write this activity's
 * fields directly instead of receiving values as arguments.
 */
public class WelcomeActivity extends BaseActivity {
	// ---Debug ---//
	private static final String LOG_TAG = WelcomeActivity.class
			.getSimpleName();

	// ---請求服務器部分---//
	private HashMap<String, String> userInfo;
	/**
	 * Indexes 0 to 2 match the button tags set in initDailog; the selected entry is sent to the
	 * server as the timeLife parameter.
	 */
	private static final String[] ageArr = { "青年", "中年", "老年" };

	// ---加載部分 & 提示框---//
	private FirstLoadDialog firstLoadDialog;
	private MyApplication app;
	private String userID;
	/**
	 * Created only in initDailog; the httpRequest callbacks and jcb call show, setShowText and
	 * dismiss on it, so initDailog must run before any request starts.
	 */
	private JDialog loadDialog;

	// ---年龄提示框---//

	// 控件
	private AlertDialog.Builder chAgeBuil;
	private AlertDialog chAgeDialog;

	// ---服務器請求---//
	private static final String DIALOG_TITLE = "请选择您的年龄段";
	private static final String DIALOG_MESSAGE = "如果想得到更准确的食材推荐，请在菜单里填写详细资料。";
	private static final String REQUEST_SUCCESS = "请求成功！";
	private static final String REQUEST_FAILD = "请求失败了哦，请稍后重试！";
	private static final String GET_DATA_FAILED = "加载数据出错，请重试！";
	private static final String LOAD_FIELD = "初始化用户数据出错，正在关闭！";
	private static final String NETWORK_INAVAILABLE = "网络无连接，请检查网络连接！";
	private static final String LOAD_TIPS = "正在处理请求，请稍等。。。";

	private TelephonyManager tm;
	/**
	 * Stays empty until initDailog reads it from TelephonyManager; httpRequest sends it as the
	 * devicedId parameter.
	 */
	private String devicedId = "";
	private JsonHttpService recommHTTP;
	/**
	 * Holds the registerFlag text from the most recent server reply; handleResult acts only when
	 * it equals "true".
	 */
	private String flag;

	// ---升级部分，旧版数据需要迁移---//
	private static final String UPDATE_TIPS = "正在升级应用，请保持网络连接";
	private static final String UPDATE_TRUE_TIPS = "应用升级成功";
	private static final String UPDATE_FALSE_TIPS = "应用升级失败！您可以先删除旧应用再安装新应用，谢谢！";
	/**
	 * Set from getVersionCode in onCreate and written to preferences as "versionNumber" only after
	 * a successful migration; it stays 0 if the package lookup fails.
	 */
	private int nowVersionNumber = 0;
	private JDialog updateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ---设置全屏部分---//
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// ---設置界面---//
		setContentView(R.layout.activity_welcome);

		// ---首先读取版本号---//
		SharedPreferences settings = getSharedPreferences("userAccount", MODE_PRIVATE);

		nowVersionNumber = getVersionCode();

		// ---旧版数据库文件存在时，把旧数据迁移到新的用户数据库里---//
		File cscdb_demo = new File(
				"/data/data/com.jalnefen/cscpb.db");

		// The old file's presence is the only trigger, and a successful run deletes that file, so
		// the migration runs at most once; any exception leaves the file and retries on the next
		// launch.
		if (cscdb_demo.exists()) {
			try {
				// 创建升级提示框
				updateDialog = new JDialog(WelcomeActivity.this, UPDATE_TIPS);
				// 保存最新用户数据使用列表
				HashMap<String, String> demo = new HashMap<String, String>();
				// 保存最新用户数据使用列表ID，为删除数据库文件做准备
				List<String> userIDList = new ArrayList<String>();
				// 打开旧版数据库
				ObrivoDB channel_ID_DB_demo = new ObrivoDB();
				// Only rows marked UsLastUse = 1 are read; if several match, each pass overwrites
				// the same keys, so the last row's values win and an empty result leaves the map
				// without them.
				Cursor userpermission_demo = channel_ID_DB_demo.pdb
						.rawQuery("SELECT * FROM user WHERE UsLastUse = 1;",
								null);
								
				// 获取用户账号数据
				while (userpermission_demo.moveToNext()) {
					// Column 0 and column 1 are stored under the fixed keys "userID" and
					// "accountID"; columns 2 to 10 use their own column names, which the later
					// lookups such as "UsEmail" depend on. A null becomes "".
					demo.put("userID", userpermission_demo.getString(0) == null ? ""
							: userpermission_demo.getString(0));
					demo.put("accountID", userpermission_demo.getString(1) == null ? ""
							: userpermission_demo.getString(1));
					demo.put(userpermission_demo.getColumnName(2),
							userpermission_demo.getString(2) == null ? ""
									: userpermission_demo.getString(2));
					demo.put(userpermission_demo.getColumnName(3),
							userpermission_demo.getString(3) == null ? ""
									: userpermission_demo.getString(3));
					demo.put(userpermission_demo.getColumnName(4),
							userpermission_demo.getString(4) == null ? ""
									: userpermission_demo.getString(4));
					demo.put(userpermission_demo.getColumnName(5),
							userpermission_demo.getString(5) == null ? ""
									: userpermission_demo.getString(5));
					demo.put(userpermission_demo.getColumnName(6),
							userpermission_demo.getString(6) == null ? ""
									: userpermission_demo.getString(6));
					demo.put(userpermission_demo.getColumnName(7),
							userpermission_demo.getString(7) == null ? ""
									: userpermission_demo.getString(7));
					demo.put(userpermission_demo.getColumnName(8),
							userpermission_demo.getString(8) == null ? ""
									: userpermission_demo.getString(8));
					demo.put(userpermission_demo.getColumnName(9),
							userpermission_demo.getString(9) == null ? ""
									: userpermission_demo.getString(9));
					demo.put(userpermission_demo.getColumnName(10),
							userpermission_demo.getString(10) == null ? ""
									: userpermission_demo.getString(10));
					DLog.e(LOG_TAG,
							"-----------------------------------------------------");
				}
				// 关闭
				userpermission_demo.close();

				// 获取用户用户所有ID，为删除所有多余数据库做准备
				Cursor userID_demo = channel_ID_DB_demo.pdb.rawQuery(
						"SELECT UsId FROM user;", null);

				// 获取用户用户所有ID
				while (userID_demo.moveToNext()) {
					// All account IDs are collected, not just the last-used one, so that every
					// per-user file can be deleted after the copy.
					userIDList.add(userID_demo.getString(0));
				}

				// 关闭
				userID_demo.close();

				// 获取用户账号数据
				Cursor userpermission1_demo = channel_ID_DB_demo.udb
						.rawQuery("SELECT * FROM userinfo;", null);

				// 获取用户账号数据
				while (userpermission1_demo.moveToNext()) {
					// userinfo rows go into the same map by column name, so a column named like an
					// earlier key replaces it, and with several rows the last one wins.
					demo.put(userpermission1_demo.getColumnName(0),
							userpermission1_demo.getString(0) == null ? ""
									: userpermission1_demo.getString(0));
					demo.put(userpermission1_demo.getColumnName(1),
							userpermission1_demo.getString(1) == null ? ""
									: userpermission1_demo.getString(1));
					demo.put(userpermission1_demo.getColumnName(2),
							userpermission1_demo.getString(2) == null ? ""
									: userpermission1_demo.getString(2));
					demo.put(userpermission1_demo.getColumnName(3),
							userpermission1_demo.getString(3) == null ? ""
									: userpermission1_demo.getString(3));
					demo.put(userpermission1_demo.getColumnName(4),
							userpermission1_demo.getString(4) == null ? ""
									: userpermission1_demo.getString(4));
					demo.put(userpermission1_demo.getColumnName(5),
							userpermission1_demo.getString(5) == null ? ""
									: userpermission1_demo.getString(5));
					demo.put(userpermission1_demo.getColumnName(6),
							userpermission1_demo.getString(6) == null ? ""
									: userpermission1_demo.getString(6));
					demo.put(userpermission1_demo.getColumnName(7),
							userpermission1_demo.getString(7) == null ? ""
									: userpermission1_demo.getString(7));
					demo.put(userpermission1_demo.getColumnName(8),
							userpermission1_demo.getString(8) == null ? ""
									: userpermission1_demo.getString(8));
					demo.put(userpermission1_demo.getColumnName(9),
							userpermission1_demo.getString(9) == null ? ""
									: userpermission1_demo.getString(9));
					demo.put(userpermission1_demo.getColumnName(10),
							userpermission1_demo.getString(10) == null ? ""
									: userpermission1_demo.getString(10));
					DLog.e(LOG_TAG,
							"-----------------------------------------------------");
				}
				// 关闭
				userpermission1_demo.close();

				// ---删除老版本数据，后面在统一删除了---//

				channel_ID_DB_demo.closedb();

				// ---创建最新版本数据库---//
				UserDB.initInstance(
						WelcomeActivity.this,
						demo.get("userID") + ".db", Config.udbVersion);

				// ---设置用户账号信息表---//
				String userSQL = "INSERT INTO user (UserID, UserName, UserEmail, UserMobile, " +
								"UserQQ, UserDevice, UserPass, UserActivation, UserPm, UserLastLog" +
								") VALUES ("
						+ sqlText(demo.get("userID")) + ", " 
						+ sqlText(demo.get("accountID")) + ", " 
						+ sqlText(demo.get("UsEmail")) + ", "
						+ sqlText(demo.get("UsMobile")) + ", "
						+ sqlText(demo.get("UsQQ")) + ", " 
						+ sqlText(demo.get("UsDevice")) + ", " 
						+ sqlText(demo.get("UsPass")) + ", " 
						+ sqlText(demo.get("UsActivation")) + ", " 
						+ sqlText(demo.get("UsPm")) + ", " 
						+ "datetime());";

				// ---设置用户信息表---//
				String userinfoSQL = "INSERT INTO userinfo (UserID, UserNickname, " +
										"UserSex, UserHeight, UserWeight, UserBirth, " +
										"UserEffect, UserLobor, UserProv, UserTCM, UserRegTime" +
										") VALUES ("
						+ sqlText(demo.get("userID")) + ", "
						+ sqlText(demo.get("UsName")) + ", "
						+ sqlText(demo.get("UsSex")) + ", "
						+ sqlText(demo.get("UsHeight")) + ", "
						+ sqlText(demo.get("UsWeight")) + ", "
						+ sqlText(demo.get("UsBirth")) + ", "
						+ sqlText(demo.get("UsEffic")) + ", "
						+ sqlText(demo.get("Uslobor")) + ", "
						+ sqlText(demo.get("UsProv")) + ", "
						+ sqlText(demo.get("UsTCM")) + ", "
						+ sqlText(demo.get("UsRegTime"))
						+ ");";

				// The new database file is named userID + ".db". Both INSERT statements quote
				// every value through sqlText and stamp UserLastLog with SQLite datetime().
				UserDB userdb = UserDB.getInstance();

				// ---最新版本建表完成---//
				userdb.execute(userSQL);
				// user is inserted before userinfo; if either fails, control jumps to the catch,
				// which skips the file deletion and the preference write below.
				userdb.execute(userinfoSQL);

				// 清空前一版本数据库
				File testf = new File(
						"/data/data/com.jalnefen/cscpb.db");
				// The old database is removed only after both inserts succeed, so a failed
				// migration can read it again.
				if (testf.exists() && testf.isFile()) {
					testf.delete();
				}

				// 删除各用户的旧数据库文件
				for (int j = 0; j < userIDList.size(); j++) {
					// Per-user old files sit in the app data directory under the raw ID with no
					// extension, unlike the new userID + ".db" files.
					File f = new File(
							"/data/data/com.jalnefen/"
									+ userIDList.get(j));

					if (f.exists() && f.isFile()) {
						f.delete();
					}
				}

				// 把用户版本号存入配置
				SharedPreferences.Editor localEditor = settings.edit();
				localEditor.putInt("versionNumber", nowVersionNumber);
				// Saving userID here makes initData treat this launch as a returning user and run
				// Load instead of the first-run dialog.
				localEditor.putString("userID", demo.get("userID"));
				// commit writes synchronously, so initData, which runs next, reads the stored
				// values.
				localEditor.commit();
			} catch (Exception e) {
				// 升级失败时提示，继续正常启动
				JToast.show(getApplicationContext(), UPDATE_FALSE_TIPS);
			}
		}

		// This runs whether or not the upgrade block above succeeded: a failure is only shown.
		initData();

	}

	// ---SQL文本字面量---//
	private static String sqlText(String value) {
		// String.valueOf turns a missing map value into the text "null" before quoting;
		// sqlEscapeString wraps the value in single quotes and doubles inner quotes, so O'Neil
		// becomes 'O''Neil'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/*
	 * 获取当前程序的版本号
	 */
	private int getVersionCode() {
		PackageInfo pi;
		// Starts at 0, and that is the result when the package name is not found.
		int versionCode = 0;
		try {
			pi = getPackageManager().getPackageInfo("com.jalnefen", 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with JStaAct.resume in onResume so the two lifecycle events are reported
		// together.
		JStaAct.pause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JStaAct.resume(this);
	}

	/*
	 * 初始化Dailog
	 */
	private void initDailog() {
		// ---首先 实例化一个dialog---//
		loadDialog = new JDialog(WelcomeActivity.this, LOAD_TIPS);

		// TelephonyManager_getDeviceId----//
		tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The ID is kept in a field because the age listeners pass it to httpRequest later, after
		// this method has returned.
		devicedId = tm.getDeviceId();

		// 实例化提示框布局---//
		View age = LayoutInflater.from(WelcomeActivity.this).inflate(
				R.layout.template_first_loading_dialog, null);

		// ---控制提示文字---//
		TextView dialogTitle = (TextView) age.findViewById(R.id.textView1);
		dialogTitle.setText(DIALOG_TITLE);
		TextView dialogMessage = (TextView) age.findViewById(R.id.textView2);
		dialogMessage.setText(DIALOG_MESSAGE);

		// ---控制选择按钮---//
		Button ageB0 = (Button) age.findViewById(R.id.button1);
		// Each tag is the index into ageArr that ageClick reads back: button1 gives 0, button2
		// gives 1, button3 gives 2.
		ageB0.setTag(0);

		Button ageB1 = (Button) age.findViewById(R.id.button2);
		ageB1.setTag(1);

		Button ageB2 = (Button) age.findViewById(R.id.button3);
		ageB2.setTag(2);

		// ---控制提示框---//
		this.chAgeBuil = new AlertDialog.Builder(this);
		// ---绑定提示框界面---//
		this.chAgeBuil.setView(age);
		// ---提示框打开方式---//
		this.chAgeBuil.setCancelable(false);
		// ---建立提示框---//
		this.chAgeDialog = this.chAgeBuil.create();
		// The builder was made non-cancelable, so the dialog stays open until the code dismisses
		// it.
		this.chAgeDialog.show();

	}

	// ---初始化POST服务器---//
	private void httpRequest(String timeLife, String devicedId) {
		// ---初始化POST参数部分---//
		// ---设置POST参数---//
		HashMap<String, String> recommParam = new HashMap<String, String>();
		// The server receives exactly two form fields, the device ID and the chosen age band.
		recommParam.put("devicedId", devicedId);
		recommParam.put("timeLife", timeLife);

		this.recommHTTP = new JsonHttpService(getApplicationContext());
		this.recommHTTP
				.setRequestUrl(Config.TRIAL);
		this.recommHTTP.setParameter(recommParam);
		// ---跟踪回调函数部分---//
		this.recommHTTP
				.setGetJsonDataListener(new JsonHttpService.JsonCallBack() {

					@Override
					public void onSucceed(JSONObject data) {
						// A true result means the user database and data are ready, so getRNI
						// fetches further data under the "UserID" key of the app's user map and
						// reports to jcb. In both branches loadDialog is dismissed later, either
						// here or in jcb.
						if (handleResult(data)) {
							// 请求数据部分，分析加载本地程序数据，实现界面跳转
							AppMethod.getRNI(
									getApplicationContext(),
									jcb,
									WelcomeActivity.this.app.getUserInfo().get(
											"UserID"));
						} else {
							loadDialog.dismiss();
						}

					}

					@Override
					public void onStart() {
						// The loading dialog appears when the request begins; jcb.onStart only
						// changes its text, and jcb dismisses it when done.
						loadDialog.show();
					}

					@Override
					public void onFail() {
						JToast.show(getApplicationContext(), REQUEST_FAILD);
						loadDialog.dismiss();
					}
				});
		this.recommHTTP.start();
	}

	// ---年龄段提示框监听事件--//
	private View.OnClickListener ageClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is stored as an Integer, so toString and valueOf yield 0, 1 or 2, used
			// directly as the ageArr index.
			int index = Integer.valueOf(v.getTag().toString());
			httpRequest(ageArr[index], devicedId);
		}
	};

	// ---提示框监听事件---//
	private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface arg0, int arg1) {
			// arg1 is the position of the clicked item, so it indexes ageArr the same way as the
			// button tags.
			JToast.show(getApplicationContext(), ageArr[arg1]);
			httpRequest(ageArr[arg1], devicedId);
		}
	};

	// ---返回请求结构--//
	private boolean handleResult(JSONObject root) {
		boolean ret = false;
		try {
			// Expects a reply shaped like {"root":{"userID":...,"registerFlag":...}}; a missing
			// object or key throws JSONException, which is logged, and the method returns false.
			JSONObject result = root.getJSONObject("root");
			userID = result.getString("userID");
			flag = result.getString("registerFlag");
			// Only "true" leads to database creation and user-data loading; "false" or any other
			// value leaves ret false.
			if (flag.equals("false")) {

			} else if (flag.equals("true")) {
				if (createDB()) {
					if (AppMethod.initUserData(this.userInfo,
							this.userID)) {
						ret = true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	// ---初始化启动数据---//
	private boolean initData() {

		try {
			// 加入 HTTP数据---//
			app = (MyApplication) this.getApplication();

			// userInfo is the application-wide map that AppMethod.initUserData fills and that
			// later code reads by keys such as "UserID".
			userInfo = app.getUserInfo();

			// ---初始化 GDB数据库 主要用于查询有相关缓存和数据---//
			// ---首先 打开数据库 ---//
			CSCDB.initInstance(getApplicationContext());

			// ---初始化 user ID---//
			SharedPreferences settings = getSharedPreferences("userAccount", 0);

			// "-1" is the default when no ID is stored and marks a first launch.
			userID = settings.getString("userID", "-1");

			DLog.v(LOG_TAG, "initData userID = " + userID);

			if (userID.equals("-1")) {// ---第一次打开程序---//
				// 显示dialog
				firstLoadDialog = new FirstLoadDialog(WelcomeActivity.this);
				// First launch shows FirstLoadDialog; otherwise a Load task is started.
				firstLoadDialog.show();
				DLog.v(LOG_TAG, "Is Empty");
			} else {// ---不是第一次打开---//
				// 创建本地用户数据库
				new Load().execute("");
			}

			// ---初始化 user ID 完毕---//

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during setup returns false; onCreate ignores the result.
			return false;
		}

		return true;

	}

	// ---初始化USER数据库---//
	private boolean createDB() {

		// The ID becomes a file name, so null and any value containing a path separator are
		// rejected before a database is opened.
		if (userID == null || userID.indexOf(File.separatorChar) >= 0) {
			return false;
		}

		// 初始化DB
		UserDB.initInstance(WelcomeActivity.this, new StringBuilder(
				String.valueOf(userID)).append(".db").toString(), 1);

		UserDB tableDB = UserDB.getInstance();

		// A new user row gets only the ID and a creation timestamp; the other columns are left to
		// their table defaults.
		String table1SQL = "INSERT INTO `user`(`UserID`, `UserLastLog`) VALUES ("
				+ sqlText(userID) + ",datetime());";

		String table2SQL = "INSERT INTO `userinfo`(`UserID`, `UserRegTime`) VALUES ("
				+ sqlText(userID) + ",datetime());";

		// ---第一次创建命令执行---//
		tableDB.execute(table1SQL);
		tableDB.execute(table2SQL);

		SharedPreferences settings = getSharedPreferences("userAccount", 0);
		SharedPreferences.Editor localEditor = settings.edit();
		// Storing the ID and a millisecond timestamp makes the next launch take the returning-user
		// path in initData.
		localEditor.putString("userID", userID);
		localEditor.putString("lastUsingDate",
				String.valueOf(System.currentTimeMillis()));
		localEditor.commit();

		return true;
	}

	// ---加载主界面---//
	private JHttpService.RequestListener jcb = new JHttpService.RequestListener() {

		@Override
		public void onStart() {
			JLog.d(LOG_TAG, "onStart");
			// Reuses the dialog that httpRequest's onStart already showed, changing only its text.
			loadDialog.setShowText("正在加载用户信息。。。");
		}

		@Override
		public void onSucceed(String result) {
			JLog.d(LOG_TAG, "onSucceed");
			loadDialog.dismiss();
			// MainActivity opens only if AppMethod.handleRNIResult accepts the response for the
			// current UserID; otherwise the user stays here with a toast.
			if (AppMethod.handleRNIResult(result, WelcomeActivity.this.app.getUserInfo().get("UserID"))) {
				Intent it = new Intent(WelcomeActivity.this, MainActivity.class);
				WelcomeActivity.this.startActivity(it);
				// finish removes the welcome screen so Back from MainActivity does not return to
				// it.
				finish();
			} else {
				JToast.show(getApplicationContext(),
						GET_DATA_FAILED);
			}

		}

		@Override
		public void onFail() {
			JLog.d(LOG_TAG, "onFail");
			// On failure the dialog closes without a toast, so the welcome screen remains open.
			loadDialog.dismiss();
		}

	};

	// ---本地载入数据---//
	private class Load extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Starts true and becomes false on any failed step, including an interrupted sleep.
			boolean isSuccess = true;
			try {

				SharedPreferences settings = getApplicationContext()
						.getSharedPreferences("userAccount", MODE_PRIVATE);
				SharedPreferences.Editor localEditor = settings.edit();
				// Re-saves the ID with a fresh lastUsingDate timestamp, as createDB does for new
				// users.
				localEditor.putString("userID", userID);
				localEditor.putString("lastUsingDate",
						String.valueOf(System.currentTimeMillis()));
				localEditor.commit();
				// 初始化用户数据库
				UserDB.initInstance(WelcomeActivity.this, userID + ".db", Config.udbVersion);

				// Loads the user's data into the shared userInfo map; a false result fails the
				// whole load.
				if (!AppMethod.initUserData(userInfo, userID)) {
					isSuccess = false;

					DLog.i(LOG_TAG, "!AppMethod.initUserData(userInfo, userID)");
				}

				DLog.v(LOG_TAG, userID);

			} catch (Exception e) {
				DLog.i(LOG_TAG, "Exception e");
				isSuccess = false;
				e.printStackTrace();
			}
			// 強制程序休眠 1.5秒
			try {
				// A fixed 1.5-second pause runs even after errors, so the welcome screen stays
				// visible at least that long.
				Thread.sleep(1500);

			} catch (InterruptedException e) {
				DLog.i(LOG_TAG, "InterruptedException e");
				isSuccess = false;
				e.printStackTrace();
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Success opens MainActivity; failure only shows a toast.
			if (result) {
				Intent it = new Intent(WelcomeActivity.this, MainActivity.class);
				WelcomeActivity.this.startActivity(it);

			} else {
				JToast.show(getApplicationContext(), LOAD_FIELD);

			}
			// Runs in both branches, so after a failed load the welcome screen closes.
			finish();
		}
	}

}
