/*
 * Shows a dropdown menu whose buttons come from the inflated popupwindow_menu layout. Each button
 * carries a tag string, and the single click listener dispatches on that tag: it opens the
 * matching activity, or it builds a food-list text from the application's foodsList and opens an
 * SMS composer with it, then dismisses the popup. foodsList and userInfo are read from the
 * application once, in the constructor, before init runs. init hides the login button when
 * userInfo holds a non-empty "UserPass". A list-based path (MenuAdapter plus itemClickListener)
 * maps row positions to the same actions, in the order of menuItems.
 */
package com.lee.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.R;
import com.jalnefen.activity.AboutActivity;
import com.jalnefen.activity.FeedbackActivity;
import com.jalnefen.activity.LoginActivity;
import com.jalnefen.activity.UserInfoActivity;
import com.jalnefen.activity.search.CollectActivity;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "deprecation", "unused" })
public class MenuPopupWindow extends PopupWindow {
	
	// Row labels for MenuAdapter; itemClickListener's positions 0 to 4 assume exactly this order
	// from init.
	private List<String> menuItems = new ArrayList<String>();	
	private LayoutInflater mInflater;
	private View ContentView;
	private Activity mActivity;
	private MyApplication app;
	private String[] foodsType = Config.FOODS_TYPE;
	// Food lists keyed by the entries of foodsType; the share text walks the keys in foodsType
	// order, not in map order.
	private Map<String, ArrayList<FoodsBean>> foodsList;
	// A missing or empty "UserPass" entry is treated as no logged-in user, both in init and in
	// itemClickListener.
	private HashMap<String, String> userInfo;
	private final static String NO_SHARE= "您的设备无法分享。";
	
	private ImageView cutLineLogin;
	private Button btnLogin;
	private Button btnUserInfo;
	private Button btnCollect;
	private Button btnShare;
	private Button btnFeedback;
	private Button btnAbout;
	
