/*
 * Logs a user in through a chain of two requests, all sharing one progress dialog. The login
 * button checks that both fields are filled and posts account and password to `Config.LOGIN`.
 * `handleResult` parses the reply, and on success `dealCheckTrue` writes the user's rows into a
 * per-user `UserDB` and saves account data in `SharedPreferences`. It then fills the shared
 * `userInfo` map. Only after that does the `onSucceed` handler start `AppMethod.getRNI`, whose
 * listener `jcb` stores the result, closes the dialog and finishes the activity. Every failure
 * path dismisses the dialog and leaves the screen open.
 */
package com.jalnefen.activity;

import com.jalnefen.config.Config;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.app.MyApplication;
import com.obrivo.framework.widget.JDialog;
import com.jalnefen.R;
import com.jalnefen.controller.AppMethod;
import com.lee.widget.MyTemplateHeader;

import java.util.HashMap;

import net.melnovo.http.JHttpService;
import net.melnovo.utils.JLog;
import net.melnovo.utils.JStaAct;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private static final String GET_DATA_FAILED = "加载数据出错，请重试！";
	private static final String NETWORK_INAVAILABLE = "网络无连接，请检查网络连接！";
	private static final String INIT_FAILED = "初始化数据出错！";
	private static final String LOGIN_COMPLETE = "登录成功";
	private static final String LOAD_TIPS = "正在验证，请稍等。。。";
	private static final String NOT_EMPTY = "账号和密码都不能为空！";
	private static final String REQUEST_FAILD = "验证失败！用户名或密码错误。";
	private static final String LOG_TAG = LoginActivity.class.getSimpleName();

	private MyTemplateHeader myTemplateHeader;
	private EditText accountText, passwordText;
	/**
	 * `account` and `password` hold the values last submitted; `tips` takes the server's loginTips
	 * text when a reply is parsed.
	 */
	private String account, password, tips;
	private Button login;
	private JDialog loadDialog;
	private JsonHttpService http;

	/**
	 * Holds the raw loginFlag string, and `handleResult` recognises only the exact values "true"
	 * and "false".
	 */
	private String flag;

	private MyApplication app;
	private HashMap<String, String> userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		initWidgets();
	}

	private void initWidgets() {
		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader);
		myTemplateHeader.setHeaderTitleText("登录");
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
		
		accountText = (EditText) findViewById(R.id.editText1);
		accountText.setInputType(InputType.TYPE_CLASS_TEXT);
		passwordText = (EditText) findViewById(R.id.editText2);
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		accountText.setText("");
		passwordText.setText("");
		// One dialog instance spans both requests: the login request shows it, `jcb` changes its
		// text, and whichever callback ends the chain dismisses it.
		loadDialog = new JDialog(LoginActivity.this, LOAD_TIPS);
		
		login = (Button) findViewById(R.id.button1);
		login.setOnClickListener(loginClick);

		app = (MyApplication) getApplication();
		// This is the application's shared map; `dealCheckTrue` passes it to
		// `AppMethod.initUserData`, and the success path reads "UserID" from it to start the
		// second request.
		userInfo = app.getUserInfo();
	}

	private View.OnClickListener loginClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			account = accountText.getText().toString();
			password = passwordText.getText().toString();
			// Both fields must be non-empty, though input made only of spaces still passes this
			// check.
			if (!account.equals("") && !password.equals("")) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("account", account);
				param.put("password", password);
				
				JHttpService http = new JHttpService();
				http.setContext(getApplicationContext());
				http.setUrl(Config.LOGIN);
				http.setParams(param);

				http.setListener(new JHttpService.RequestListener() {

					@Override
					public void onSucceed(String jsonStr) {
						JLog.d(LOG_TAG, "onSucceed");
						// The second request starts only after the reply is parsed and the user
						// data is stored. On a false result the dialog must be closed here,
						// because `jcb` will never run.
						if(handleResult(jsonStr))
							AppMethod.getRNI(getApplicationContext(), jcb, userInfo.get("UserID"));
						else{
							loadDialog.dismiss();
							JToast.show(getApplicationContext(), REQUEST_FAILD);
						}
					}

					@Override
					public void onStart() {
						JLog.d(LOG_TAG, "onStart");
						loadDialog.show();
					}

					@Override
					public void onFail() {
						JToast.show(getApplicationContext(), REQUEST_FAILD);
						JLog.d(LOG_TAG, "onFail");
						loadDialog.dismiss();
					}

				});
				http.executePost();
			} else
				JToast.show(getApplicationContext(), NOT_EMPTY);

		}
	};

	private View.OnClickListener retrieveClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Listener for the follow-up request: it keeps the login dialog open with new text, and on
	 * success stores the result and closes the login screen.
	 */
	private JHttpService.RequestListener jcb = new JHttpService.RequestListener() {

		@Override
		public void onStart() {
			JLog.d(LOG_TAG, "onStart");
			loadDialog.setShowText("正在加载用户信息。。。");
		}

		@Override
		public void onSucceed(String jsonStr) {
			JLog.d(LOG_TAG, "onSucceed");
			AppMethod.handleRNIResult(jsonStr, userInfo.get("UserID"));
			// The user need kept in the application is cleared before the activity finishes.
			app.setUserNeed(null);
			loadDialog.dismiss();
			JToast.show(getApplicationContext(), LOGIN_COMPLETE);
			LoginActivity.this.finish();
		}

		@Override
		public void onFail() {
			JLog.d(LOG_TAG, "onFail");
			loadDialog.dismiss();
		}

	};

	/**
	 * Expects a reply of the form {"root":{"loginFlag","loginTips","userInfo":{...}}} and returns
	 * true only when loginFlag is "true" and `dealCheckTrue` stored everything. A missing key
	 * throws `JSONException`, which shows the failure toast and leaves the result false.
	 */
	private boolean handleResult(String jsonStr) {
		boolean success = false;
		try {
			JSONObject obj = new JSONObject(jsonStr).getJSONObject("root");
			flag = obj.getString("loginFlag");
			tips = obj.getString("loginTips");

			// 如果返回标记值为false则登录失败
			if (flag.equals("false")) {
				success = false;
			} else if (flag.equals("true")) {
				// 先清空UserDB中的缓存数据
				UserDB userdb = UserDB.getInstance();
				// Closes the current `UserDB` instance before `dealCheckTrue` re-initialises it
				// with the file for the user who just logged in.
				userdb.closeDB();
				
				// 当登录验证成功后，把用户的资料存入本地SQLLite中
				JSONObject objUserInfo = obj.getJSONObject("userInfo");
				if (dealCheckTrue(objUserInfo))
					success = true;
			}

		} catch (JSONException e) {
			JToast.show(getApplicationContext(), REQUEST_FAILD);
			e.printStackTrace();
		}
		return success;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles every single quote so a value can sit inside the quoted literals of the INSERT
		// statements; for example O'Brien becomes O''Brien.
		return value.replace("'", "''");
	}

	/**
	 * Every field is read with `getString`, so a single missing key stops the method before
	 * anything is written and makes it return false.
	 */
	private boolean dealCheckTrue(JSONObject objUserInfo) {

		try {
			String userID = objUserInfo.getString("UserID");
			String userName = objUserInfo.getString("UserName");
			String userEmail = objUserInfo.getString("UserEmail");
			String userMobile = objUserInfo.getString("UserMobile");
			String userQQ = objUserInfo.getString("UserQQ");
			String userDevice = objUserInfo.getString("UserDevice");
			String userPass = objUserInfo.getString("UserPass");
			String userActivation = objUserInfo.getString("UserActivation");
			String userPm = objUserInfo.getString("UserPm");
			String userLastLog = objUserInfo.getString("UserLastLog");

			String userNickname = objUserInfo.getString("UserNickname");
			String userSex = objUserInfo.getString("UserSex");
			String userHeight = objUserInfo.getString("UserHeight");
			String userWeight = objUserInfo.getString("UserWeight");
			String userBirth = objUserInfo.getString("UserBirth");
			String userEffect = objUserInfo.getString("UserEffect");
			String userLobor = objUserInfo.getString("UserLobor");
			String userProv = objUserInfo.getString("UserProv");
			String userTCM = objUserInfo.getString("UserTCM");
			String userRegTime = objUserInfo.getString("UserRegTime");

			// 使用SQLite数据库来缓存用户资料
			UserDB.initInstance(LoginActivity.this, userID + ".db", Config.udbVersion);
			UserDB db = UserDB.getInstance();

			String sql0 = "INSERT INTO `user`(`UserID`, `UserName`, `UserEmail`, `UserMobile`, `UserQQ`, `UserDevice`, `UserPass`, "
					+ "`UserActivation`, `UserPm`, `UserLastLog`) " + "\t\t"
					+ "VALUES ('" + escapeSql(userID) + "','" + escapeSql(userName) + "','"
					+ escapeSql(userEmail) + "','" + escapeSql(userMobile) + "','" + escapeSql(userQQ) + "','"
					+ escapeSql(userDevice) + "','" + escapeSql(userPass) + "','" + escapeSql(userActivation)
					+ "','" + escapeSql(userPm) + "','" + escapeSql(userLastLog) + "')";
			String sql1 = "INSERT INTO `userinfo`(`UserID`, `UserNickname`, `UserSex`, "
					+ "`UserHeight`, `UserWeight`, `UserBirth`, `UserEffect`, "
					+ "`UserLobor`, `UserProv`, `UserTCM`, `UserRegTime`) "
					+ "VALUES ('"
					+ escapeSql(userID)
					+ "','"
					+ escapeSql(userNickname)
					+ "','"
					+ escapeSql(userSex)
					+ "','"
					+ escapeSql(userHeight)
					+ "','"
					+ escapeSql(userWeight)
					+ "','"
					+ escapeSql(userBirth)
					+ "','"
					+ escapeSql(userEffect)
					+ "','"
					+ escapeSql(userLobor)
					+ "','"
					+ escapeSql(userProv)
					+ "','"
					+ escapeSql(userTCM)
					+ "','"
					+ escapeSql(userRegTime) + "')";
			// The user row is inserted before the userinfo row. If the second insert throws, the
			// generic catch returns false even though the first row may already be stored.
			db.execute(sql0);
			db.execute(sql1);
			
			DLog.e(LOG_TAG, sql1);

			/* 用户帐号登录信息存储在/data/data/PACKAGE_NAME/shared_prefes下的userAccount.xml */
			SharedPreferences settings = getSharedPreferences("userAccount",
					MODE_PRIVATE);
			SharedPreferences.Editor localEditor = settings.edit();
			localEditor.putString("userID", userID);
			localEditor.putString("email", userEmail);
			localEditor.putString("mobile", userMobile);
			localEditor.putString("password", userPass);
			// 更新使用时间戳:System.currentTimeMillis()
			localEditor.putString("lastUsingDate",
					String.valueOf(System.currentTimeMillis()));
			// `commit` writes synchronously, so the saved account values are on disk before
			// `initUserData` runs.
			localEditor.commit();

			// 初始化userInfo数据
			DLog.e(LOG_TAG, userID);
			// A failure here only shows `INIT_FAILED`; the method still returns true and the login
			// chain carries on.
			if (!AppMethod.initUserData(userInfo, userID))
				JToast.show(getApplicationContext(), INIT_FAILED);

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {
		
		@Override
		public void OnClickRightButton() {

		}
		
		@Override
		public void OnClickLeftButton() {
			LoginActivity.this.finish();
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		JStaAct.pause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JStaAct.resume(this);
	}
}
