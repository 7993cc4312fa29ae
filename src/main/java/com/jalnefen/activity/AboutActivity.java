/*
 * Shows an about screen whose rows each open an outside destination when tapped: the app-market
 * listing for this package, two web pages, the WeChat app, or an update check through
 * UpdateManager. onCreate inflates the layout, then initWidgets registers the WeChat API handle
 * before it wires the rows, because the weixin row's listener uses that handle. The header's left
 * button closes the screen, and the current version name is shown in a text view. onPause and
 * onResume forward each lifecycle event to JStaAct.
 */
package com.jalnefen.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivo.framework.app.BaseActivity;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.R;
import com.jalnefen.controller.AppMethod;
import com.jalnefen.controller.UpdateManager;
import com.lee.widget.MyTemplateHeader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.melnovo.utils.JStaAct;

public class AboutActivity extends BaseActivity {
	
	private MyApplication app;
    private LinearLayout grade;
    private LinearLayout weibo;
    private LinearLayout weixin;
    private LinearLayout upgrade;
    private LinearLayout site;
	private MyTemplateHeader myTemplateHeader;
	private TextView versionName;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	private IWXAPI api;
	
	private static final String LOG_TAG = AppMethod.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initWidgets();
	}

	private void initWidgets(){    
		
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		
		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader);
		myTemplateHeader.setHeaderTitleText("关于吃啥菜");
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
		
		grade = (LinearLayout)findViewById(R.id.grade);
		grade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				// The market: scheme is handled by whichever installed store app claims it. With
				// none installed, startActivity throws ActivityNotFoundException, which is caught
				// below and shown as a toast.
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));  
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(AboutActivity.this, "您还没有安装应用市场", Toast.LENGTH_LONG).show();
				}
			}
		});
		weibo = (LinearLayout)findViewById(R.id.weibo);
		weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://e.weibo.com/example_app");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		weixin = (LinearLayout)findViewById(R.id.weixin);
		weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// openWXApp returns false when WeChat cannot be launched, and that picks the
				// not-installed toast instead of the opening one.
				if (api.openWXApp())
					Toast.makeText(AboutActivity.this, "正在打开微信...", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(AboutActivity.this, "您还没有安装微信", Toast.LENGTH_LONG).show();
			}
		});
		upgrade = (LinearLayout)findViewById(R.id.upgrade);
		upgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new UpdateManager is built on each tap, and setShowText(true) is applied
				// before checkUpdate so the check runs with that flag already on.
				UpdateManager mUpdateManager = new UpdateManager(AboutActivity.this);
				mUpdateManager.setShowText(true);
				mUpdateManager.checkUpdate();
			}
		});
		site = (LinearLayout)findViewById(R.id.site);
		site.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://www.app.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		versionName = (TextView)findViewById(R.id.TextView03);
		// If the package lookup fails, the label is followed by an empty string, because
		// getVersionName returns "" in that case.
		versionName.setText("当前版本："+this.getVersionName());
		
		app = (MyApplication)this.getApplication();
	}
	
	/**
	 * Reads versionName for the package com.jalnefen from the PackageManager. On
	 * NameNotFoundException it prints the stack trace and returns the empty string it started
	 * with.
	 */
	private String getVersionName(){
		String versionName = "";
		try {
			versionName = this.getPackageManager().getPackageInfo("com.jalnefen", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return versionName;
	}
	
	/**
	 * The right button has no action here. The left button finishes the activity and returns to
	 * the previous screen.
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
    
	@Override
    protected void onPause() {
        super.onPause();
        
        // Each pause and resume is passed to JStaAct after the matching super call.
        JStaAct.pause(this);
    }   
    
    @Override
    protected void onResume() {
        super.onResume();
        
        JStaAct.resume(this);
    }  
	
}
