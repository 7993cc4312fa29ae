/*
 * Shows the day's food list in a ListView backed by a map of food beans that the application
 * object holds. The user can add foods, clear them, compute weights, fill in the list or ask the
 * server for recommended foods. All button clicks go through one listener that matches on view
 * tags. Server replies are parsed into food ids, which are stored on the application and turned
 * into a local database query that refills the map. The inner receiver, registered in onResume and
 * unregistered in onPause, answers menu-changed broadcasts by recomputing grades and refreshing
 * the list, its header and footer, and the main screen's image.
 */
package com.jalnefen.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.obrivo.framework.widget.JDialog;
import com.jalnefen.R;
import com.jalnefen.activity.search.CollectActivity;
import com.jalnefen.activity.search.NutritionMaterialActivity;
import com.jalnefen.activity.search.ScreeningIngredientsActivity;
import com.jalnefen.activity.search.SearchActivity;
import com.jalnefen.adapter.MenuAdapter;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.AppMethod;
import com.jalnefen.controller.CountWeight;
import com.jalnefen.controller.MenuMethod;
import com.jalnefen.controller.ShareTipsData;
import com.jalnefen.controller.SupplyMenu;
import com.jalnefen.controller.TipsUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.melnovo.http.JHttpService;
import net.melnovo.utils.JLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuListFragment extends Fragment {

	/**
	 * Key and values of the extra carried by the menu-changed broadcast; UpdateReceive reads the
	 * value under this key to decide how much to recompute before refreshing.
	 */
	public static final String INTENT_FLAG = "ACTION"; // 接受intent时区分是哪个对象发送的
	public static final String INTENT_FLAG_COUNT = "COUNT"; // 配量后更新
	public static final String INTENT_FLAG_NOTIFY = "NOTIFY"; // 删除、新增
																// 后更新
	public static final String INTENT_FLAG_COUNT_ANIM = "COUNT_ANIM"; // 配量后更新
																		// with
																		// 动画

	private static final String LOG_TAG = MenuListFragment.class
			.getSimpleName();
	private static final String LOAD_FOODS_TIPS = "正在计算推荐食材，请稍等。。。";
	private static final String LOAD_FOODS_FAILD = "推荐出错了哦，请重试！";
	private static final String COUNT_WEIGHT_FAILD = "食材配量失败！请重试。";
	private static final String SUPPLY_MENU_FAILD = "清单完善失败！请重试。";

	/**
	 * Group keys in a fixed order; posArr[0] indexes this array to pick the group list inside
	 * foodsList.
	 */
	private String[] foodsType = Config.FOODS_TYPE;
	private Button addFoods;
	private Button countWeights;
	private Button bClearFoods;
	private Button complete;
	private Button recomm;
	private ListView menuList;
	private MenuAdapter menuAdapter;

	/**
	 * Set from the reply's "foodsFlag" field; only "true" and "false" are acted on, and any other
	 * value still counts as a parsed reply.
	 */
	private String foodsFlag; // api返回的数据转json时赋值
	private String foodsID; // 服务端推荐的食材编号
	private String remainID; // 剩余食材编号

	private LayoutAnimationController controller;
	private View contentView = null;

	private AlertDialog.Builder selectBuilder;
	private AlertDialog selectAlert;
	private View menuListFooter;
	private TextView introTextView;

	private MyApplication app;
	private LayoutInflater inflater;
	/**
	 * The same map the application holds and MenuAdapter reads, so clearing or filling it here
	 * changes what the adapter shows after notifyDataSetChanged; it is changed in place and never
	 * replaced.
	 */
	private Map<String, ArrayList<FoodsBean>> foodsList; // 存放菜单食材明细
	private HashMap<String, String> userInfo; // 获取用户信息
	private JDialog loadDialog;// 加载dialog

	private ShareTipsData sp;

	/**
	 * Position, header excluded, of the one row whose details are expanded, or -1 when none is;
	 * the item click handler keeps at most one bean's show flag true.
	 */
	private int lastClick = -1;// 记录前一次点击的食材位置
	/**
	 * Result of MenuMethod.getGroupChildPos: [group index into foodsType, index within that
	 * group's list].
	 */
	private int[] posArr; // 记录食材的类别/分组位置

	/**
	 * A new receiver is created on each onResume and unregistered in onPause, so broadcasts are
	 * handled only while the fragment is resumed.
	 */
	private UpdateReceive updateReceive; // intent广播消息接受者

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before createSelectAlert and onCreateView, which use app, inflater, foodsList
		// and the adapter that initVar fills.
		initVar(); // 初始化变量
		createSelectAlert();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_menulist, null);

		// Looks up widgets on contentView, so it must follow the inflation above.
		initWidgets();

		return contentView;
	}

	/**
	 * 初始化 界面控件
	 */
	private void initWidgets() {
		addFoods = (Button) contentView.findViewById(R.id.Button04);
		// Each tag is the key that the shared buttonClick listener compares against; a tag changed
		// here without the matching string in onClick leaves the button doing nothing.
		addFoods.setTag("addFoods");
		addFoods.setOnClickListener(buttonClick);

		countWeights = (Button) contentView.findViewById(R.id.Button03);
		countWeights.setTag("countWeights");
		countWeights.setOnClickListener(buttonClick);

		complete = (Button) contentView.findViewById(R.id.xfd_btn_btn5);
		complete.setTag("complete");
		complete.setOnClickListener(buttonClick);

		recomm = (Button) contentView.findViewById(R.id.Button02);
		recomm.setTag("recomm");
		recomm.setOnClickListener(buttonClick);
		// ----------------------------------------------------------
		// header
		introTextView = new TextView(getActivity().getApplicationContext());
		introTextView.setText(R.string.menulist_header_introtext);
		introTextView.setTextColor(getActivity().getResources().getColor(
				R.color.GRADE_COLOR));
		introTextView.setBackgroundColor(Color.rgb(242, 242, 242));
		introTextView.setGravity(Gravity.CENTER);

		// ----------------------------------------------------------
		// footer
		bClearFoods = new Button(getActivity());
		bClearFoods.setText(R.string.menulist_footer_clear_btn);
		bClearFoods.setTag("bClearFoods");
		bClearFoods.setOnClickListener(buttonClick);
		bClearFoods.setBackgroundResource(R.drawable.general_btn_sector);
		bClearFoods.setPadding(0, 0, 0, 0);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 80);
		lp.setMargins(20, 20, 20, 20);
		bClearFoods.setLayoutParams(lp);

		// Uses the inflater field set in initVar, not the onCreateView parameter.
		menuListFooter = inflater.inflate(R.layout.template_menulist_down,
				null);
		bClearFoods = (Button) menuListFooter.findViewById(R.id.button1);
		// The footer's button carries the clear tag so its clicks reach the clear branch of
		// buttonClick.
		bClearFoods.setTag("bClearFoods");
		bClearFoods.setOnClickListener(buttonClick);

		// ----------------------------------------
		// list layout animation
		initListAnim();
		// ---------------------------------------
		// 获取控件
		introTextView.setOnClickListener(null);
		menuListFooter.setOnClickListener(null);
		menuList = (ListView) contentView.findViewById(R.id.listView1);
		// init header footer
		menuList.addHeaderView(introTextView);
		menuList.addFooterView(menuListFooter);

		// init adapter and layout animation
		menuList.setAdapter(menuAdapter);
		// Each row fades in and slides down from one row height above its place as the list lays
		// out.
		menuList.setLayoutAnimation(controller);

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Turns the list position into a food index; tapping the first food row gives pos
				// 1, so i is 0.
				int i = pos - 1;// list header
				// No row open: open this one. Example: with lastClick -1, tapping food 2 sets its
				// show to true and lastClick to 2.
				if (lastClick == -1) {
					lastClick = i;

					posArr = MenuMethod.getGroupChildPos(foodsList, i);
					DLog.e(LOG_TAG, String.valueOf(i));
					DLog.e(LOG_TAG, String.valueOf(posArr[0]));
					DLog.e(LOG_TAG, String.valueOf(posArr[1]));

					foodsList.get(foodsType[posArr[0]]).get(posArr[1]).show = true;
				} else if (i == lastClick) {
					posArr = MenuMethod.getGroupChildPos(foodsList, lastClick);

					if (foodsList.get(foodsType[posArr[0]]).get(posArr[1]).show) {
						lastClick = -1;
					}
					foodsList.get(foodsType[posArr[0]]).get(posArr[1]).show = !foodsList
							.get(foodsType[posArr[0]]).get(posArr[1]).show;
				} else {
					// A different row tapped: the previously open row closes and this one opens.
					// Example: food 2 open, tap food 5, so food 2 closes, food 5 opens and
					// lastClick becomes 5.
					posArr = MenuMethod.getGroupChildPos(foodsList, lastClick);

					// A -1 from getGroupChildPos means lastClick no longer maps to an item, so
					// there is nothing to close.
					if (posArr[0] != -1 && posArr[1] != -1) {
						foodsList.get(foodsType[posArr[0]]).get(posArr[1]).show = false;
					}
					lastClick = i;

					posArr = MenuMethod.getGroupChildPos(foodsList, i);
					DLog.e(LOG_TAG, String.valueOf(i));
					DLog.e(LOG_TAG, String.valueOf(posArr[0]));
					DLog.e(LOG_TAG, String.valueOf(posArr[1]));

					foodsList.get(foodsType[posArr[0]]).get(posArr[1]).show = true;
				}
				// Show flags live on the beans, so the adapter must be told to rebind for the
				// change to appear.
				menuAdapter.notifyDataSetChanged();
				menuList.invalidate();
			}
		});

		// Shared by both server requests: shown in onStart and dismissed on success or failure.
		loadDialog = new JDialog(getActivity(), LOAD_FOODS_TIPS);

		sp = ShareTipsData.getInstance(getActivity());
	}

	/**
	 * 初始化清单的LayoutAnimationController 使用
	 */
	private void initListAnim() {
		// The argument true makes both child animations use the set's interpolator.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		// The Y offset goes from -1 times the view's own height to 0, so each row drops into place
		// over 300 ms while the 200 ms fade runs.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				-1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(300);
		set.addAnimation(animation);

		// Each row starts half an animation duration after the one before it, giving a staggered
		// cascade.
		controller = new LayoutAnimationController(set, 0.5f);
	}

	/**
	 * 初始化变量
	 */
	private void initVar() {
		// getActivity() is available here because onCreate runs after the fragment is attached.
		app = (MyApplication) this.getActivity().getApplication();

		inflater = LayoutInflater.from(getActivity());

		foodsList = app.getFoodsList();
		userInfo = app.getUserInfo();

		menuAdapter = new MenuAdapter(foodsList, inflater, getActivity());
	}

	// 清空所有食材
	private boolean clearFoods() {
		for (String type : foodsType) {
			foodsList.get(type).clear();
		}
		menuAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * 
	 * 推荐食材请求服务器
	 * 
	 */
	private void getRecommFoods() {

		// ---------------------------------------------------
		HashMap<String, String> recommParam = new HashMap<String, String>();
		recommParam.put("userID", userInfo.get("UserID"));

		// ----------------------------------------------------
		JHttpService http = new JHttpService();
		http.setContext(getActivity());
		http.setUrl(Config.RECOMM_FOODS);
		http.setParams(recommParam);
		http.setListener(new JHttpService.RequestListener() {

			@Override
			public void onSucceed(String result) {
				JLog.d(LOG_TAG, "onSucceed");
				// handleResultTwo also returns true for a "false" flag, so SupplyMenu runs in that
				// case too; only a reply that cannot be parsed skips it.
				if (handleResultTwo(result)) {
					if (!new SupplyMenu(app).isComplete()) {
						JToast.show(getActivity(), SUPPLY_MENU_FAILD);
					} else {
						MenuMethod.notifyMenuChanged(getActivity());
					}
				}
				loadDialog.dismiss();
			}

			@Override
			public void onStart() {
				JLog.d(LOG_TAG, "onStart");
				loadDialog.show();
			}

			@Override
			public void onFail() {
				JToast.show(getActivity(), "请求失败，请稍后重试！");
				JLog.d(LOG_TAG, "onFail");
				loadDialog.dismiss();
			}
		});
		http.executePost();
	}

	/**
	 * 
	 * 推荐食材
	 * 
	 */
	private void recommFoods() {
		HashMap<String, String> recommParam = new HashMap<String, String>();
		recommParam.put("userID", userInfo.get("UserID"));

		// ----------------------------------------------------
		JHttpService http = new JHttpService();
		http.setContext(getActivity());
		http.setUrl(Config.RECOMM_FOODS);
		http.setParams(recommParam);
		http.setListener(new JHttpService.RequestListener() {

			@Override
			public void onSucceed(String result) {
				JLog.d(LOG_TAG, "onSucceed");
				handleResult(result);
				// A false flag or an unreadable reply ends the request too.
				loadDialog.dismiss();
			}

			@Override
			public void onStart() {
				JLog.d(LOG_TAG, "onStart");
				loadDialog.show();
			}

			@Override
			public void onFail() {
				JToast.show(getActivity(), "请求失败，请稍后重试！");
				JLog.d(LOG_TAG, "onFail");
				loadDialog.dismiss();
			}
		});
		http.executePost();
	}

	/**
	 * api返回的数据解析
	 * 
	 * @param str
	 *            api返回的数据
	 * @return 解析失败时返回false
	 */
	private boolean handleResultTwo(String str) {
		try {
			// Expects {"root":{"foodsFlag":..,"foodsID":..,"remainID":..}}; a missing root or
			// field throws and lands in the catch.
			JSONObject mainRoot = new JSONObject(str).getJSONObject("root");

			foodsFlag = mainRoot.getString("foodsFlag");

			if (foodsFlag.equals("false")) {
				JToast.show(getActivity(), LOAD_FOODS_FAILD);
			} else if (foodsFlag.equals("true")) {
				DLog.v(LOG_TAG, foodsID);
				foodsID = mainRoot.getString("foodsID");
				remainID = mainRoot.getString("remainID");
				app.setRecommFoodsID(foodsID);
				app.setRemainFoodsID(remainID);

				MenuMethod.saveStrRecomm(foodsID, remainID, app.getDate());
			}
			return true;

		} catch (JSONException e) {
			JToast.show(getActivity(), LOAD_FOODS_FAILD);
			// Clearing the stored ids makes the next complete-button press request them again
			// through getRecommFoods.
			app.setRecommFoodsID(null);
			app.setRemainFoodsID(null);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * api返回的数据解析，成功后按推荐的食材编号加载食材
	 * 
	 * @param str
	 *            api返回的数据
	 */
	private void handleResult(String str) {
		try {
			JSONObject mainRoot = new JSONObject(str).getJSONObject("root");

			foodsFlag = mainRoot.getString("foodsFlag");

			if (foodsFlag.equals("false")) {
				JToast.show(getActivity(), LOAD_FOODS_FAILD);
			} else if (foodsFlag.equals("true")) {
				DLog.v(LOG_TAG, foodsID);
				// foodsID is a comma-separated id list that recommHandle splits to build its
				// query.
				foodsID = mainRoot.getString("foodsID");
				remainID = mainRoot.getString("remainID");
				app.setRecommFoodsID(foodsID);
				app.setRemainFoodsID(remainID);

				MenuMethod.saveStrRecomm(foodsID, remainID, app.getDate());

				// Reached only when the flag is "true" and both id fields were read.
				recommHandle(foodsID);
			}

		} catch (JSONException e) {
			JToast.show(getActivity(), LOAD_FOODS_FAILD);
			app.setRecommFoodsID(null);
			app.setRemainFoodsID(null);
			e.printStackTrace();
		}

	}

	/**
	 * 按推荐的食材编号从本地库查询食材，放入清单并配量
	 */
	private boolean recommHandle(String str) {
		// 推荐我的id ","分离
		String[] strArr = str.split(",");
		String strLast = "";
		for (String s : strArr) {
			strLast += " foodsmain.FoodID = '" + s.replace("'", "''") + "' or";
		}
		strLast = strLast.substring(0, strLast.length() - 2);

		// 把本地表foodsattr中的额外属性加入
		String sql = "SELECT foodsmain.FoodID, foodsmain.FoodNameForUser, "
				+ "foodsmain.FoodType, foodsmain.FoodID, foodsattr.FoodDefWeight, "
				+ "foodsattr.FoodDefUnit, foodsmain.FoodAvailable, "
				+ "foodsmain.FoodKcal FROM foodsmain, foodsattr where "
				+ "foodsmain.FoodID = foodsattr.FoodID AND (" + strLast + ")";

		// 清空。准备添加
		MenuMethod.clearFoods(foodsList);

		CSCDB cscdb = CSCDB.getInstance();
		Cursor cursor = cscdb.rawQuery(sql);

		// ----------------------------------------------------------------------
		// 保存进map
		FoodsBean foodsBean;
		while (cursor.moveToNext()) { // 遍历Cursor对象
			foodsBean = MenuMethod.createFoodsBean(
					cursor.getString(cursor.getColumnIndex("FoodID")),
					cursor.getString(cursor.getColumnIndex("FoodNameForUser")),
					cursor.getString(cursor.getColumnIndex("FoodType")),
					cursor.getString(cursor.getColumnIndex("FoodDefWeight")),
					cursor.getString(cursor.getColumnIndex("FoodDefUnit")),
					cursor.getString(cursor.getColumnIndex("FoodAvailable")),
					cursor.getString(cursor.getColumnIndex("FoodKcal")));

			// Each bean goes into the list under its foodCategory, which must be one of the map's
			// keys.
			foodsList.get(foodsBean.foodCategory).add(foodsBean);
		}
		cursor.close();
		// -----------------------------------------------------------------------

		// 菜谱配量
		CountWeight countWeight = new CountWeight(foodsList, app.getUserNeed());
		// A failed weight count only shows a toast; the list is still refreshed below.
		if (!countWeight.isComplete()) {
			JToast.show(getActivity(), COUNT_WEIGHT_FAILD);
		}

		MenuMethod.notifyMenuChangedAnim(getActivity());
		// recommFoods's onSucceed dismisses the dialog again after handleResult returns.
		loadDialog.dismiss();

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		DLog.d(LOG_TAG, "onPause()");
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		getActivity().unregisterReceiver(updateReceive);
	}

	@Override
	public void onResume() {
		super.onResume();
		DLog.d(LOG_TAG, "onResume()");
		updateReceive = new UpdateReceive();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Config.MENU_CHANGED_ACTION);
		getActivity().registerReceiver(updateReceive, intentFilter);

		// Called after the receiver is registered, so the broadcast it triggers can be received
		// here.
		MenuMethod.notifyMenuChanged(getActivity());
	}

	// menuList 的名头，以显示或隐藏
	private void headerFooter() {
		// 有食材则显示名头和尾巴 main页面的按钮隐藏
		if (MainActivity.alpha30Image != null) {
			// Runs only while the main screen's image exists; header and footer show only while
			// the map holds at least one food.
			if (MenuMethod.hasFoods(foodsList)) {
				introTextView.setVisibility(View.VISIBLE);
				menuListFooter.setVisibility(View.VISIBLE);
			} else {
				introTextView.setVisibility(View.GONE);
				menuListFooter.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 创建添加食材途径选择对话框
	 */
	private void createSelectAlert() {
		// Item order must match the switch cases 0 to 3 below; reordering one requires reordering
		// the other.
		final String[] items = { "食材分类", "收藏", "功效", "搜索" };

		selectBuilder = new AlertDialog.Builder(getActivity());
		selectBuilder.setTitle("从哪个途径添加食材");
		selectBuilder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int position) {
				switch (position) {
				case 0:
					Intent intent0 = new Intent(getActivity(),
							NutritionMaterialActivity.class);
					intent0.putExtra("activity", "IngredientMainActivity_normal");
					startActivity(intent0);
					selectAlert.dismiss();
					break;
				case 1:
					Intent intent1 = new Intent(getActivity(),
							CollectActivity.class);
					startActivity(intent1);
					selectAlert.dismiss();
					break;
				case 2:
					Intent intent2 = new Intent(getActivity(),
							ScreeningIngredientsActivity.class);
					startActivity(intent2);
					selectAlert.dismiss();
					break;
				case 3:
					Intent intent3 = new Intent(getActivity(),
							SearchActivity.class);
					startActivity(intent3);
					selectAlert.dismiss();
					break;
				}
			}

		});

		// A null listener means the button just closes the dialog.
		selectBuilder.setNegativeButton("返回", null);
		selectAlert = selectBuilder.create();

	}

	/**********************
	 * 按钮点击事件
	 */

	private View.OnClickListener buttonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String source = v.getTag().toString();
			if (source.equals("addFoods")) {
				selectAlert.show();
			} else if (source.equals("bClearFoods")) {
				// Resets the recommend button's label, the grades and the app's ns value, and
				// hides the header and footer directly. Since the map is now empty, the branch
				// below always shows the main screen's image.
				clearFoods();
				recomm.setText("专家推荐");
				MenuMethod.setGradesNormal(app);
				app.setNs(null);
				introTextView.setVisibility(View.GONE);
				menuListFooter.setVisibility(View.GONE);
				if (MainActivity.alpha30Image != null) {
					// 有食材则显示名头和尾巴 main页面的按钮隐藏
					if (MenuMethod.hasFoods(foodsList)) {
						MainActivity.alpha30Image.setVisibility(View.GONE);
					} else {
						MainActivity.alpha30Image.setVisibility(View.VISIBLE);
					}
				}
			} else if (source.equals("countWeights")) {
				// With an empty list the button does nothing.
				if (MenuMethod.hasFoods(foodsList)) {
					MenuMethod.countWeight(app, getActivity(),
							COUNT_WEIGHT_FAILD);
				}
			} else if (source.equals("complete")) {
				// With no stored ids, fetch them first and let the reply run SupplyMenu; otherwise
				// fill in the list from the stored ids at once.
				if (app.getRecommFoodsID() == null) {
					getRecommFoods();
				} else {
					if (!new SupplyMenu(app).isComplete()) {
						JToast.show(getActivity(), SUPPLY_MENU_FAILD);
					} else {
						MenuMethod.notifyMenuChanged(getActivity());
					}
				}
			} else if (source.equals("recomm")) {
				// The user-info tips appear only when they have not been checked and the user info
				// check fails; tipsCancel lets the user still go on to the recommendation.
				if (!sp.getCheckTips() && !AppMethod.checkUserInfo()) {
					TipsUserInfo tips = new TipsUserInfo(getActivity());
					tips.setTipsCancel(tipsCancel);
					tips.show();
				} else {
					recommFoods();
					recomm.setText("重新推荐");
				}
			}
		}
	};

	// 回调实现
	private TipsUserInfo.TipsCancel tipsCancel = new TipsUserInfo.TipsCancel() {

		@Override
		public void cancelAndRecomm() {
			recommFoods();
			recomm.setText("重新推荐");
		}
	};

	private class UpdateReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing flag leaves it null; the equals calls below then throw inside the try and
			// end in the toast.
			String flag = intent.getExtras().getString(INTENT_FLAG);

			try {

				// COUNT recomputes grades and refreshes; NOTIFY only refreshes; COUNT_ANIM also
				// reapplies the layout animation so the rows animate in again.
				if (flag.equals(INTENT_FLAG_COUNT)) {
					if (MenuMethod.countGrades(app)) {
						MenuMethod.setGradesTrue(app);
					} else {
						MenuMethod.setGradesFailed(app);
					}
					headerFooter();
					menuAdapter.notifyDataSetChanged();
					menuList.invalidate();
				} else if (flag.equals(INTENT_FLAG_NOTIFY)) {
					headerFooter();
					menuAdapter.notifyDataSetChanged();
					menuList.invalidate();
				} else if (flag.equals(INTENT_FLAG_COUNT_ANIM)) { // 计算评级动画的处理
					if (MenuMethod.countGrades(app)) {
						MenuMethod.setGradesTrue(app);
					} else {
						MenuMethod.setGradesFailed(app);
					}
					menuList.setLayoutAnimation(controller);
					headerFooter();
					menuAdapter.notifyDataSetChanged();
					menuList.invalidate();
				}

				// 有食材则显示名头和尾巴 main页面的按钮隐藏
				if (MainActivity.alpha30Image != null) {
					if (MenuMethod.hasFoods(foodsList)) {
						MainActivity.alpha30Image.setVisibility(View.GONE);
					} else {
						MainActivity.alpha30Image.setVisibility(View.VISIBLE);
					}
				}

			} catch (Exception e) {
				JToast.show(getActivity(),
						UpdateReceive.class.getSimpleName() + "异常");
				e.printStackTrace();
			}
		}

	}
}
