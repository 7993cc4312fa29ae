/*
 * Lets the user pick one of three age groups, sends that choice and the device ID to Config.TRIAL,
 * and on a positive reply creates a per-user local database and opens MainActivity. One click
 * listener serves all three buttons. Each tap builds a new JsonHttpService whose callbacks show or
 * dismiss the shared loading dialog and pass the JSON to handleResult. handleResult stores userID
 * and registerFlag in fields, and createDB then reads userID, so createDB depends on a successful
 * parse first.
 */
package com.jalnefen.activity;

import com.jalnefen.config.Config;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.widget.JDialog;
import com.jalnefen.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTemplate extends Activity
{

	private static final String LOAD_TIPS = "正在处理请求，请稍等。。。";
	private static final String REQUEST_FAILD = "请求失败了哦，请稍后重试！";
	private static final String REQUEST_SUCCESS = "请求成功！";

	private Button btnTeen;
	private Button btnMid;
	private Button btnOld;

	private JDialog loadDialog;
	private JsonHttpService recommHTTP;
	private TelephonyManager tm;
	
	/**
	 * Keeps the last chosen age group and starts at the value the first button sets, so a request
	 * always carries one.
	 */
	private String timeLife = "青年";
	private String devicedId = "";
	private String userID;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_template);

		initWidgets();
	}

	private void initWidgets()
	{
		btnTeen = (Button) findViewById(R.id.button1);
		btnTeen.setTag("btnTeen");
		btnTeen.setOnClickListener(chooseClick);

		btnMid = (Button) findViewById(R.id.button2);
		btnMid.setTag("btnMid");
		btnMid.setOnClickListener(chooseClick);

		btnOld = (Button) findViewById(R.id.button3);
		btnOld.setTag("btnOld");
		btnOld.setOnClickListener(chooseClick);

		loadDialog = new JDialog(this, LOAD_TIPS);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Read once here and sent unchanged with every later request.
		devicedId = tm.getDeviceId();
	}

	private View.OnClickListener chooseClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The tag strings set in initWidgets select the group; a tag matching none of them
			// leaves timeLife as it was.
			String str = v.getTag().toString();
			if (str.equals("btnTeen"))
			{
				timeLife = "青年";
			}
			else if (str.equals("btnMid"))
			{
				timeLife = "中年";
			}
			else if (str.equals("btnOld"))
			{
				timeLife = "老年";
			}
			// 设置请求参数
			HashMap<String, String> recommParam = new HashMap<String, String>();

			recommParam.put("timeLife", timeLife);
			recommParam.put("devicedId", devicedId);
			// 初始化网络服务
			recommHTTP = new JsonHttpService(getApplicationContext());
			recommHTTP.setRequestUrl(Config.TRIAL);
			recommHTTP.setParameter(recommParam);
			recommHTTP
					.setGetJsonDataListener(new JsonHttpService.JsonCallBack()
					{

						@Override
						public void onSucceed(JSONObject data)
						{
							loadDialog.dismiss();
							handleResult(data);
						}

						@Override
						public void onStart()
						{
							loadDialog.show();
						}

						@Override
						public void onFail()
						{
							JToast.show(getApplicationContext(), REQUEST_FAILD);
							loadDialog.dismiss();
						}
					});
			recommHTTP.start();
		}
	};

	/** 处理结果 */
	private void handleResult(JSONObject root)
	{
		try
		{
			// A null reply from the service gets the same failure toast as onFail.
			if (root == null)
			{
				JToast.show(getApplicationContext(), REQUEST_FAILD);
			}
			else
			{
				JSONObject obj = root.getJSONObject("root");
				userID = obj.getString("userID");
				flag = obj.getString("registerFlag");
				// Only the exact string "true" continues; any other registerFlag leaves the user
				// on this screen with no further message.
				if (flag.equals("true"))
				{
					JToast.show(getApplicationContext(), REQUEST_SUCCESS);
					boolean isSuccess = this.createDB();
					if (isSuccess)
					{
						loadDialog.dismiss();
						Intent intent = new Intent(ChooseTemplate.this,
								MainActivity.class);
						startActivity(intent);
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/** 创建本地数据库 */
	private boolean createDB()
	{
		// 初始化数据库
		String dbName = userID + ".db";
		// File.getName keeps only the last path segment, so the names match only when userID has
		// no path separator: "42.db" passes, while "a/42.db" becomes "42.db" and is rejected with
		// the failure toast.
		if (!dbName.equals(new File(dbName).getName()))
		{
			JToast.show(getApplicationContext(), REQUEST_FAILD);
			return false;
		}
		// getInstance on the next line returns the instance set up here, so this call has to come
		// first; the schema version is 1.
		UserDB.initInstance(ChooseTemplate.this, dbName, 1);
		UserDB db = UserDB.getInstance();
		// 写入用户记录，单引号转义
		String safeUserID = String.valueOf(userID).replace("'", "''");
		String sql0 = "INSERT INTO `user`(`UserID`, `UserLastLog`) VALUES ("
				+ "'" + safeUserID + "'" + ",datetime());";
		String sql1 = "INSERT INTO `userinfo`(`UserID`, `UserRegTime`) VALUES ("
				+ "'" + safeUserID + "'" + ",datetime());";

		// Both rows take their timestamp from SQLite's datetime(), which with no arguments gives
		// the current UTC time.
		db.execute(sql0);
		db.execute(sql1);

		// 保存数据
		SharedPreferences settings = getSharedPreferences("userAccount",
				Context.MODE_PRIVATE);
		// commit writes synchronously; lastUsingDate is stored as epoch milliseconds in string
		// form.
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putString("userID", userID);
		localEditor.putString("lastUsingDate", String.valueOf(System
				.currentTimeMillis()));
		localEditor.commit();

		return true;
	}

}
