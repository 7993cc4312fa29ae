/*
 * Runs the first-launch flow: a dialog the user cannot cancel offers three age groups, and picking
 * one posts that group with the device ID to Config.TRIAL. A successful reply goes through
 * handleResult, which sets up a fresh per-user database and preferences, and then a second request
 * runs through AppMethod.getRNI with the jcb listener. If that also succeeds, MainActivity starts
 * and the host activity finishes. While a request runs, this dialog is hidden and the shared
 * loadDialog is shown; any failure shows a toast, hides loadDialog and brings this dialog back so
 * the user can choose again.
 */
package com.jalnefen.controller;

import com.jalnefen.config.Config;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.obrivo.framework.widget.JDialog;
import com.jalnefen.R;
import com.jalnefen.activity.MainActivity;
import com.jalnefen.activity.MenuListFragment;
import com.jalnefen.activity.UserDB;

import java.io.File;
import java.util.HashMap;

import net.melnovo.http.JHttpService;
import net.melnovo.utils.JLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstLoadDialog extends Dialog {
	private Activity act;
	/**
	 * The log tag is MenuListFragment's simple name, so this dialog's log lines appear under that
	 * tag.
	 */
	private static final String LOG_TAG=MenuListFragment.class.getSimpleName();
	private static final String DIALOG_TITLE="请选择您的年龄段";
	private static final String DIALOG_MESSAGE="如果想得到更准确的食材推荐，请在菜单里填写详细资料。";
	/**
	 * The index matches the tag set on each button in initPopupWidget, and the chosen entry is
	 * sent as the timeLife parameter.
	 */
	private static final String[]ageArr={"青年","中年","老年"};
	private static final String CONN_FIELD="连接失败，请重试！";
	private static final String LOAD_FIELD="初始化用户数据出错，正在关闭！";
	private static final String NETWORK_INAVAILABLE="网络无连接，请检查网络连接！";
	private static final String GET_DATA_FAILED="加载数据出错，请重试！";
	private static final String LOAD_TIPS="正在处理请求，请稍等。。。";
	private static final String REQUEST_SUCCESS="请求成功！";
	private static final String REQUEST_FAILD="请求失败了哦，请稍后重试！";
	private Window window=null;
	private MyApplication app;
	private HashMap<String, String> userInfo;
	private String userID;
	private String devicedId;
	private String flag;
	private JDialog loadDialog;
	private TelephonyManager tm;
	/**
	 * The device ID is read once here and reused by every retry, and initPopupWidget must run
	 * after setContentView so that findViewById can see the layout.
	 */
	public FirstLoadDialog(Activity act) {
		super(act, R.style.GeneralDialog);
		this.act = act;
		app = (MyApplication) act.getApplication();
		userInfo = app.getUserInfo();
		tm=(TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		devicedId =tm.getDeviceId();
		setContentView(R.layout.template_first_loading_dialog);
		initPopupWidget();
		// Both flags are off, so the dialog only goes away through the request callbacks and never
		// through touch or back.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		window.setAttributes(wl);
		// A single loading dialog serves both requests; jcb only changes its text instead of
		// creating another one.
		loadDialog=new JDialog(act, LOAD_TIPS);
	}

	private void initPopupWidget() {
		((TextView) findViewById(R.id.textView1)).setText(DIALOG_TITLE);
		((TextView) findViewById(R.id.textView2)).setText(DIALOG_MESSAGE);
		Button btn0 = (Button) findViewById(R.id.button1);
		// The tag is an index into ageArr, so reordering ageArr changes what each button sends.
		btn0.setTag(0);
		btn0.setOnClickListener(ageClick);
		
		Button btn1 = (Button) findViewById(R.id.button2);
		btn1.setTag(1);
		btn1.setOnClickListener(ageClick);
		
		Button btn2 = (Button) findViewById(R.id.button3);
		btn2.setTag(2);
		btn2.setOnClickListener(ageClick);
	}

	private View.OnClickListener ageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The Integer tag goes through toString and back, so the second button's tag 1 selects
			// ageArr[1].
			int tag = Integer.valueOf(v.getTag().toString());
			httpRequest(ageArr[tag],devicedId);
		}
	};

	private void httpRequest(String timeLife,String devicedId) {
		HashMap<String, String> recommParam = new HashMap<String, String>();
		recommParam.put("devicedId", devicedId);
		recommParam.put("timeLife", timeLife);
		JHttpService http = new JHttpService();
		http.setContext(act);
		http.setUrl(Config.TRIAL);
		http.setParams(recommParam);
		http.setListener(new JHttpService.RequestListener() {

			@Override
			public void onSucceed(String jsonStr) {
				JLog.d(LOG_TAG, "onSucceed");
				// Only a parsed, registered reply moves on to the second request; loadDialog stays
				// visible and jcb.onStart relabels it.
				if(handleResult(jsonStr)){
					AppMethod.getRNI(act, jcb,app.getUserInfo().get("UserID"));
					return ;
				}
				JToast.show(act, CONN_FIELD);
				loadDialog.dismiss();
				FirstLoadDialog.this.show();
			}

			@Override
			public void onStart() {
				JLog.d(LOG_TAG, "onStart");
				// The age dialog is hidden while the request runs and is shown again by either
				// failure path.
				loadDialog.show();
				// Without a network the request never starts, so the age choice stays.
				FirstLoadDialog.this.dismiss();
			}

			@Override
			public void onFail() {
				JToast.show(act, "请求失败，请稍后重试！");
				JLog.d(LOG_TAG, "onFail");
				loadDialog.dismiss();
				FirstLoadDialog.this.show();
			}

		});
		http.executePost();
	}

	/**
	 * Handles the second stage, which loads the user data for the ID that handleResult stored.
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
			loadDialog.dismiss();
			if (AppMethod.handleRNIResult(jsonStr, app.getUserInfo().get("UserID"))) {
				Intent intent = new Intent(act, MainActivity.class);
				// Finishing the host activity means back from MainActivity does not return to this
				// flow.
				act.startActivity(intent);
				act.finish();
			} else {
				JToast.show(act, GET_DATA_FAILED);
				FirstLoadDialog.this.show();
			}
		}

		@Override
		public void onFail() {
			JLog.d(LOG_TAG, "onFail");
			JToast.show(act, REQUEST_FAILD);
			loadDialog.dismiss();
			FirstLoadDialog.this.show();
		}
	};
	
	/**
	 * Expects a reply shaped like {"root":{"userID":…,"registerFlag":"true"}}. A missing key
	 * throws JSONException, which is caught and yields false. The userID and flag fields are
	 * updated even when the result is false.
	 */
	private boolean handleResult(String jsonStr){
		boolean b=false;
		try {
			JSONObject obj=new JSONObject(jsonStr);
			JSONObject obj1=obj.getJSONObject("root");
			userID=obj1.getString("userID");
			flag=obj1.getString("registerFlag");
			// Both "false" and any value other than exactly "true" stop here before any database
			// work.
			if (flag.equals("false")) return b;
			if (!flag.equals("true")) return b;
			// The database is created before initUserData runs, so user data is written into the
			// new database.
			if(!createDB()) return b;
			if(!AppMethod.initUserData(userInfo, userID)) return b;
			b=true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	private boolean createDB(){
		String dbName = userID + ".db";
		// Rejects IDs that carry a path; for example "../x" gives getName "x.db", which differs
		// from "../x.db", so the method returns false.
		if (!new File(dbName).getName().equals(dbName)) return false;
		File cscdbDemo=new File("/data/data/com.jalnefen/databases/"+dbName);
		// Any earlier database for this ID is removed so the user starts from empty tables.
		if(cscdbDemo.exists()){
			cscdbDemo.delete();
		}
		// The old singleton is reset before initInstance, so getInstance returns the database
		// opened for this ID.
		UserDB.resetDB();
		UserDB.initInstance(act, String.valueOf(userID)+".db", 1);
		UserDB db0 = UserDB.getInstance();
		// 服务器返回的ID中的单引号需转义
		String safeId = userID.replace("'", "''");
		// SQLite's datetime() with no arguments stores the current UTC time as the row's
		// timestamp.
		String sql0 = "INSERT INTO `user`(`UserID`, `UserLastLog`) VALUES ('" + safeId + "',"+"datetime());";
		String sql1 = "INSERT INTO `userinfo`(`UserID`, `UserRegTime`) VALUES ('" + safeId + "',"+"datetime());";
		db0.execute(sql0);
		db0.execute(sql1);
		SharedPreferences settings = act.getSharedPreferences("userAccount",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putString("userID", userID);
		// lastUsingDate is stored as epoch milliseconds in text form.
		localEditor.putString("lastUsingDate",
				String.valueOf(System.currentTimeMillis()));
		// commit writes synchronously; its result is not checked, and the method returns true once
		// past the name check.
		localEditor.commit();
		return true;
	}
		
}
