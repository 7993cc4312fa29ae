/*
 * Hosts the app's main screen, where three fragments share R.id.frame and a bottom bar switches
 * between them; every tappable widget routes through one listener that dispatches on the view's
 * tag string. onCreate takes the shared foods map and user info from the application object,
 * builds the widgets and fragments, and on the first load of the foods fills that map from UserDB
 * for today's date. On success it runs the weight count and sends the menu-changed notice. It also
 * starts an RNI request when AppMethod.checkRNI() fails and an update check when the stored update
 * date differs from app.getDate(). onPause starts SaveAndUpload each time the screen leaves the
 * foreground.
 */
package com.jalnefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.obrivo.framework.widget.JDialog;
import com.jalnefen.R;
import com.jalnefen.asynctask.SaveAndUpload;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.AppMethod;
import com.jalnefen.controller.MenuMethod;
import com.jalnefen.controller.PreferencesUtils;
import com.jalnefen.controller.Statistics;
import com.jalnefen.controller.UpdateManager;
import com.lee.widget.MenuPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.melnovo.http.JHttpService;
import net.melnovo.utils.JLog;
import net.melnovo.utils.JStaAct;

public class MainActivity  extends FragmentActivity {

	private static final String LOG_TAG = MainActivity.class.getSimpleName();
	
	private Activity act = this;
	private Button listButton, cookButton, buyButton;
	private ImageButton menuButton;
	private TextView title;
	private MenuListFragment menuListFragment;
	private CookFragment cookFragment;
	private PurchaseFragment purchaseFragment;
	private FragmentTransaction tr;
	private FragmentManager fm;
	private ImageView nutriButton;
	/**
	 * Static, so it holds the score label of the most recently created instance; set in
	 * initWidgets and handed out by getNutriButton.
	 */
	private static TextView scoreText;
	private TextView feedback;
	private MyApplication app;
	private Map<String, ArrayList<FoodsBean>> foodsList;
	private HashMap<String, String> userInfo;
	private MenuDialog menuDialog;
	private MenuPopupWindow menuPopupWindow;
	private static final String MENULIST = "今日食材清单";
	private static final String COOK = "参考菜谱";
	private static final String PURCHASE = "购物清单";
	/**
	 * 加载中提示
	 */
	private static final String LOADING_TIPS = "正在加载。。。";
	private static final String COUNT_WEIGHT_FAILD = "食材配量失败！请重试。";
	/** 不能进入营养评价提示 */
	private static final String CANT_GOTO_NURTI = "请保持清单中有食材而且显示分数才能进入营养评价。";
	private JDialog loadDialog;
	/**
	 * Public static so other code can toggle it; onCreate hides it when the foods map holds any
	 * food and shows it otherwise.
	 */
	public static ImageView alpha30Image;
	private String[] foodsType = Config.FOODS_TYPE;
	
