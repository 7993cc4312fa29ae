/*
 * Presents the current user's profile as nine tappable rows, each opening its own dialog, and
 * saves changes to a server and then to local tables. initWidgets reads the profile map from the
 * application object, copies every field into a working value and an unchanged snapshot, builds
 * the nine dialogs and attaches one shared dismiss listener. Dialog selections write the working
 * values, and confirm buttons copy them into the row texts. The dismiss listener rolls unconfirmed
 * choices back to those texts. The save button compares working values with the snapshots, checks
 * optional account and password input, and posts only when something changed. On success the local
 * tables are updated, a second request reloads data, and the activity finishes.
 */
package com.jalnefen.activity;

import com.jalnefen.config.Config;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.app.MyApplication;
import com.obrivo.framework.widget.JDialog;
import com.jalnefen.R;
import com.jalnefen.controller.AppMethod;
import com.lee.widget.MyTemplateHeader;
import com.wheel.widget.NumericWheelAdapter;
import com.wheel.widget.WheelView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import net.melnovo.http.JHttpService;
import net.melnovo.utils.JLog;
import net.melnovo.utils.JStaAct;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity {

	private static final String LOG_TAG = UserInfoActivity.class.getSimpleName();

	/**
	 * Index i means the same row across linearLayouts, layoutsID, showTexts, textsID, alertDialogs
	 * and builders: 0 nickname, 1 sex, 2 birth, 3 height, 4 weight, 5 userEffic (health goal), 6
	 * labor, 7 province, 8 userTcm. All six arrays must keep nine entries in this order.
	 */
	private LinearLayout[] linearLayouts = new LinearLayout[9];
	private int[] layoutsID = { R.id.layout0, R.id.layout1, R.id.layout2,
			R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout6,
			R.id.layout7, R.id.layout8 };
	/**
	 * These texts hold the confirmed values. The dismiss listener, the sex and birth confirm
	 * handlers and createHealthDialog read them back, so they decide what counts as chosen between
	 * a dialog's selection and its confirmation.
	 */
	private TextView[] showTexts = new TextView[9];
	private int[] textsID = { R.id.text0, R.id.text1, R.id.text2, R.id.text3,
			R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.text8, };
	/**
	 * The init and create methods fill this array. click shows alertDialogs[tag], and
	 * dismissChoice finds a dialog's row with indexOf on this array.
	 */
	private AlertDialog[] alertDialogs = new AlertDialog[9];
	private AlertDialog.Builder[] builders = new AlertDialog.Builder[9];

	private Button buttonSave;
	private EditText account;
	private EditText password;

	private JHttpService http;
	private JsonHttpService httpRNI;

	/**
	 * Each userXxx is the working value that the dialogs edit and the save request sends. Each
	 * userOldXxx is the value loaded in initWidgets and is only compared in saveClick to decide
	 * whether anything changed. initWidgets turns null map entries into empty strings for every
	 * field except userID.
	 */
	private String userID = "", userNickName = "", userSex = "",
			userHeight = "", userWeight = "", userBirth = "", userEffic = "",
			userLabor = "", userDomicile = "", userTcm = "", userOldNickName = "",
			userOldSex = "", userOldHeight = "", userOldWeight = "",
			userOldBirth = "", userOldEffic = "", userOldLabor = "",
			userOldDomicile = "", userOldTcm = "";

	// 注册
	private String accountStr = "", accountEmail = "", accountMobile = "",
			accountPw = "";

	private MyApplication app;

	/**
	 * This is the profile map from the application object. A null or empty UserPass entry marks an
	 * account without a password yet, which switches both the layout in initWidgets and the checks
	 * in saveClick.
	 */
	private HashMap<String, String> userInfo;

	/**
	 * jcb.onStart shows this dialog, and it stays open through the follow-up reload request. Only
	 * the failure paths and the end of jcbRNI dismiss it.
	 */
	private JDialog loadDialog;

	// 注册
	private LinearLayout layoutAccount;
	private TextView showAccount;
	private TextView pwTips;

	private Button checkButton;
	private ProgressBar checkLoading;

	private String nowAccount;

	private MyTemplateHeader myTemplateHeader;

	/**
	 * These are the radio buttons of the labor dialog. choosemanualli keeps exactly one checked,
	 * and dismissChoice re-checks them from showTexts[6].
	 */
	private RadioButton laborRbLight;
	private RadioButton laborRbHeavy;
	private RadioButton laborRbModerate;

	private LinearLayout laborLight;
	private LinearLayout laborHeavy;
	private LinearLayout laborModerate;

	// 弹窗点击事件
	private OnClickListener click = new OnClickListener() {

		// The tag is the row index set in initWidgets, so a tap on row i shows alertDialogs[i].
		@Override
		public void onClick(View v) {
			int i = (Integer) v.getTag();
			alertDialogs[i].show();
		}
	};
	// 劳动强度弹窗点击事件
	private OnClickListener choosemanualli = new OnClickListener() {

		// Rows and radio buttons of the labor layout share tags 1 to 3, so tapping either the row
		// or its button picks the same level. The value goes to userLabor at once but reaches
		// showTexts[6] only on confirm, and any other tag changes nothing.
		@Override
		public void onClick(View v) {
			int i = (Integer) v.getTag();
			switch (i) {
			case 1:
				laborRbLight.setChecked(true);
				laborRbHeavy.setChecked(false);
				laborRbModerate.setChecked(false);
				userLabor = "轻体力";
				break;
			case 2:
				laborRbLight.setChecked(false);
				laborRbHeavy.setChecked(true);
				laborRbModerate.setChecked(false);
				userLabor = "重体力";
				break;
			case 3:
				laborRbLight.setChecked(false);
				laborRbHeavy.setChecked(false);
				laborRbModerate.setChecked(true);
				userLabor = "中体力";
				break;
			}
		}

	};

	// 弹窗关闭时未确认的选择作废：字段和选中项恢复为显示的值
	private DialogInterface.OnDismissListener dismissChoice = new DialogInterface.OnDismissListener() {

		// This runs on every close of any of the nine dialogs, after a confirm button's handler. A
		// confirmed value has already reached showTexts and is read back unchanged, while a
		// cancelled choice is overwritten. Birth, height and weight are not reset here because
		// their dialogs write those fields only on confirm.
		@Override
		public void onDismiss(DialogInterface dialog) {
			userNickName = showTexts[0].getText().toString();
			userSex = showTexts[1].getText().toString();
			userEffic = showTexts[5].getText().toString();
			userLabor = showTexts[6].getText().toString();
			userDomicile = showTexts[7].getText().toString();
			userTcm = showTexts[8].getText().toString();
			laborRbLight.setChecked(userLabor.equals("轻体力"));
			laborRbHeavy.setChecked(userLabor.equals("重体力"));
			laborRbModerate.setChecked(userLabor.equals("中体力"));
			// The list's checked row is reset to the shown value, so reopening the dialog shows
			// the confirmed choice. Dialogs without a list give null and skip the loop, and a
			// shown value missing from the list leaves no row checked.
			ListView list = ((AlertDialog) dialog).getListView();
			String shown = showTexts[Arrays.asList(alertDialogs).indexOf(dialog)].getText().toString();
			for (int i = 0; list != null && i < list.getCount(); i++) {
				list.setItemChecked(i, list.getItemAtPosition(i).toString().equals(shown));
			}
		}
	};

	// 保存按钮
	private OnClickListener saveClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// isModify becomes true when any working field differs from its snapshot, or when
			// valid account or password input is entered below. If it stays false, the activity
			// just closes.
			boolean isModify = false;

			if (!userNickName.equals(userOldNickName))
				isModify = true;
			if (!userSex.equals(userOldSex))
				isModify = true;
			if (!userBirth.equals(userOldBirth))
				isModify = true;
			if (!userHeight.equals(userOldHeight))
				isModify = true;
			if (!userWeight.equals(userOldWeight))
				isModify = true;
			if (!userEffic.equals(userOldEffic))
				isModify = true;
			if (!userLabor.equals(userOldLabor))
				isModify = true;
			if (!userDomicile.equals(userOldDomicile))
				isModify = true;
			if (!userTcm.equals(userOldTcm))
				isModify = true;

			// With no stored password there is no account yet, so account and password must be
			// both filled or both empty. For example, a filled account with an empty password
			// shows the password tip and returns without saving.
			if (userInfo.get("UserPass") == null
					|| userInfo.get("UserPass").equals("")) {

				if (!account.getText().toString().equals("")
						&& password.getText().toString().equals("")) {
					JToast.show(getApplicationContext(), FULLTEXT_PW_TIPS);
					return;
				}

				if (account.getText().toString().equals("")
						&& !password.getText().toString().equals("")) {
					JToast.show(getApplicationContext(), FULLTEXT_ACCOUNT_TIPS);
					return;
				}

				accountStr = account.getText().toString();
				accountPw = password.getText().toString();

				// The account is tried as an email first, then as an 11-digit mobile number whose
				// first three digits match the listed prefixes. For example, 138 followed by eight
				// digits passes, while a 154 prefix fails. Exactly one of accountEmail and
				// accountMobile ends up non-empty.
				if (!account.getText().toString().equals("")
						&& !password.getText().toString().equals("")) {
					boolean isEmal = Pattern.matches(
							"^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$",
							accountStr);
					if (!isEmal) {
						boolean isMobile = Pattern
								.matches(
										"^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$",
										accountStr);
						if (!isMobile) {
							JToast.show(getApplicationContext(), FULLTEXT_REAL_ACCOUNT_TIPS);
							return;
						} else {
							accountEmail = "";
							accountMobile = accountStr;
							isModify = true;
						}

					} else {
						accountEmail = accountStr;
						accountMobile = "";
						isModify = true;
					}
				}

				// Length is checked only when a password was typed: 5 characters is rejected, 6
				// and 16 are accepted, and 17 is rejected.
				if (!accountPw.equals("")) {
					if (accountPw.length() < 6 || accountPw.length() > 16) {
						JToast.show(getApplicationContext(),
								FULLTEXT_REAL_PW_TIPS);
						return;
					}
					isModify = true;
				}

			} else {
				// An account that already has a password can only change the password here.
				// accountStr stays empty, so jcb later takes the password-only branch.
				if (userInfo.get("UserPass") != null
						&& !userInfo.get("UserPass").equals("")) {
					accountPw = password.getText().toString();
					if (!accountPw.equals("")) {
						if (accountPw.length() < 6 || accountPw.length() > 16) {
							JToast.show(getApplicationContext(),
									FULLTEXT_REAL_PW_TIPS);
							return;
						}
						isModify = true;
					}
				}
			}
			// All nine profile values are sent, not only the changed ones, together with the
			// account fields. The account fields stay empty strings when no account was entered.
			if (isModify) {
				// 组织参数
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("userId", userID);
				param.put("userNickName", userNickName);
				param.put("userSex", userSex);
				param.put("userBirth", userBirth);
				param.put("userHeight", userHeight);
				param.put("userWeight", userWeight);
				param.put("userEffic", userEffic);
				param.put("userLabor", userLabor);
				param.put("userDomicile", userDomicile);
				param.put("userTcm", userTcm);

				// 注册账号信息
				param.put("accountEmail", accountEmail);
				param.put("accountMobile", accountMobile);
				param.put("accountPw", accountPw);

				http = new JHttpService();
				http.setContext(getApplicationContext());
				http.setUrl(Config.MODIFY_USER_DATA);
				http.setParams(param);
				http.setListener(jcb);
				http.executePost();
			} else {
				finish();
			}
		}
	};

	/**
	 * The reload request is queued through the handler, so it starts after jcb.onSucceed has
	 * returned rather than inside it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AppMethod.getRNI(getApplicationContext(), jcbRNI, userID);
				break;
			}
		};
	};

	/**
	 * This is the second stage of a save. It reuses loadDialog for its progress text, and on
	 * success it refreshes the application's profile through AppMethod before closing the
	 * activity. On failure the activity stays open so the user can save again.
	 */
	private JHttpService.RequestListener jcbRNI = new JHttpService.RequestListener() {

		@Override
		public void onStart() {
			JLog.d(LOG_TAG, "onStart");
			loadDialog.setShowText(LOADING_RNI_TIPS);
		}

		@Override
		public void onSucceed(String jsonStr) {
			JLog.d(LOG_TAG, "onSucceed");
			if (AppMethod.handleRNIResult(jsonStr, userID)) {
				JToast.show(getApplicationContext(), LOAD_COMPLETE_TIPS);
				loadDialog.dismiss();
				userInfo = app.getUserInfo();
				AppMethod.initUserData(userInfo, userID);
				app.setUserNeed(null);
				finish();
			} else {
				JToast.show(getApplicationContext(), REQUEST_FAILD);
				loadDialog.dismiss();
			}
		}

		@Override
		public void onFail() {
			JLog.d(LOG_TAG, "onFail");
			JToast.show(getApplicationContext(), REQUEST_FAILD);
			loadDialog.dismiss();
		}
	};

	/**
	 * This handles the save response, whose root object carries Sate: OK means success, FALSE
	 * comes with a Tips message shown to the user, and any other value counts as failure.
	 */
	private JHttpService.RequestListener jcb = new JHttpService.RequestListener() {
		@Override
		public void onSucceed(String jsonStr) {
			try {
				// Missing keys or malformed JSON throw JSONException and end in the generic
				// failure toast.
				JSONObject obj = new JSONObject(jsonStr).getJSONObject("root");
				if (obj.getString("Sate").equals("OK")) {
					// 成功
					UserDB userdb = UserDB.getInstance();
					// The local copy is updated only after the server accepts the change. Every
					// profile value passes through escapeSql because the statement is built by
					// concatenation.
					String sql = "UPDATE `userinfo` SET `UserNickname`='"
							+ escapeSql(userNickName) + "',`UserSex`='" + escapeSql(userSex)
							+ "',`UserHeight`='" + escapeSql(userHeight)
							+ "',`UserWeight`='" + escapeSql(userWeight)
							+ "',`UserBirth`='" + escapeSql(userBirth)
							+ "',`UserEffect`='" + escapeSql(userEffic)
							+ "',`UserLobor`='" + escapeSql(userLabor) + "',`UserProv`='"
							+ escapeSql(userDomicile) + "',`UserTCM`='" + escapeSql(userTcm) + "' ;";
					userdb.execute(sql);

					// The hash is stored only when a password was typed. An empty accountStr means
					// a password change for an existing account, and a new account stores email,
					// mobile and password together. With no password typed, the user table is left
					// untouched.
					String md5Pw = AppMethod.md5(accountPw).toLowerCase();

					// 存储密码
					if (accountStr.equals("") && !accountPw.equals("")) {
						String sqlUser = "UPDATE `user` SET `UserPass`='"
								+ md5Pw + "'; ";
						userdb.execute(sqlUser);
					} else if (!accountStr.equals("") && !accountPw.equals("")) {
						String sqlUser = "UPDATE `user` SET `UserEmail`='"
								+ accountEmail + "', `UserMobile`='"
								+ accountMobile + "', `UserPass`='" + md5Pw
								+ "'; ";
						userdb.execute(sqlUser);
					}
					// The loading dialog stays visible here; jcbRNI dismisses it.
					handler.sendEmptyMessage(0);
				} else if (obj.getString("Sate").equals("FALSE")) {
					// 失败
					loadDialog.dismiss();
					JToast.show(getApplicationContext(),
							obj.getString("Tips"));
				} else {
					// Error
					loadDialog.dismiss();
					JToast.show(getApplicationContext(), REQUEST_FAILD);
				}
			} catch (JSONException e) {
				e.printStackTrace();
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
	};
	/**
	 * The left header button closes the screen without saving, and the right button does nothing.
	 */
	MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {
		@Override
		public void OnClickRightButton() {

		}

		@Override
		public void OnClickLeftButton() {
			finish();
		}
	};

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Each single quote is doubled so a value stays inside its quoted SQL literal; for
		// example, a'b becomes a''b. null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);

		// initWidgets needs the content view to be set first, because it looks up every view by
		// id.
		initWidgets();
	}

	/**
	 * 基本信息的初始化
	 */
	private void initWidgets() {
		// The order matters here. showTexts must be filled before the dialogs are built, since
		// createHealthDialog reads the shown sex and birth, and the dismiss listeners can be
		// attached only after all nine dialogs exist.
		app = (MyApplication) getApplication();
		userInfo = app.getUserInfo();

		// 头部
		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader);
		myTemplateHeader.setHeaderTitleText("我的资料");
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);

		buttonSave = (Button) findViewById(R.id.button1);
		buttonSave.setOnClickListener(saveClick);

		loadDialog = new JDialog(this, LOAD_TIPS);

		for (int i = 0; i < layoutsID.length; i++) {
			linearLayouts[i] = (LinearLayout) findViewById(layoutsID[i]);
			// The tag carries the row index that click reads back.
			linearLayouts[i].setTag(i);
			linearLayouts[i].setOnClickListener(click);
		}

		for (int i = 0; i < textsID.length; i++) {
			showTexts[i] = (TextView) findViewById(textsID[i]);
		}

		// Missing map entries become empty strings, so the equals calls in the dialogs and
		// saveClick never meet null. userID is copied as is.
		userID = userInfo.get("UserID");
		userNickName = userInfo.get("UserNickname") == null ? "" : userInfo
				.get("UserNickname");
		userOldNickName = userNickName;

		userSex = userInfo.get("UserSex") == null ? "" : userInfo
				.get("UserSex");
		userOldSex = userSex;

		userBirth = userInfo.get("UserBirth") == null ? "" : userInfo
				.get("UserBirth");
		userOldBirth = userBirth;

		userHeight = userInfo.get("UserHeight") == null ? "" : userInfo
				.get("UserHeight");
		userOldHeight = userHeight;

		userWeight = userInfo.get("UserWeight") == null ? "" : userInfo
				.get("UserWeight");
		userOldWeight = userWeight;

		userEffic = userInfo.get("UserEffect") == null ? "" : userInfo
				.get("UserEffect");
		userOldEffic = userEffic;

		userLabor = userInfo.get("UserLobor") == null ? "" : userInfo
				.get("UserLobor");
		userOldLabor = userLabor;

		userDomicile = userInfo.get("UserProv") == null ? "" : userInfo
				.get("UserProv");
		userOldDomicile = userDomicile;

		userTcm = userInfo.get("UserTCM") == null ? "" : userInfo
				.get("UserTCM");
		userOldTcm = userTcm;

		// The email is used when present; otherwise the mobile, which may also be null.
		nowAccount = userInfo.get("UserEmail") != null ? userInfo
				.get("UserEmail") : userInfo.get("UserMobile");
		// 初始化控件
		account = (EditText) findViewById(R.id.editText1);
		password = (EditText) findViewById(R.id.EditText01);

		layoutAccount = (LinearLayout) findViewById(R.id.sign_account_layout);
		showAccount = (TextView) findViewById(R.id.textView3);
		pwTips = (TextView) findViewById(R.id.TextView05);

		// Without a stored password, the account entry layout stays visible so an account can be
		// registered. Otherwise the layout is hidden, the existing account is displayed, and the
		// password label is changed to the modify-password text.
		if (userInfo.get("UserPass") == null
				|| userInfo.get("UserPass").equals("")) {

			checkButton = (Button) findViewById(R.id.button2);
			checkLoading = (ProgressBar) findViewById(R.id.progressBar1);

			account.setInputType(InputType.TYPE_CLASS_TEXT);
			password.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);

			showAccount.setVisibility(View.GONE);
		} else {
			// 已经注册
			layoutAccount.setVisibility(View.GONE);
			showAccount.setText(userInfo.get("UserEmail")
					+ userInfo.get("UserMobile"));
			pwTips.setText(MODIFY_PW_TIPS);
		}

		showTexts[0].setText(userNickName);
		showTexts[1].setText(userSex);
		showTexts[2].setText(userBirth);
		showTexts[3].setText(userHeight);
		showTexts[4].setText(userWeight);
		showTexts[5].setText(userEffic);
		showTexts[6].setText(userLabor);
		showTexts[7].setText(userDomicile);
		showTexts[8].setText(userTcm);

		// 调用创建对话框的方法
		initNameDialog();
		initSexDialog();
		initBirthDialog();
		initHeightDialog();
		initWeightDialog();
		createHealthDialog();
		createLaborDialog();
		createProvDialog();
		createTcmDialog();
		// This runs last because every slot of alertDialogs must already hold a dialog.
		for (AlertDialog dialog : alertDialogs) {
			dialog.setOnDismissListener(dismissChoice);
		}
	}

	private void doPost() {

	}

	/**
	 * 修改昵称
	 */
	private void initNameDialog() {
		// The nickname dialog uses a text field prefilled from the loaded nickname. It is not
		// cancelable, so it closes only through its buttons.
		builders[0] = new AlertDialog.Builder(this);
		builders[0].setTitle("昵称");
		final EditText inputName = new EditText(this);
		inputName.setText(userNickName);
		builders[0].setView(inputName);
		builders[0].setCancelable(false);
		builders[0].setPositiveButton("确定",
				new DialogInterface.OnClickListener() {// 修改
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The value is assigned before the checks. When input is rejected, the
						// working value keeps it until a valid confirm replaces it or
						// dismissChoice restores the shown nickname.
						userNickName = inputName.getText().toString();
						int passed = 0;
						// Length must be 2 to 8 inclusive, so one or nine characters are rejected.
						// Allowed characters are the CJK ideographs in the pattern's range, ASCII
						// letters, digits and underscore. passed is 1 for a length failure and 2
						// for a character failure, and only 0 accepts the input.
						if (userNickName.length() < 2
								|| userNickName.length() > 8) {
							Toast.makeText(getApplicationContext(), "昵称长度为2-8个字符！",
									Toast.LENGTH_SHORT).show();
							passed = 1;
						}
						if (passed == 0
								&& !userNickName.matches("^[\u4e00-\u9fa5A-Za-z0-9_]+$")) {
							Toast.makeText(getApplicationContext(),
									"昵称中请不要包含特殊字符！", Toast.LENGTH_SHORT).show();
							passed = 2;
						}
						Field field;
						try {
							field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// mShowing设为false时对话框不会被关闭
							if (passed != 0) {
								field.set(dialog, false);
							} else {
								field.set(dialog, true);
								showTexts[0].setText(userNickName);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builders[0].setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Field field;
						try {
							// The flag is restored so that a dialog held open by a rejected
							// confirm can still be closed by cancel.
							field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 恢复mShowing，使对话框正常关闭
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		alertDialogs[0] = builders[0].create();
	}

	/**
	 * 修改性别
	 */
	private void initSexDialog() {
		builders[1] = new AlertDialog.Builder(this);
		// Item 0 or 1 is preselected from the loaded sex; any other value leaves no item checked
		// (-1).
		final String[] sexitem = { "男", "女" };
		int sexItemIndex = -1;
		if (userSex.equals("男"))
			sexItemIndex = 0;
		else if (userSex.equals("女"))
			sexItemIndex = 1;
		builders[1].setSingleChoiceItems(sexitem, sexItemIndex,
				new DialogInterface.OnClickListener() {// 修改
					@Override
					public void onClick(DialogInterface dialog, int which) {
						userSex = sexitem[which];
					}
				});
		builders[1].setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After showing the new sex, showTexts[5] and userEffic are cleared when
						// the current goal conflicts with it. Choosing the first value drops the
						// nursing, pregnancy and one other listed goal, and choosing the second
						// drops one listed goal.
						showTexts[1].setText(userSex);
						if (showTexts[1].getText().toString().equals("男")
								&& (showTexts[5].getText().toString()
										.equals("哺乳期营养")
										|| showTexts[5].getText().toString()
												.equals("怀孕早期营养")
										|| showTexts[5].getText().toString()
												.equals("怀孕中期营养")
										|| showTexts[5].getText().toString()
												.equals("怀孕后期营养") || showTexts[5]
										.getText().toString().equals("丰胸"))) {
							showTexts[5].setText("");
							userEffic = "";
						}
						if (showTexts[1].getText().toString().equals("女")
								&& showTexts[5].getText().toString()
										.equals("壮阳")) {
							showTexts[5].setText("");
							userEffic = "";
						}
					}
				});
		builders[1].setNegativeButton("取消", null);
		builders[1].setTitle("选择性别");
		alertDialogs[1] = builders[1].create();
	}

	/**
	 * 修改生日
	 */
	private void initBirthDialog() {
		View dataPicker = getLayoutInflater().inflate(
				R.layout.template_time_layout, null);
		final WheelView years = (WheelView) dataPicker.findViewById(R.id.years);
		int yearInt = 70;
		int monthInt = 0;
		// userBirth has the form yyyy-MM. The year becomes an offset from 1900 and the month a
		// zero-based index, so month 03 gives item 2. An empty birth preselects item 70, the year
		// 1970.
		if (!userBirth.equals("")) {
			yearInt = Integer.valueOf(userBirth.substring(0, 4)) - 1900;
			monthInt = Integer.valueOf(userBirth.substring(5)) - 1;
		}
		// The year wheel covers 1900 to 2007 inclusive, so item n is year 1900 + n.
		years.setAdapter(new NumericWheelAdapter(1900, 2007));
		years.setCurrentItem(yearInt);
		years.setLabel("年");

		final WheelView months = (WheelView) dataPicker
				.findViewById(R.id.months);
		months.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		months.setCurrentItem(monthInt);
		months.setLabel("月");
		builders[2] = new AlertDialog.Builder(this);
		builders[2].setTitle("请选择出生年月（6岁以下不适用）");
		builders[2].setView(dataPicker);
		builders[2].setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each item is turned back into a value: month item 2 becomes 3 and is
						// padded to 03, and year item n becomes 1900 + n. The result is stored as
						// yyyy-MM.
						String userMonths = String.valueOf(months
								.getCurrentItem() + 1);
						if (userMonths.length() == 1) {
							userMonths = "0" + userMonths;
						}

						String user_years = String.valueOf(years
								.getCurrentItem() + 1900);
						showTexts[2].setText(user_years + "-" + userMonths);
						userBirth = user_years + "-" + userMonths;

						SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
						String date = sdf.format(new Date());
						int year_caculate = Integer.valueOf(date);
						int user_year = Integer.valueOf(showTexts[2].getText()
								.toString().split("-")[0]);
						// Age is judged by year difference alone, ignoring months. Under 18, the
						// nursing and pregnancy goals are cleared.
						if (year_caculate - user_year < 18) {
							if (showTexts[5].getText().toString()
									.equals("哺乳期营养")
									|| showTexts[5].getText().toString()
											.equals("怀孕早期营养")
									|| showTexts[5].getText().toString()
											.equals("怀孕中期营养")
									|| showTexts[5].getText().toString()
											.equals("怀孕后期营养")) {

								showTexts[5].setText("");
								userEffic = "";
							}
						}
					}
				});
		builders[2].setNegativeButton("取消", null);
		alertDialogs[2] = builders[2].create();
	}

	/**
	 * 修改 身高1cm 单位
	 */
	private void initHeightDialog() {
		View numberView2 = getLayoutInflater().inflate(
				R.layout.template_number_layout, null);
		final WheelView numbercm1 = (WheelView) numberView2
				.findViewById(R.id.number1);
		// Item n is n + 95 cm over the range 95 to 200. The default 30 selects 125 cm, and a
		// stored 170 selects item 75.
		int usHeightInt = 30;
		if (!userHeight.equals(""))
			usHeightInt = Integer.valueOf(userHeight) - 95;
		numbercm1.setAdapter(new NumericWheelAdapter(95, 200));
		numbercm1.setCurrentItem(usHeightInt);
		numbercm1.setLabel("cm");
		builders[3] = new AlertDialog.Builder(this);
		builders[3].setTitle("请选择身高");
		builders[3].setView(numberView2);
		builders[3].setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showTexts[3]
								.setText(String.valueOf(numbercm1
										.getCurrentItem() + 95));
						userHeight = String
								.valueOf(numbercm1.getCurrentItem() + 95);
					}
				});
		builders[3].setNegativeButton("取消", null);
		alertDialogs[3] = builders[3].create();
	}

	/**
	 * 修改 体重1kg 单位
	 */
	private void initWeightDialog() {
		View numberView1 = getLayoutInflater().inflate(
				R.layout.template_number_layout, null);
		final WheelView number1 = (WheelView) numberView1
				.findViewById(R.id.number1);
		// Item n is n + 12 kg over the range 12 to 150. The default 30 selects 42 kg, and a stored
		// 60 selects item 48.
		int usWeightInt = 30;
		if (!userWeight.equals(""))
			usWeightInt = Integer.valueOf(userWeight) - 12;
		number1.setAdapter(new NumericWheelAdapter(12, 150));
		number1.setCurrentItem(usWeightInt);
		number1.setLabel("kg");
		builders[4] = new AlertDialog.Builder(this);
		builders[4].setTitle("请选择体重");
		builders[4].setView(numberView1);
		builders[4].setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showTexts[4].setText(String.valueOf(number1
								.getCurrentItem() + 12));
						userWeight = String.valueOf(number1.getCurrentItem() + 12);
					}
				});
		builders[4].setNegativeButton("取消", null);
		alertDialogs[4] = builders[4].create();
	}

	/**
	 * 修改健康目标
	 */
	private void createHealthDialog() {
		// The goal list is chosen once, when the dialog is built, from the sex and birth shown at
		// that time. Later sex or birth confirmations only clear a conflicting goal; they do not
		// rebuild the list.
		builders[5] = new AlertDialog.Builder(this);
		final String[] expect;
		// With no birth shown, user_year stays 0, so the year difference equals the current year
		// and men get the adult list.
		int user_year = 0;
		if (showTexts[1].getText().equals("男")) {
			if (!showTexts[2].getText().equals(""))
				user_year = Integer.valueOf(showTexts[2].getText().toString()
						.split("-")[0]);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			String date = sdf.format(new Date());
			int year_caculate = Integer.valueOf(date);
			// For men the cut is strictly above 18. A difference of exactly 18 gets the shorter
			// list, without weight loss and the male-only goal.
			if (year_caculate - user_year > 18) {
				expect = new String[] { "冠心病调理", "高血压调理", "糖尿病调理", "脂肪肝调理",
						"高血脂调理", "痛风调理", "骨质疏松调理", "缺铁性贫血调理", "减肥", "增肥", "美容",
						"抗压力", "壮阳", "吸烟调理", "酗酒调理", "熬夜调理", "运动调理" }; // 定义元素
			} else {
				expect = new String[] { "冠心病调理", "高血压调理", "糖尿病调理", "脂肪肝调理",
						"高血脂调理", "痛风调理", "骨质疏松调理", "缺铁性贫血调理", "增肥", "美容",
						"抗压力", "吸烟调理", "酗酒调理", "熬夜调理", "运动调理" }; // 定义元素
			}
		} else if (showTexts[1].getText().equals("女")) {
			if (!showTexts[2].getText().equals(""))
				user_year = Integer.valueOf(showTexts[2].getText().toString()
						.split("-")[0]);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			String date = sdf.format(new Date());
			int year_caculate = Integer.valueOf(date);
			// For women, no birth gives the full list. A difference of 18 to 50 inclusive adds the
			// nursing and pregnancy goals, under 18 drops those and weight loss, and over 50 drops
			// only those.
			if (user_year == 0) {
				expect = new String[] { "冠心病调理", "高血压调理", "糖尿病调理", "脂肪肝调理",
						"高血脂调理", "痛风调理", "骨质疏松调理", "缺铁性贫血调理", "减肥", "增肥", "美容",
						"丰胸", "抗压力", "吸烟调理", "酗酒调理", "熬夜调理", "运动调理", "哺乳期营养",
						"怀孕早期营养", "怀孕中期营养", "怀孕后期营养" }; // 定义元素
			} else {
				if ((year_caculate - user_year) >= 18
						&& (year_caculate - user_year) <= 50) {
					expect = new String[] { "冠心病调理", "高血压调理", "糖尿病调理", "脂肪肝调理",
							"高血脂调理", "痛风调理", "骨质疏松调理", "缺铁性贫血调理", "减肥", "增肥",
							"美容", "丰胸", "抗压力", "吸烟调理", "酗酒调理", "熬夜调理", "运动调理",
							"哺乳期营养", "怀孕早期营养", "怀孕中期营养", "怀孕后期营养" }; // 定义元素
				} else if ((year_caculate - user_year) < 18) {
					expect = new String[] { "冠心病调理", "高血压调理", "糖尿病调理", "脂肪肝调理",
							"高血脂调理", "痛风调理", "骨质疏松调理", "缺铁性贫血调理", "增肥", "美容",
							"丰胸", "抗压力", "吸烟调理", "酗酒调理", "熬夜调理", "运动调理" }; // 定义元素
				} else {
					expect = new String[] { "冠心病调理", "高血压调理", "糖尿病调理", "脂肪肝调理",
							"高血脂调理", "痛风调理", "骨质疏松调理", "缺铁性贫血调理", "减肥", "增肥",
							"美容", "丰胸", "抗压力", "吸烟调理", "酗酒调理", "熬夜调理", "运动调理" }; // 定义元素
				}

			}
		} else {
			// An unknown or empty sex offers every goal from both lists.
			expect = new String[] { "冠心病调理", "高血压调理", "糖尿病调理", "脂肪肝调理",
					"高血脂调理", "痛风调理", "骨质疏松调理", "缺铁性贫血调理", "减肥", "增肥", "美容",
					"丰胸", "抗压力", "壮阳", "吸烟调理", "酗酒调理", "熬夜调理", "运动调理", "哺乳期营养",
					"怀孕早期营养", "怀孕中期营养", "怀孕后期营养" }; // 定义元素
		}

		// The stored goal is preselected if it appears in the chosen list; otherwise no item is
		// checked.
		int expertInt = -1;
		if (!userEffic.equals("")) {
			for (int i = 0; i < expect.length; i++) {
				if (userEffic.equals(expect[i])) {
					expertInt = i;
					break;
				}
			}
		}

		builders[5].setSingleChoiceItems(expect, expertInt,
				new DialogInterface.OnClickListener() {// 修改
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which != -1)
							userEffic = expect[which];
					}
				});
		builders[5].setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showTexts[5].setText(userEffic);
					}
				});
		builders[5].setNegativeButton("取消", null);
		builders[5].setTitle("健康目标");
		alertDialogs[5] = builders[5].create();
	}

	/**
	 * 修改劳动强度
	 */
	private void createLaborDialog() {
		// The labor dialog uses a custom layout instead of a choice list. dismissChoice therefore
		// finds no list view here and resyncs the radio buttons directly.
		View chooseManualLayout = getLayoutInflater().inflate(
				R.layout.xumi_alert_choosemanual, null);
		laborLight = (LinearLayout) chooseManualLayout
				.findViewById(R.id.choosemanual_linearlaout_Light);
		laborLight.setTag(1);
		laborLight.setOnClickListener(choosemanualli);
		laborHeavy = (LinearLayout) chooseManualLayout
				.findViewById(R.id.choosemanual_linearlaout_Heavy);
		laborHeavy.setTag(2);
		laborHeavy.setOnClickListener(choosemanualli);
		laborModerate = (LinearLayout) chooseManualLayout
				.findViewById(R.id.choosemanual_linearlaout_Moderate);
		laborModerate.setTag(3);
		laborModerate.setOnClickListener(choosemanualli);

		laborRbLight = (RadioButton) chooseManualLayout
				.findViewById(R.id.choosemanual_radio_Light);
		laborRbLight.setTag(1);
		laborRbLight.setFocusable(true);
		laborRbLight.setOnClickListener(choosemanualli);
		laborRbHeavy = (RadioButton) chooseManualLayout
				.findViewById(R.id.choosemanual_radio_Heavy);
		laborRbHeavy.setTag(2);
		laborRbHeavy.setOnClickListener(choosemanualli);
		laborRbModerate = (RadioButton) chooseManualLayout
				.findViewById(R.id.choosemanual_radio_Moderate);
		laborRbModerate.setTag(3);
		laborRbModerate.setOnClickListener(choosemanualli);

		// Any other stored labor text leaves all three buttons unchecked.
		if (!userLabor.equals("")) {
			if (userLabor.equals("轻体力"))
				laborRbLight.setChecked(true);
			else if (userLabor.equals("重体力"))
				laborRbHeavy.setChecked(true);
			else if (userLabor.equals("中体力"))
				laborRbModerate.setChecked(true);
		}
		builders[6] = new AlertDialog.Builder(this);
		builders[6].setTitle("请选择劳动强度");

		builders[6].setView(chooseManualLayout);
		builders[6].setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showTexts[6].setText(userLabor);
					}
				});
		builders[6].setNegativeButton("取消", null);
		alertDialogs[6] = builders[6].create();
	}

	/**
	 * 修改居住省份
	 */
	private void createProvDialog() {
		// Province names come from the GH_province column of the area table. provInt is the
		// position of the loaded province; with duplicate names the last match wins, because the
		// loop does not break.
		int provInt = -1;
		String[] domicile1 = null;
		try {
			String sql = "select GH_province from area ;";
			CSCDB cscdb = CSCDB.getInstance();
			Cursor cursor = cscdb.rawQuery(sql);
			if (cursor != null) {
				// The array is sized from the row count and filled in cursor order, so its
				// positions match the list rows.
				domicile1 = new String[cursor.getCount()];
				int index = 0;
				while (cursor.moveToNext()) {
					if (userDomicile.equals(cursor.getString(0))) {
						provInt = index;
					}
					domicile1[index++] = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
		}

		builders[7] = new AlertDialog.Builder(this);
		final String[] domicile = domicile1;
		builders[7].setSingleChoiceItems(domicile, provInt,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						userDomicile = domicile[which];
					}
				});
		builders[7].setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showTexts[7].setText(userDomicile);
					}
				});
		builders[7].setNegativeButton("取消", null);
		builders[7].setTitle("选择省份");
		alertDialogs[7] = builders[7].create();
	}

	/**
	 * 修改中医体质
	 */
	private void createTcmDialog() {
		builders[8] = new AlertDialog.Builder(this);
		final String[] TCMitem = { "平和质", "气郁质", "痰湿质", "湿热质", "气虚质",
				"阳虚质", "阴虚质", "血瘀质", "特禀质" };
		int tcmIndex = -1;
		if (!userTcm.equals("")) {
			for (int i = 0; i < TCMitem.length; i++) {
				if (userTcm.equals(TCMitem[i])) {
					tcmIndex = i;
					break;
				}
			}
		}
		builders[8].setSingleChoiceItems(TCMitem, tcmIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						userTcm = TCMitem[which];
					}
				});
		builders[8].setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showTexts[8].setText(userTcm);
					}
				});
		builders[8].setNegativeButton("取消", null);
		// The neutral button opens ChMediTest with the current sex and waits for its result under
		// request code 100.
		builders[8].setNeutralButton("测一测",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(UserInfoActivity.this,
								ChMediTest.class);// 带数据跳转页面
						intent.putExtra("sex", userSex);
						startActivityForResult(intent, 100);
					}
				});

		builders[8].setTitle("请选择您的中医体质");
		alertDialogs[8] = builders[8].create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 体质测试的结果
		if (requestCode == 100 && resultCode == 20) {
			// Only result code 20 for request 100 is accepted. The value goes straight to userTcm
			// and the row, without the dialog's confirm.
			userTcm = data.getStringExtra("TCM");
			showTexts[8].setText(userTcm);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This is paired with JStaAct.resume in onResume.
		JStaAct.pause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JStaAct.resume(this);
	}

	/**
	 * These are the toast and dialog texts used by saveClick, jcb, jcbRNI and initWidgets.
	 */
	private static final String FULLTEXT_REAL_ACCOUNT_TIPS = "请填写正确的邮箱或手机号码";
	private static final String MODIFY_PW_TIPS = "修改密码";
	private static final String FULLTEXT_ACCOUNT_TIPS = "请填写账号";
	private static final String FULLTEXT_PW_TIPS = "请填写密码";
	private static final String FULLTEXT_REAL_PW_TIPS = "密码必须为6-16位";

	private static final String REQUEST_FAILD = "保存失败，请稍后重试！";
	private static final String LOAD_COMPLETE_TIPS = "保存成功";

	private static final String LOAD_TIPS = "正在保存，请稍等。。。";
	private static final String COMPLETE_TIPS = "请填写完整！";
	private static final String LOADING_RNI_TIPS = "正在加载。。。";
}
