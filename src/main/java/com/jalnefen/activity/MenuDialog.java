/*
 * Shows a drop-down menu dialog at the top right of the host activity, pushed down by the height
 * passed in. showDialog sets the layout, positions the window, reads the application's foods map
 * and user info, then binds each button. One tag-dispatched listener opens the chosen screen,
 * builds an SMS share of the foods list, or asks to confirm logout, and afterwards always
 * dismisses the dialog.
 */
package com.jalnefen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.R;
import com.jalnefen.activity.search.CollectActivity;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.AppMethod;
import com.jalnefen.controller.TipsExitUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MenuDialog extends Dialog{

	private Button btnLogin;
	private Button btnUserInfo;
	private Button btnCollect;
	private Button btnShare;
	private Button btnFeedback;
	private Button btnAbout;
	private Button btnExit;
	
	private ImageView cutLineLogin;
	
	/**
	 * Vertical offset for the window; with top gravity it is the distance down from the top edge.
	 */
	private int height;
	private Window window = null;
	private Activity mActivity;
	private MyApplication app;
	private HashMap<String, String> userInfo;
	private Map<String, ArrayList<FoodsBean>> foodsList;
	
	private String[] foodsType = Config.FOODS_TYPE;
	/**
	 * 无法分享
	 */
	private static final String NO_SHARE = "您的设备无法分享。";
	
	/**
	 * The dismiss() at the end runs for every tag, including exit, whose confirmation dialog is
	 * shown before this menu closes.
	 */
	private View.OnClickListener click = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			
			if(tag.equals("btnLogin")){
				Intent intent = new Intent(mActivity, LoginActivity.class);
				mActivity.startActivity(intent);
			}
			else if(tag.equals("btnUserInfo")){
				Intent intent = new Intent(mActivity, UserInfoActivity.class);
				mActivity.startActivity(intent);
			}
			else if(tag.equals("btnCollect")){
				Intent intent = new Intent(mActivity, CollectActivity.class);
				mActivity.startActivity(intent);
			}
			else if(tag.equals("btnShare")){
				try{
					// Builds one line per food, "name + keUnit + 克", walking the types in
					// Config.FOODS_TYPE order; for two foods it reads header, then "A100克\nB50克"
					// after the trim below.
					String list = "晒一晒“吃啥菜”今天给我推荐的食材清单:\n";		

					for (String type : foodsType) {
						for (int i = 0; i < foodsList.get(type).size(); i++) {
							list += foodsList.get(type).get(i).foodName + foodsList.get(type).get(i).keUnit + "克\n";
						}				
					}		
					// Drops the last newline; with no foods it removes the header's own newline
					// instead.
					list = list.substring(0, list.length() - 1);
					list += "\n不知道吃啥菜，就点“吃啥菜”! “吃啥菜”每天为你推荐最适合你和家人的食材及份量, "+
							"把手机变成营养师, 点击 www.recipe-app.example/upgrade 免费安装";
					// "smsto:" with no number opens a messaging app with only the body filled; any
					// failure, including no app that can handle it, falls to the NO_SHARE toast.
					Uri uri = Uri.parse("smsto:");   
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);   
					it.putExtra("sms_body", list);   
					mActivity.startActivity(it);		
				}
				catch(Exception e){
					e.printStackTrace();
					JToast.show(mActivity, NO_SHARE);
				}
			}
			else if(tag.equals("btnFeedback")){
				Intent intent = new Intent(mActivity, FeedbackActivity.class);
				mActivity.startActivity(intent);
			}
			else if(tag.equals("btnAbout")){
				Intent intent = new Intent(mActivity, AboutActivity.class);
				mActivity.startActivity(intent);
			}
			else if(tag.equals("btnExit")){
				// Logout runs only if the user confirms: it clears the user through AppMethod,
				// opens WelcomeActivity and finishes the host activity.
				TipsExitUser.TipsButton tipsButton = new TipsExitUser.TipsButton() {
					@Override
					public void exitUser() {
						AppMethod.exitUser(mActivity, userInfo, app);
						Intent intent = new Intent(mActivity, WelcomeActivity.class);
						mActivity.startActivity(intent);
						mActivity.finish();
					}
				};			
				TipsExitUser exitTips = new TipsExitUser(mActivity);
				exitTips.setTipsButton(tipsButton);
				exitTips.show();
			}
			dismiss();
		}
	};	
	
	/**
	 * Only stores the host and offset; the layout and the application data are loaded later in
	 * showDialog.
	 */
	public MenuDialog(Activity act, int height){
		super(act, R.style.MenuDialog);	
		this.mActivity = act;
		this.height = height;
	}
	
	public void showDialog(){
	    // The layout must be set before init looks up its buttons, and userInfo must be read
	    // before init, which uses it to decide whether to show the login button.
	    setContentView(R.layout.popupwindow_menu);
	    windowDeploy();
	    
	    app = (MyApplication)mActivity.getApplication();
    	foodsList = app.getFoodsList();
    	userInfo = app.getUserInfo();

		init();		
		InitpopWindow();	
		
		show();
	}

	public void windowDeploy() {

		window = getWindow(); //得到对话框
		window.setGravity(Gravity.RIGHT | Gravity.TOP); //设置对话框在右上角显示
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.y = height;
		//设置显示位置
		window.setAttributes(wl);
		
	}
	private void init() {
		cutLineLogin = 
				(ImageView)findViewById(R.id.imageView1);
		btnLogin = (Button)findViewById(R.id.Button01);
		btnLogin.setTag("btnLogin");
		btnLogin.setOnClickListener(click);
		// The login button and its divider hide only when UserPass is non-null and non-empty; a
		// null or empty password keeps them visible.
		if(userInfo.get("UserPass")!=null
				&&!userInfo.get("UserPass").equals("")){
			btnLogin.setVisibility(View.GONE);
			cutLineLogin.setVisibility(View.GONE);
		}
		
		btnUserInfo = (Button)findViewById(R.id.Button02);
		btnUserInfo.setTag("btnUserInfo");
		btnUserInfo.setOnClickListener(click);
		
		btnCollect = (Button)findViewById(R.id.Button03);
		btnCollect.setTag("btnCollect");
		btnCollect.setOnClickListener(click);
		
		
		btnShare = (Button)findViewById(R.id.Button04);
		btnShare.setTag("btnShare");
		btnShare.setOnClickListener(click);
		
		btnFeedback = (Button)findViewById(R.id.Button05);
		btnFeedback.setTag("btnFeedback");
		btnFeedback.setOnClickListener(click);
		
		btnAbout = (Button)findViewById(R.id.Button06);
		btnAbout.setTag("btnAbout");
		btnAbout.setOnClickListener(click);

		btnExit = (Button)findViewById(R.id.Button08);
		btnExit.setTag("btnExit");
		btnExit.setOnClickListener(click);
		
	}
	private void InitpopWindow() {
	}
}