	/**
	 * Handles all bottom-bar and title-bar widgets; each branch matches a tag set in initWidgets,
	 * and a tag with no branch does nothing.
	 */
	private View.OnClickListener downBarClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			if(tag.equals("listButton")){
				// The chosen tab's button is disabled and given the highlight colour, so the
				// active tab cannot be tapped again while the other two stay live.
				tr = getSupportFragmentManager().beginTransaction();
				tr.hide(purchaseFragment);
				tr.hide(cookFragment);
				tr.show(menuListFragment);
				tr.commit();
				
				listButton.setEnabled(false);
				cookButton.setEnabled(true);
				buyButton.setEnabled(true);
				
				listButton.setTextColor(getResources().getColor(R.color.radiotext1));
				cookButton.setTextColor(getResources().getColor(R.color.radiotext_normal));
				buyButton.setTextColor(getResources().getColor(R.color.radiotext_normal));

				title.setText(MENULIST);
			}
			else if(tag.equals("cookButton")){
				// Unlike the other tabs, the cook tab removes its fragment and adds a new
				// CookFragment under the same tag, so it is rebuilt on every selection instead of
				// only being shown.
				tr = getSupportFragmentManager().beginTransaction();
				tr.hide(purchaseFragment);
				tr.hide(menuListFragment);
				tr.remove(cookFragment);
				cookFragment = new CookFragment();
				tr.add(R.id.frame, cookFragment,"cookFragment");
				tr.show(cookFragment);
				tr.commit();
				
				listButton.setEnabled(true);
				cookButton.setEnabled(false);
				buyButton.setEnabled(true);
				
				cookButton.setTextColor(getResources().getColor(R.color.radiotext1));
				listButton.setTextColor(getResources().getColor(R.color.radiotext_normal));
				buyButton.setTextColor(getResources().getColor(R.color.radiotext_normal));
				
				title.setText(COOK);
			}
			else if(tag.equals("buyButton")){
				tr = getSupportFragmentManager().beginTransaction();
				tr.hide(menuListFragment);
				tr.hide(cookFragment);
				tr.show(purchaseFragment);
				tr.commit();
				
				listButton.setEnabled(true);
				cookButton.setEnabled(true);
				buyButton.setEnabled(false);
				
				buyButton.setTextColor(getResources().getColor(R.color.radiotext1));
				listButton.setTextColor(getResources().getColor(R.color.radiotext_normal));
				cookButton.setTextColor(getResources().getColor(R.color.radiotext_normal));
				title.setText(PURCHASE);
			}
			else if(tag.equals("nutriButton")){
				// The grades screen opens only when app.getNs() is non-null; otherwise a toast
				// explains that foods and a score are needed.
				if(app.getNs()!=null) {
					Intent it = new Intent(getApplicationContext(), FoodGradesActivity.class);
					startActivity(it);
				}	
				else JToast.show(getApplicationContext(), CANT_GOTO_NURTI);
			}
			else if(tag.equals("menuButton")){
				DLog.e(LOG_TAG, "menuButton.getHeight()" + menuButton.getHeight());
				// The menu button's height is used as the dialog's y offset, which MenuDialog
				// applies with top gravity so the menu drops just below it.
				menuDialog = new MenuDialog(act, menuButton.getHeight());
				menuDialog.showDialog();
			}
			else if(tag.equals("feedback")){
				Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
				startActivity(intent);
			}				
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);

        //加载中提示
		loadDialog = new JDialog(MainActivity.this, LOADING_TIPS);	

    	// foodsList is the application's shared map and is filled in place, so other screens see
    	// what loadAsync writes into it.
    	app = (MyApplication)getApplication();
    	foodsList = app.getFoodsList();
    	userInfo = app.getUserInfo();
 		
    	// initWidgets must come first: the code below reads listButton and alpha30Image, and
    	// initVar adds fragments into the layout's frame.
    	initWidgets();
    	initVar();
		
		// The first-load flag is cleared before loading, so a later onCreate does not reload even
		// if this load returns false.
		if(app.isFirstLoadFoods()) {
			app.setFirstLoadFoods();
			//查找并加载
			loadDialog.show();
			// loadAsync runs both queries during this call; loadAsyncPost then runs the weight
			// step only on true and dismisses the loading dialog in every case.
			loadAsyncPost(loadAsync());
		}
		
        //检测更新RNI
    	if(!AppMethod.checkRNI()) {
    		// The reply arrives in jcb, which hands the JSON to AppMethod.handleRNIResult together
    		// with the user's ID.
    		AppMethod.getRNI(getApplicationContext(), jcb, userInfo.get("UserID"));
    	}	        
        
        //根据是否存储了食材, 隐藏或显示alpha30Image
        if( alpha30Image !=null ){
			if(MenuMethod.hasFoods(foodsList))alpha30Image.setVisibility(View.GONE);
			else alpha30Image.setVisibility(View.VISIBLE);
        }

		// initWidgets already disables the list button; this also gives it the highlight colour so
		// the list tab starts out selected.
		listButton.setEnabled(false);
		listButton.setTextColor(getResources().getColor(R.color.radiotext1));
		
		//检查升级
		if(!PreferencesUtils.getString(this, "UPDATE_DATE", "0").equals(app.getDate())){
			UpdateManager manager = new UpdateManager(this);
			manager.setShowText(false);
			manager.checkUpdate();
		}
		
		Statistics.submitActivity(this);
		
	}
	
	//查找并加载
    private class LoadAsync extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Clearing first keeps rows from being appended to lists left over from an earlier
			// load.
			MenuMethod.clearFoods(foodsList);
			
			Cursor cursor = null;
			try{
				UserDB userdb = UserDB.getInstance();
				//食材清单
				String sql = "SELECT FoodID, FoodType FROM userconfirmfoods where RecommDate = '" + app.getDate() + "';";
				cursor = userdb.rawQuery(sql);
				if (cursor==null)return false;
				if (cursor.getCount()==0){
					cursor.close();
					return false;
				}
				
				while (cursor.moveToNext()) {
					// Each row adds a FoodsBean to the list keyed by its FoodType; a type that is
					// not a key in the map gives null here, and the exception clears everything in
					// the catch block.
					foodsList.get(cursor.getString(cursor.getColumnIndex("FoodType"))).
						add(MenuMethod.createFoodsBean(cursor.getString(cursor.getColumnIndex("FoodID"))));
				}
				cursor.close();
				
				String sqlRecomm = "SELECT * FROM foodrecomm where RecommDate = '" + app.getDate() + "';";
				cursor = userdb.rawQuery(sqlRecomm);
				if (cursor==null)return false;
				if (cursor.getCount()==0){
					cursor.close();
					return false;
				}
				
				if (cursor.moveToNext()) {
					app.setRecommFoodsID(cursor.getString(cursor.getColumnIndex("RecommFoods")));
					app.setRemainFoodsID(cursor.getString(cursor.getColumnIndex("RemainFoods")));
				}
				cursor.close();
				return true;
			}
			catch(Exception e){
				e.printStackTrace();
				if (cursor!=null&&!cursor.isClosed())cursor.close();
				
				MenuMethod.clearFoods(foodsList);				
				
				app.setRecommFoodsID(null);
				app.setRemainFoodsID(null);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				MenuMethod.countWeight(app, getApplicationContext(),COUNT_WEIGHT_FAILD);
				MenuMethod.notifyMenuChanged(getApplicationContext());
			}
			
			loadDialog.dismiss();
		}    	    	
    } 
	
	/**
	 * 查找并加载
	 */
	private boolean loadAsync(){
		// Clears the map, then fills it with one FoodsBean per userconfirmfoods row for today,
		// filed under the row's FoodType. It returns false with the map left empty when there are
		// no rows.
		MenuMethod.clearFoods(foodsList);
		
		Cursor cursor = null;
		try{
			UserDB userdb = UserDB.getInstance();
			//食材清单
			String sql = "SELECT FoodID, FoodType FROM userconfirmfoods where RecommDate = '" + app.getDate() + "';";
			cursor = userdb.rawQuery(sql);
			if (cursor==null)return false;
			if (cursor.getCount()==0){
				cursor.close();
				return false;
			}
			
			while (cursor.moveToNext()) {
				foodsList.get(cursor.getString(cursor.getColumnIndex("FoodType"))).
					add(MenuMethod.createFoodsBean(cursor.getString(cursor.getColumnIndex("FoodID"))));
			}
			cursor.close();
			
			// Only the first foodrecomm row for today is read. If none exists the result is false,
			// but the foods added above stay in the map, so the weight step is skipped while the
			// list still shows them.
			String sqlRecomm = "SELECT * FROM foodrecomm where RecommDate = '" + app.getDate() + "';";
			cursor = userdb.rawQuery(sqlRecomm);
			if (cursor==null)return false;
			if (cursor.getCount()==0){
				cursor.close();
				return false;
			}
			
			if (cursor.moveToNext()) {
				app.setRecommFoodsID(cursor.getString(cursor.getColumnIndex("RecommFoods")));
				app.setRemainFoodsID(cursor.getString(cursor.getColumnIndex("RemainFoods")));
			}
			cursor.close();
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
			if (cursor!=null&&!cursor.isClosed())cursor.close();
			
			MenuMethod.clearFoods(foodsList);				
			
			app.setRecommFoodsID(null);
			app.setRemainFoodsID(null);
			return false;
		}
	}
	
	/**
	 * Takes loadAsync's result; the weight count and the menu-changed notice run only when both
	 * queries succeeded.
	 */
	private void loadAsyncPost(boolean result){
		if(result) {
			MenuMethod.countWeight(app, getApplicationContext(),COUNT_WEIGHT_FAILD);
			MenuMethod.notifyMenuChanged(getApplicationContext());
		}
		
		loadDialog.dismiss();
	}
	
	
	//RNI请求回调
    private JHttpService.RequestListener jcb = new JHttpService.RequestListener() {

		@Override
		public void onStart() {
			JLog.d(LOG_TAG, "onStart");
		}

		@Override
		public void onSucceed(String jsonStr) {
			JLog.d(LOG_TAG, "onSucceed");
			AppMethod.handleRNIResult(jsonStr, app.getUserInfo().get("UserID"));
		}

		@Override
		public void onFail() {
			JLog.d(LOG_TAG,"onFail");
		}
    };
	
	/**
	 * Each tag set here must match a branch in downBarClick for that widget to respond.
	 */
	private void initWidgets(){
		title = (TextView)findViewById(R.id.template_tv_title);
		title.setText("今日食材清单");
		
		listButton = (Button)findViewById(R.id.button1);
		listButton.setTag("listButton");
		listButton.setOnClickListener(downBarClick);
		
		cookButton = (Button)findViewById(R.id.button2);
		cookButton.setTag("cookButton");
		cookButton.setOnClickListener(downBarClick);
		
		buyButton = (Button)findViewById(R.id.button3);
		buyButton.setTag("buyButton");
		buyButton.setOnClickListener(downBarClick);
		
		nutriButton = (ImageView)findViewById(R.id.imageView2);
		nutriButton.setTag("nutriButton");
		nutriButton.setOnClickListener(downBarClick);
		scoreText = (TextView)findViewById(R.id.textView1);
		
		listButton.setEnabled(false);
		cookButton.setEnabled(true);
		buyButton.setEnabled(true);
		
        menuButton = (ImageButton) findViewById(R.id.template_ib_menu);
        menuButton.setTag("menuButton");
        menuButton.setOnClickListener(downBarClick);
        
        feedback = (TextView) findViewById(R.id.template_ib_back);
        feedback.setTag("feedback");
        feedback.setOnClickListener(downBarClick);
        
        alpha30Image = (ImageView) findViewById(R.id.alpha30image);
        // 拦截点击, 不做处理
        alpha30Image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * All three fragments are added visible in one transaction with menuListFragment last; they
	 * are hidden only when a bottom-bar branch runs.
	 */
	private void initVar(){
		menuListFragment = new MenuListFragment();
		cookFragment = new CookFragment();
		purchaseFragment = new PurchaseFragment();
		
		fm = getSupportFragmentManager();
        tr = getSupportFragmentManager().beginTransaction();
        // 重建时系统恢复的旧碎片先移除，每个碎片只留新的一个
        for (String tag : new String[] { "purchaseFragment", "cookFragment", "menuListFragment" }) {
        	if (fm.findFragmentByTag(tag) != null) tr.remove(fm.findFragmentByTag(tag));
        }
        tr.add(R.id.frame, purchaseFragment,"purchaseFragment");
        tr.add(R.id.frame, cookFragment,"cookFragment");
        tr.add(R.id.frame, menuListFragment,"menuListFragment");
        tr.commit();	    
	}

	@Override
	public void onPause() {
		super.onPause();
		DLog.d(LOG_TAG, "Main Fragment onPause");
		new SaveAndUpload(this).execute("");
        JStaAct.pause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		menuPopupWindow = new MenuPopupWindow(this);
		DLog.d(LOG_TAG, "Main Fragment onResume");
        JStaAct.resume(this);
	}
	
	/**
	 * Returns the score TextView, not the nutriButton ImageView.
	 */
	public static TextView getNutriButton(){ return scoreText; }

}