	// The tag literals compared here must match those set in init; an unmatched tag only dismisses
	// the popup.
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			// getTag must be non-null, which holds for every button wired in init.
			String tag=v.getTag().toString();
			if(tag.equals("btnLogin")){
				Intent intent = new Intent(mActivity, LoginActivity.class);
				mActivity.startActivity(intent);
			}else if(tag.equals("btnUserInfo")){
				Intent intent = new Intent(mActivity, UserInfoActivity.class);
				mActivity.startActivity(intent);
			}
			else if(tag.equals("btnCollect")){
				Intent intent = new Intent(mActivity, CollectActivity.class);
				mActivity.startActivity(intent);
			}
			else if(tag.equals("btnShare")){
				try {
					// Each food becomes one line of foodName, keUnit and a grams suffix. A type
					// with no list in foodsList throws inside the try and ends in the toast
					// instead of a share.
					String list="晒一晒“吃啥菜”今天给我推荐的食材清单:\n";
			        for(String type:foodsType){
			        	for (int i = 0; i < foodsList.get(type).size(); i++) {
							list += foodsList.get(type).get(i).foodName
									+ foodsList.get(type).get(i).keUnit + "克\n";
						}			        	
			        }
					// Drops the final newline, so a header plus "A100克\n" ends in "A100克" before
					// the footer adds its own line break.
					list = list.substring(0, list.length() - 1);
					list += "\n不知道吃啥菜，就点“吃啥菜”! “吃啥菜”每天为你推荐最适合你和家人的食材及份量, 把手机变成营养师, 点击 www.menu-app.example/upgrade 免费安装";
					// ACTION_SENDTO with an empty "smsto:" URI opens an SMS composer with the body
					// prefilled; if no app handles it, startActivity throws and the catch shows
					// NO_SHARE.
					Uri uri = Uri.parse("smsto:");
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", list);
					mActivity.startActivity(it);
				} catch (Exception e) {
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
			// Reached after every branch, including a failed share, so the menu always closes on
			// click.
			dismiss();
		}
	};	
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {			
			switch (position) {
			case 0:
				// With no password stored, this appends a login label to menuItems, skips the
				// user-info screen and falls through to dismiss.
				if (userInfo.get("UserPass") == null
						|| userInfo.get("UserPass").equals("")) {
					menuItems.add("登录");
					break;
				}
				Intent intent = new Intent(mActivity, UserInfoActivity.class);
				mActivity.startActivity(intent);
				break;
			case 1:
				Intent intent1 = new Intent(mActivity, CollectActivity.class);
				mActivity.startActivity(intent1);
				break;
			case 2:
				try {
					String list="晒一晒“吃啥菜”今天给我推荐的食材清单:\n";
			        for(String type:foodsType){
			        	for (int i = 0; i < foodsList.get(type).size(); i++) {
							list += foodsList.get(type).get(i).foodName
									+ foodsList.get(type).get(i).keUnit + "克\n";
						}			        	
			        }
					list = list.substring(0, list.length() - 1);
					list += "\n不知道吃啥菜，就点“吃啥菜”! “吃啥菜”每天为你推荐最适合你和家人的食材及份量, 把手机变成营养师, 点击 www.menu-app.example/upgrade 免费安装";
					Uri uri = Uri.parse("smsto:");
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", list);
					mActivity.startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
					JToast.show(mActivity, NO_SHARE);
				}
				break;
			case 3:
				Intent intent3 = new Intent(mActivity, FeedbackActivity.class);
				mActivity.startActivity(intent3);
				break;
			case 4:
				Intent intent4 = new Intent(mActivity, AboutActivity.class);
				mActivity.startActivity(intent4);
				break;
			default:
				break;
			}
			dismiss();
		}
	};
	
	// The activity's application must be a MyApplication or the cast throws. userInfo must be
	// assigned before init, because init reads "UserPass".
	public MenuPopupWindow(Activity mActivity) {
		super(mActivity);
		this.mActivity = mActivity;
		this.mInflater = LayoutInflater.from(mActivity);
		this.app=(MyApplication) mActivity.getApplication();
		this.foodsList=app.getFoodsList();
		this.userInfo=app.getUserInfo();
		init();		
		
		// Screen metrics drive the width: a 1080 px wide display gives a popup 648 px wide.
		final DisplayMetrics dm = new DisplayMetrics();
		final WindowManager wm = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
			
		setContentView(ContentView);
		// A non-null background is what lets a PopupWindow close on outside touches on older
		// platform versions; setOutsideTouchable depends on it.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setWidth((int)(dm.widthPixels*0.60));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	private void init(){
		
		menuItems.add("修改资料");
		menuItems.add("收藏食材");
		menuItems.add("分享到...");
		menuItems.add("反馈意见");
		menuItems.add("关于吃啥菜");
		
		// Inflated without a parent; the popup becomes its container through setContentView in the
		// constructor.
		ContentView = mInflater.inflate(R.layout.popupwindow_menu, null);		
		
		cutLineLogin=(ImageView)ContentView.findViewById(R.id.imageView1);
		
		btnLogin=(Button)ContentView.findViewById(R.id.Button01);		
		btnLogin.setTag("btnLogin");		
		btnLogin.setOnClickListener(click);
		
		// A logged-in user sees neither the login button nor the divider image above it.
		if(!(userInfo.get("UserPass") == null
				|| userInfo.get("UserPass").equals(""))){
			btnLogin.setVisibility(View.GONE);
			cutLineLogin.setVisibility(View.GONE);
		}
		
		btnUserInfo=(Button)ContentView.findViewById(R.id.Button02);
		btnUserInfo.setTag("btnUserInfo");
		btnUserInfo.setOnClickListener(click);
		
		btnCollect=(Button)ContentView.findViewById(R.id.Button03);
		btnCollect.setTag("btnCollect");
		btnCollect.setOnClickListener(click);
		
		btnShare=(Button)ContentView.findViewById(R.id.Button04);
		btnShare.setTag("btnShare");
		btnShare.setOnClickListener(click);
		
		btnFeedback=(Button)ContentView.findViewById(R.id.Button05);
		btnFeedback.setTag("btnFeedback");
		btnFeedback.setOnClickListener(click);
		
		btnAbout=(Button)ContentView.findViewById(R.id.Button06);
		btnAbout.setTag("btnAbout");
		btnAbout.setOnClickListener(click);
		// The layout is shared with MenuDialog; this menu has no log out.
		ContentView.findViewById(R.id.Button08).setVisibility(View.GONE);
	}
	
	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
	}
	
	private void clearLastUser() throws SQLException{
		
	}
	
	// Renders each label into template_menu_item. Rows are told apart only by position, since
	// getItem gives no object and every id is 0.
	private class MenuAdapter extends BaseAdapter {
		private List<String> Data = new ArrayList<String>();

		public MenuAdapter(List<String> data) {
			this.Data = data;
		}

		@Override
		public int getCount() {
			return Data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows cache their TextView in a ViewHolder stored as the view tag; recycled rows
			// read it back instead of searching again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.template_menu_item,
						null);
				viewHolder.MenuItem = (TextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.MenuItem.setText(Data.get(position));
			return convertView;
		}

		private class ViewHolder {
			TextView MenuItem;
		}
	}
}
