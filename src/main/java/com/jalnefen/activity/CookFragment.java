/*
 * Lets the user plan today's breakfast, lunch, dinner and extra meals from the foods in the
 * application's food list, and stores the plan in the Cook table under today's date. Each meal
 * keeps a list of CookData rows. That list runs parallel to the meal's child views and to lists of
 * row widgets, and each widget's integer tag is its row's index. onCreateView loads today's rows,
 * trims their ingredients to the current food list and draws them. onResume merges dishes picked
 * in DishesList, which come back through MyApplication statics, and redraws. onPause replaces
 * today's stored rows with the current ones, and after each dialog edit the views and the
 * unused-food tip are rebuilt.
 */
package com.jalnefen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.obrivo.framework.cache.ImageLoader;
import com.jalnefen.R;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * initData casts the hosting activity's application to MyApplication. A failed cast is caught
 * there like any other exception and reported with a toast.
 */
public class CookFragment extends Fragment {

	private String LOG = "CookMainFragment_Task";

	private MyApplication app;
	/**
	 * Maps each food type name in Config.FOODS_TYPE to that type's foods. getApplicationFoodList
	 * flattens it into FoodNameList, and a null map leaves that list empty.
	 */
	private Map<String, ArrayList<FoodsBean>> foodsList;

	private Button btn_addBreakfast;//添加早餐按钮
	private Button btn_addLunch;//添加午餐按钮
	private Button btn_addDinner;//添加晚餐按钮
	private Button btn_addExtaMeal;//添加加餐按钮

	private LinearLayout ll_breakfast;//早餐布局
	private LinearLayout ll_lunch;//午餐布局
	private LinearLayout ll_dinner;//晚餐布局
	private LinearLayout ll_exta_meal;//加餐布局
	private LinearLayout xc_ll_not_match;

	/**
	 * Each counter holds the index of its meal's last row, or -1 for none. Callers raise it before
	 * appending and drawing a row, so the new widgets are tagged with that row's index.
	 * reSetViewIndex recomputes the counters after a removal.
	 */
	private int BreakfastItemTag =-1;//早餐Id计数器
	private int LunchItemTag = -1;//午餐Id计数器
	private int DinnerItemTag = -1;//晚餐id计数器
	private int ExtraMealItemTag = -1;//加餐Id计数器

	/**
	 * Every create...Alert method builds a fresh builder and dialog into these fields each time it
	 * opens; no instance is reused between opens.
	 */
	private AlertDialog BreakfastIngredientAlert;//早餐食材选择对话框
	private AlertDialog.Builder BreakfastIngredientBuilder;//早餐食材选择构建器
	private AlertDialog BreakfastPracticeAlert;//早餐做法选择对话框
	private AlertDialog.Builder BreakPracticeBuilder;//早餐做法选择构建器

	private AlertDialog LunchIngredientAlert;//午餐食材选择对话框
	private AlertDialog.Builder LunchIngredientBuilder;//午餐食材选择构建器
	private AlertDialog LunchPracticeAlert;//午餐做法选择对话框
	private AlertDialog.Builder LunchPracticeBuilder;//午餐做法选择构建器

	private AlertDialog DinnerIngredientAlert;//晚餐食材选择对话框
	private AlertDialog.Builder DinnerIngredientBuilder;//晚餐食材选择构建器
	private AlertDialog DinnerPracticeAlert;//晚餐做法选择对话框
	private AlertDialog.Builder DinnerPracticeBuilder;//晚餐做法选择构建器

	private AlertDialog ExtraMealIngredientAlert;//加餐食材选择对话框
	private AlertDialog.Builder ExtraMealIngredientBuilder;//加餐食材选择构建器
	private AlertDialog ExtraMealTimeAlert;//做法单选对话框
	private AlertDialog.Builder ExtraMealTimeBuilder;//做法单选构建器

	/**
	 * Placeholder text for a row without ingredients. Rows still holding it are not saved, and
	 * they cannot open the dish list.
	 */
	private String IngredientTip = "点击此处添加食材";//食材提示语
	/**
	 * Index 0 means no restriction. The dish-list listeners send an empty Practice for it, and
	 * createSingleCheckBoxAlert falls back to it for values not in this array.
	 */
	private String[] practice = { "不限", "煮", "蒸", "炒", "烤", "炸", "焖", "其他" };//所有做法
	/**
	 * The order is relied on. Indexes 0 to 3 are the add-button tags and pick the meal, and the
	 * text itself is written to C_Time and compared on load.
	 */
	private String[] CookTime = {"早餐","午餐","晚餐","加餐"};//用餐时间

	/**
	 * Today's date as yyyy-MM-dd, set in initData. It keys the select, delete and insert on the
	 * Cook table, so only today's plan is read or replaced.
	 */
	private String NowTime = "";//当前时间
	private String[] foodsType = Config.FOODS_TYPE;//食材类型


	private View ContentView;

	private ImageLoader imageLoader;

	private List<LinearLayout> addDishesLayout = new ArrayList<LinearLayout>();

	/**
	 * For each meal these lists run parallel to the meal's data list and layout children: entry i
	 * belongs to row i and carries tag i. removeItem and reSetViewIndex keep them aligned.
	 */
	private List<TextView> BreakfastIngredient = new ArrayList<TextView>();//早餐食材id集合
	private List<Button> BreakfastPractice = new ArrayList<Button>();//早餐做法id集合
	private List<Button> BreakfastDelete = new ArrayList<Button>();//早餐删除按钮集合
	private List<Button> BreakfastMenu = new ArrayList<Button>();//早餐菜谱推荐集合

	private List<TextView> LunchIngredient = new ArrayList<TextView>();//午餐食材id集合
	private List<Button> LunchPractice = new ArrayList<Button>();//午餐做法id集合
	private List<Button> LunchDelete = new ArrayList<Button>();//午餐删除按钮集合
	private List<Button> LunchMenu = new ArrayList<Button>();//午餐菜谱id集合

	private List<TextView> DinnerIngredient = new ArrayList<TextView>();//晚餐食材id集合
	private List<Button> DinnerPractice = new ArrayList<Button>();//晚餐做法id集合
	private List<Button> DinnerDelete = new ArrayList<Button>();//晚餐删除按钮id集合
	private List<Button> DinnerMenu = new ArrayList<Button>();//晚餐菜谱id集合

	private List<TextView> ExtraMealIngredient = new ArrayList<TextView>();//加餐食材id集合
	private List<Button> ExtraMealTime = new ArrayList<Button>();//加餐时间id集合
	private List<Button> ExtraMealDelete = new ArrayList<Button>();//加餐删除按钮id集合
	
	/**
	 * Names offered by the ingredient dialogs and searched by isExistFood and comparisonData; it
	 * is rebuilt from foodsList by getApplicationFoodList.
	 */
	private List<String> FoodNameList = new ArrayList<String>();
	/**
	 * Scratch lists for getNotMatchFoodList: the raw ingredient strings of all rows, and the food
	 * names that no row uses.
	 */
	private List<String> MatchFoodList = new ArrayList<String>();
	private List<String> NotMatchFoodList = new ArrayList<String>();
	
	/**
	 * Shows the unused food names; it is bound in onCreateView before anything calls
	 * getNotMatchFoodList.
	 */
	private TextView tv_NoMatch_Tip;

	/**
	 * Per-meal row data, which is what gets saved. A row's index is its position in the list, and
	 * widget tags and MyApplication.ItemId refer to it by that index.
	 */
	private List<CookData> BreakfastData = new ArrayList<CookData>();
	private List<CookData> LunchData = new ArrayList<CookData>();
	private List<CookData> DinnerData = new ArrayList<CookData>();
	private List<CookData> ExtraMealData = new ArrayList<CookData>();

	/**
	 * True while a dialog is adding a new row rather than editing an existing one. The dialog's OK
	 * handler clears it, and so does opening a row for editing (an add may have been cancelled).
	 */
	private boolean addDishes = false;
	/**
	 * Set to the meal index by the add buttons, and reset to -1 when an add dialog's OK completes.
	 */
	private int CategroyTag = -1;
	
	/**
	 * Holds the text chosen in an add dialog. The row builders reset it to empty after drawing.
	 */
	private String Ingredient = "";
	/**
	 * Distinct ingredients used by any row, rebuilt by getNotMatchFoodList. Dialog items that
	 * match an entry here get repalceStr appended.
	 */
	private List<String> SelectedIngredient = new ArrayList<String>();
	/**
	 * Marker appended to dialog items already used somewhere in the plan. It is stripped from the
	 * chosen text before storing, so it never reaches the data.
	 */
	private String repalceStr = "(已选)";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(LOG,"onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Deletes today's rows first and then inserts the current ones, so the table ends up holding
	 * just this plan for today. Inserting first would let the delete remove the new rows too.
	 */
	@Override
	public void onPause() {
		super.onPause();
		deleteCook();
		inserDataToDataBase();
	}

	/**
	 * Runs after onCreateView and again on return from DishesList. Picked dishes are merged first
	 * so the refreshes below draw them as dish blocks, and the food list is reloaded before the
	 * unused-food tip is rebuilt.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getApplicationDishesData();
		getApplicationFoodList();
		getNotMatchFoodList();
		refreshBreakfastView();
		refreshDinnerView();
		refreshExtraMealView();
		refreshLunchView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(LOG, "onCreateView");
		// Inflated without a parent; the fragment manager attaches the returned view itself.
		ContentView = inflater.inflate(R.layout.fragment_cook, null);
		xc_ll_not_match = (LinearLayout) ContentView.findViewById(R.id.xc_ll_not_match);
		tv_NoMatch_Tip = (TextView) ContentView.findViewById(R.id.xc_tv_tip);
		// initData loads today's rows, and comparisonData then strips ingredients that are no
		// longer in the food list, before anything is drawn.
		initData();
		comparisonData();
		ll_breakfast = (LinearLayout) ContentView.findViewById(R.id.xc_ll_breakfast);
		ll_lunch = (LinearLayout) ContentView.findViewById(R.id.xc_ll_lunch);
		ll_dinner = (LinearLayout) ContentView.findViewById(R.id.xc_ll_dinner);
		ll_exta_meal = (LinearLayout) ContentView.findViewById(R.id.xc_ll_extra_meal);
		// With an empty food list no add buttons are bound and no rows are drawn, and
		// getDataFromDataBase has kept no rows either.
		if(FoodNameList.size()!=0){
			initWidget();
			// Stored rows are redrawn with the counter raised before each draw, so
			// addViewToLinearLayout reads the row at the matching index. If no view came out, a
			// placeholder row is appended so the meal shows at least one row.
			if(BreakfastData.size()!=0){
				for (int i = 0; i < BreakfastData.size(); i++) {
					BreakfastItemTag ++;
					addViewToLinearLayout(BreakfastData.get(i).Time);
				}
				if(ll_breakfast.getChildCount()==0){
					BreakfastItemTag ++;
					addListCookData(0);
					addViewToLinearLayout(CookTime[0]);
				}
			}else{
				BreakfastItemTag ++;
				addListCookData(0);
				addViewToLinearLayout(CookTime[0]);
			}
			if(LunchData.size()!=0){
				for (int i = 0; i < LunchData.size(); i++) {
					LunchItemTag ++;
					addViewToLinearLayout(LunchData.get(i).Time);
				}
				if(ll_lunch.getChildCount() == 0){
					LunchItemTag ++;
					addListCookData(1);
					addViewToLinearLayout(CookTime[1]);
				}
			}else{
				LunchItemTag ++;
				addListCookData(1);
				addViewToLinearLayout(CookTime[1]);
			}
			if(DinnerData.size()!=0){
				for (int i = 0; i < DinnerData.size(); i++) {
					DinnerItemTag ++;
					addViewToLinearLayout(DinnerData.get(i).Time);
				}
				if(ll_dinner.getChildCount() == 0 ){
					DinnerItemTag ++;
					addListCookData(2);
					addViewToLinearLayout(CookTime[2]);
				}
			}else{
				DinnerItemTag ++;
				addListCookData(2);
				addViewToLinearLayout(CookTime[2]);
			}
			// Extra meals use their own row template and their own placeholder, whose time field
			// holds the text 时间 instead of a practice.
			if(ExtraMealData.size()!= 0){
				for (int i = 0; i < ExtraMealData.size(); i++) {
					ExtraMealItemTag ++;
					addExtraMealToLinearLayout();
				}
				if(ll_exta_meal.getChildCount() == 0){
					ExtraMealItemTag++;
					addExtraMealData();
					addExtraMealToLinearLayout();
				}
			}else{
				ExtraMealItemTag++;
				addExtraMealData();
				addExtraMealToLinearLayout();
			}
			// The refresh after drawing swaps rows that have dishes for their dish blocks and
			// fills the unused-food tip.
			getNotMatchFoodList();
			refreshBreakfastView();
			refreshDinnerView();
			refreshExtraMealView();
			refreshLunchView();
		}
		return ContentView;
	}

	/**
	 * Appends a placeholder row with the tip text and the practice placeholder to the meal chosen
	 * by tag 0 to 2; any other tag builds the row and drops it. The caller raises the counter and
	 * draws the row.
	 */
	private void addListCookData(int tag){
		CookData cd = new CookData();
		cd.Ingredient = IngredientTip;
		cd.practice = "做法";
		cd.Time = CookTime[tag];
		if(tag == 0 ){
			BreakfastData.add(cd);
		}else if(tag == 1){
			LunchData.add(cd);
		}else if(tag == 2){
			DinnerData.add(cd);
		}
	}

	/**
	 * Extra-meal placeholder row; its practice field holds the time slot, starting at the
	 * placeholder 时间.
	 */
	private void addExtraMealData(){
		CookData cd = new CookData();
		cd.Ingredient = IngredientTip;
		cd.practice = "时间";
		cd.Time = CookTime[3];
		ExtraMealData.add(cd);
	}

	/**
	 * 弹出食材清单为空的提示框
	 */
	private void showAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("非常抱歉，您的食材清单中还没有食材！");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * 插入每餐食材到数据库
	 */
	private void inserDataToDataBase() { 
		String insert;

		// One insert runs per row that has real ingredients, with text quoted through escapeSql.
		// For the three main meals a row also needs at least one ingredient still in the food
		// list; extra-meal rows skip that check. Rows are stamped with NowTime rather than their
		// loaded Date, and no Id is written.
		UserDB userdb = UserDB.getInstance();
		for (int i = 0; i < BreakfastData.size(); i++) {
			if(!BreakfastData.get(i).Ingredient.equals(IngredientTip)&&
					!BreakfastData.get(i).Ingredient.equals("")&&isExistFood(BreakfastData.get(i).Ingredient)){
				insert = "insert into Cook (`C_Foods`,`C_Time`,`C_Dishes`,`C_DishesId`,`C_DishesUrl`,`C_Practice`,`C_Date`)" +
						" values ('" + escapeSql(BreakfastData.get(i).Ingredient) + "','" + escapeSql(BreakfastData.get(i).Time) + "','"
						+ escapeSql(BreakfastData.get(i).Dishes) + "','" + escapeSql(BreakfastData.get(i).DishesID) + "','"
						+escapeSql(BreakfastData.get(i).DishesUrl)+ "','" + escapeSql(BreakfastData.get(i).practice) + "','" + NowTime + "')";
				userdb.execute(insert);
			}
		}
		for (int i = 0; i < LunchData.size(); i++) {
			if(!LunchData.get(i).Ingredient.equals(IngredientTip)&&
					!LunchData.get(i).Ingredient.equals("")&&isExistFood(LunchData.get(i).Ingredient)){
				insert = "insert into Cook (`C_Foods`,`C_Time`,`C_Dishes`,`C_DishesId`,`C_DishesUrl`,`C_Practice`,`C_Date`)" +
						" values ('" + escapeSql(LunchData.get(i).Ingredient) + "','" + escapeSql(LunchData.get(i).Time) + "','"
						+ escapeSql(LunchData.get(i).Dishes) + "','" +escapeSql(LunchData.get(i).DishesID) + "','" + escapeSql(LunchData.get(i).DishesUrl) + "','"
						+ escapeSql(LunchData.get(i).practice) + "','" + NowTime + "')";
				userdb.execute(insert);
			}
		}
		for (int i = 0; i < DinnerData.size(); i++) {
			if(!DinnerData.get(i).Ingredient.equals(IngredientTip)&&
					!DinnerData.get(i).Ingredient.equals("")&&isExistFood(DinnerData.get(i).Ingredient)){
				insert = "insert into Cook (`C_Foods`,`C_Time`,`C_Dishes`,`C_DishesId`,`C_DishesUrl`,`C_Practice`,`C_Date`)" +
						" values ('" + escapeSql(DinnerData.get(i).Ingredient) + "','" + escapeSql(DinnerData.get(i).Time) + "','"
						+ escapeSql(DinnerData.get(i).Dishes) + "','" + escapeSql(DinnerData.get(i).DishesID) + "','" + escapeSql(DinnerData.get(i).DishesUrl) + "','"
						+ escapeSql(DinnerData.get(i).practice) + "','" + NowTime + "')";
				userdb.execute(insert);
			}
		}
		for (int i = 0; i < ExtraMealData.size(); i++) {
			if(!ExtraMealData.get(i).Ingredient.equals(IngredientTip)&&
					!ExtraMealData.get(i).Ingredient.equals("")){
				insert = "insert into Cook (`C_Foods`,`C_Time`,`C_Dishes`,`C_DishesId`,`C_DishesUrl`,`C_Practice`,`C_Date`)" +
						" values ('" + escapeSql(ExtraMealData.get(i).Ingredient) + "','" + escapeSql(ExtraMealData.get(i).Time) + "','"
						+ escapeSql(ExtraMealData.get(i).Dishes) +"','"+escapeSql(ExtraMealData.get(i).DishesID) +"','" + escapeSql(ExtraMealData.get(i).DishesUrl) + "','"
						+ escapeSql(ExtraMealData.get(i).practice) + "','" + NowTime + "')";
				userdb.execute(insert);
			}
		}
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private String escapeSql(String value) {
		// Doubling single quotes keeps the value inside its quoted SQL literal, so a'b becomes
		// a''b. Null comes back as null and is then concatenated as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Removes every Cook row dated NowTime; onPause runs this before reinserting.
	 */
	private void deleteCook() {
		String update = "delete from Cook where C_Date = '" + NowTime + "'";
		UserDB userdb = UserDB.getInstance();
		userdb.execute(update);
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		// Binds the four add buttons. Their tag, 0 to 3, is read by btnClickListener to choose the
		// meal and doubles as the CookTime index.
		btn_addBreakfast = (Button) ContentView.findViewById(R.id.xc_btn_add_breakfast);
		btn_addBreakfast.setTag(0);
		btn_addBreakfast.setOnClickListener(btnClickListener);

		btn_addLunch = (Button) ContentView.findViewById(R.id.xc_btn_add_lunch);
		btn_addLunch.setTag(1);
		btn_addLunch.setOnClickListener(btnClickListener);

		btn_addDinner = (Button) ContentView.findViewById(R.id.xc_btn_add_dinner);
		btn_addDinner.setTag(2);
		btn_addDinner.setOnClickListener(btnClickListener);

		btn_addExtaMeal = (Button) ContentView.findViewById(R.id.xc_btn_add_extra_meal);
		btn_addExtaMeal.setTag(3);
		btn_addExtaMeal.setOnClickListener(btnClickListener);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Resets the counters and widget lists so a recreated view starts empty, fixes NowTime,
		// then loads the food list and today's rows. An exception skips the remaining steps and
		// shows a toast. If it happens before getDataFromDataBase, the data lists keep their
		// previous rows.
		try {
			BreakfastItemTag = -1;
			LunchItemTag = -1;
			DinnerItemTag = -1;
			ExtraMealItemTag = -1;
		
			BreakfastIngredient.clear();
			BreakfastPractice.clear();
			BreakfastDelete.clear();
			BreakfastMenu.clear();

			LunchIngredient.clear();
			LunchPractice.clear();
			LunchDelete.clear();
			LunchMenu.clear();

			DinnerIngredient.clear();
			DinnerPractice.clear();
			DinnerDelete.clear();
			DinnerMenu.clear();

			ExtraMealIngredient.clear();
			ExtraMealTime.clear();
			ExtraMealDelete.clear();

			imageLoader = new ImageLoader(getActivity());

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Only the date part is kept, so each save or load within one calendar day hits the
			// same rows.
			NowTime = sdf.format(new Date());
			
			
			app = (MyApplication) getActivity().getApplication();
			foodsList = app.getFoodsList();
			getApplicationFoodList();
			getDataFromDataBase();
		} catch (Exception e) {
			JToast.show(getActivity(), "Cook异常");
			e.printStackTrace();
		}
	}

	/**
	 * 获取全局变量中的食材列表
	 */
	private void getApplicationFoodList(){
		// Flattens foodsList in the order of foodsType. Each listed type must be a key of the map,
		// since its list is read without a null check.
		FoodNameList.clear();
		if(foodsList != null ){
			for (String type : foodsType) {
				for (int i = 0; i < foodsList.get(type).size(); i++) {
					// Entries of the "油脂类" type are left out of the names offered for meals.
					if(!type.equals("油脂类")){
						FoodNameList.add(foodsList.get(type).get(i).foodName);
					}
				}
			}
		}
	}

	/**
	 * 点击添加按钮添加食谱数据
	 * @param cooktime
	 */
	private void addViewToLinearLayout(String cooktime) {

		String temp_Ingredient = "";
		String temp_practice = "";
		String temp_Dishes = "";
		String temp_DishesId = "";
		String temp_Dishesurl = "";
		// Takes the meal's row at its counter, which is the index of the row being drawn, so
		// callers must add the row to the data list first.
		if(cooktime.equals(CookTime[0])){
			temp_Ingredient = BreakfastData.get(BreakfastItemTag).Ingredient;
			temp_practice = BreakfastData.get(BreakfastItemTag).practice;
			temp_Dishes = BreakfastData.get(BreakfastItemTag).Dishes;
			temp_DishesId = BreakfastData.get(BreakfastItemTag).DishesID;
			temp_Dishesurl = BreakfastData.get(BreakfastItemTag).DishesUrl;
		}else if(cooktime.equals(CookTime[1])){
			temp_Ingredient = LunchData.get(LunchItemTag).Ingredient;
			temp_practice = LunchData.get(LunchItemTag).practice;
			temp_Dishes = LunchData.get(LunchItemTag).Dishes;
			temp_DishesId = LunchData.get(LunchItemTag).DishesID;
			temp_Dishesurl = LunchData.get(LunchItemTag).DishesUrl;
		}else if(cooktime.equals(CookTime[2])){
			temp_Ingredient = DinnerData.get(DinnerItemTag).Ingredient;
			temp_practice = DinnerData.get(DinnerItemTag).practice;
			temp_Dishes = DinnerData.get(DinnerItemTag).Dishes;
			temp_DishesId = DinnerData.get(DinnerItemTag).DishesID;
			temp_Dishesurl = DinnerData.get(DinnerItemTag).DishesUrl;
		}
		
		// A row is drawn as an ingredient row, so that its widgets sit at its index in the meal's
		// lists as on a row added on screen; the refresh that follows swaps a row with dishes for
		// its dish block.
		if(temp_DishesId.equals("") || isExistFood(temp_Ingredient)){
			addFoodViewToLayout(temp_Ingredient,temp_practice,cooktime);
		}else{
			if(isExistFood(temp_Ingredient)){
			addDishesViewToLayout(cooktime,temp_DishesId,temp_Dishes,temp_Dishesurl);
			}
		}

	}

	/**
	 * 添加菜谱布局
	 * @param cooktime
	 * @param dishesId
	 * @param dishes
	 * @param dishesUrl
	 */
	private void addDishesViewToLayout(String cooktime,String dishesId,String dishes,String dishesUrl){
		// Builds a block with one card per comma-separated dish name, taking the id and url at the
		// same positions, and appends it to the meal's layout. The refresh methods later replace
		// the child at the row's index with a block whose cards carry tags and delete listeners.
		LinearLayout ll_dishes = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.template_xc_cook_dishes_layout, null)
				.findViewById(R.id.ll_dishes);
		
		// The three lists are parallel: dish j has name temp_Dishes[j] and url temp_DishesUrl[j].
		// The url list must have at least as many entries as the names.
		String[] temp_Dishes = dishes.split(",");
		String[] temp_DishesID = dishesId.split(",");
		String[] temp_DishesUrl = dishesUrl.split(",");
		for(int j=0;j<temp_Dishes.length;j++){
			View dishesView = LayoutInflater.from(getActivity()).inflate(R.layout.template_xc_cook_dishes_item, null);
			ImageView iv = (ImageView) dishesView.findViewById(R.id.xnm_searchlist_tem_itemimage);
			TextView tx1 = (TextView) dishesView.findViewById(R.id.xsl_searchlist_tem_itemname);
			TextView tx2 = (TextView) dishesView.findViewById(R.id.xsl_searchlist_tem_tag1);
			imageLoader.DisplayImage(temp_DishesUrl[j], getActivity(), iv);
			tx1.setText(temp_Dishes[j]);
			ll_dishes.addView(dishesView);
		}
		
		if(cooktime.equals(CookTime[0])){
			ll_breakfast.addView(ll_dishes);
		}else if(cooktime.equals(CookTime[1])){
			ll_lunch.addView(ll_dishes);
		}else if(cooktime.equals(CookTime[2])){
			ll_dinner.addView(ll_dishes);
		}
	}
	
	
	/**
	 * 添加食谱布局
	 * @param ingredient
	 * @param practice
	 * @param cooktime
	 */
	private void addFoodViewToLayout(String ingredient,String practice,String cooktime) {
		// Inflates one ingredient row and registers its four widgets at the end of the meal's
		// lists. They are tagged with the meal's current counter, which the caller has set to the
		// row's index.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.template_xc_cook_item2, null);
		TextView tv_Ingredient = (TextView) view.findViewById(R.id.xc_tem_tv_ingredient);
		tv_Ingredient.setText(ingredient);

		Button btn_pracaivce = (Button) view.findViewById(R.id.xc_tem_btn_practice);
		btn_pracaivce.setText(practice);

		Button btn_menu_reference = (Button) view.findViewById(R.id.xc_tem_btn_menu_reference);
		Button btn_delete = (Button) view.findViewById(R.id.xc_tem_btn_delete);
		// Clears the add dialog's chosen text now that the row holding it is drawn.
		Ingredient = "";

		if(cooktime.equals(CookTime[0])){
			BreakfastIngredient.add(tv_Ingredient);
			BreakfastPractice.add(btn_pracaivce);
			BreakfastMenu.add(btn_menu_reference);
			BreakfastDelete.add(btn_delete);

			// The listeners read this tag back as the index into the meal's data list. It stays
			// correct only while reSetViewIndex renumbers after removals.
			tv_Ingredient.setTag(BreakfastItemTag);
			btn_pracaivce.setTag(BreakfastItemTag);
			btn_menu_reference.setTag(BreakfastItemTag);
			btn_delete.setTag(BreakfastItemTag);

			ll_breakfast.addView(view);

			tv_Ingredient.setOnClickListener(breakfastIngredientClickListener);
			btn_pracaivce.setOnClickListener(breakfastPracticeClickListener);
			btn_menu_reference.setOnClickListener(breakfastDishesClickListener);
			btn_delete.setOnClickListener(breakfastDeleteClickListener);
		}else if(cooktime.equals(CookTime[1])){
			LunchIngredient.add(tv_Ingredient);
			LunchPractice.add(btn_pracaivce);
			LunchMenu.add(btn_menu_reference);
			LunchDelete.add(btn_delete);

			tv_Ingredient.setTag(LunchItemTag);
			btn_pracaivce.setTag(LunchItemTag);
			btn_menu_reference.setTag(LunchItemTag);
			btn_delete.setTag(LunchItemTag);

			ll_lunch.addView(view);

			tv_Ingredient.setOnClickListener(lunchIngredientClickListener);
			btn_pracaivce.setOnClickListener(lunchPracticeClickListener);
			btn_menu_reference.setOnClickListener(lunchDishesClickListener);
			btn_delete.setOnClickListener(lunchDeleteClickListener);

		}else if(cooktime.equals(CookTime[2])){
			DinnerIngredient.add(tv_Ingredient);
			DinnerPractice.add(btn_pracaivce);
			DinnerMenu.add(btn_menu_reference);
			DinnerDelete.add(btn_delete);

			tv_Ingredient.setTag(DinnerItemTag);
			btn_pracaivce.setTag(DinnerItemTag);
			btn_menu_reference.setTag(DinnerItemTag);
			btn_delete.setTag(DinnerItemTag);

			ll_dinner.addView(view);

			tv_Ingredient.setOnClickListener(dinnerIngredientClickListener);
			btn_pracaivce.setOnClickListener(dinnerPracticeClickListener);
			btn_menu_reference.setOnClickListener(dinnerDishesClickListener);
			btn_delete.setOnClickListener(dinnerDeleteClickListener);

		}else if(cooktime.equals(CookTime[3])){
			ll_exta_meal.addView(view);
		}
	}

	/**
	 * 判断食材中是否有任一项存在于食材清单中
	 * @param Foods
	 */
	private boolean isExistFood(String Foods){
		// Splits on '+' and returns true at the first piece found in FoodNameList. For A+B with
		// only B listed, the result is true. An empty string yields one empty piece and is false
		// unless the list holds an empty name.
		String[] temp_foods = Foods.split("\\+");

		boolean isExist = false;
		for (int i = 0; i < temp_foods.length; i++) {
			isExist = false;
			for (int j = 0; j < FoodNameList.size(); j++) {
				if (temp_foods[i].equals(FoodNameList.get(j))) {
					isExist = true;
					break;
				}
			}
			if (isExist) {
				return isExist;
			}
		}
		return isExist;
	}
	
	/**
	 * 过滤掉不在食材清单中的食材
	 */
	private void comparisonData() {
		// For every row of every meal, keeps only the '+'-separated pieces that are in
		// FoodNameList, in their original order, and rejoins them. A+X+B with X unlisted becomes
		// A+B. A row with no listed piece becomes the empty string, which the refresh methods show
		// as the tip.
		List<String> addIngredient = new ArrayList<String>();
		String temp_food = "";
		for (int i = 0; i < BreakfastData.size(); i++) {
			String[] temp = BreakfastData.get(i).Ingredient.split("\\+");
			for (int j = 0; j < temp.length; j++) {
				for (int m = 0; m < FoodNameList.size(); m++) {
					if (temp[j].equals(FoodNameList.get(m))) {
						addIngredient.add(temp[j]);
						break;
					}
				}
			}

			for (int n = 0; n < addIngredient.size(); n++) {
				// The join leaves a trailing '+', which the next step cuts off when anything was
				// kept.
				temp_food += addIngredient.get(n) + "+";
			}
			if (!temp_food.equals("")) {
				temp_food = temp_food.substring(0, temp_food.length() - 1);
			}
			BreakfastData.get(i).Ingredient = temp_food;
			// The scratch string and list are shared across rows, so they are reset before the
			// next row.
			temp_food = "";
			addIngredient.clear();
		}

		for (int i = 0; i < LunchData.size(); i++) {
			String[] temp = LunchData.get(i).Ingredient.split("\\+");
			for (int j = 0; j < temp.length; j++) {
				for (int m = 0; m < FoodNameList.size(); m++) {
					if (temp[j].equals(FoodNameList.get(m))) {
						addIngredient.add(temp[j]);
						break;
					}
				}
			}

			for (int n = 0; n < addIngredient.size(); n++) {
				temp_food += addIngredient.get(n) + "+";
			}
			if (!temp_food.equals("")) {
				temp_food = temp_food.substring(0, temp_food.length() - 1);
			}
			LunchData.get(i).Ingredient = temp_food;
			temp_food = "";
			addIngredient.clear();
		}

		for (int i = 0; i < DinnerData.size(); i++) {
			String[] temp = DinnerData.get(i).Ingredient.split("\\+");
			for (int j = 0; j < temp.length; j++) {
				for (int m = 0; m < FoodNameList.size(); m++) {
					if (temp[j].equals(FoodNameList.get(m))) {
						addIngredient.add(temp[j]);
						break;
					}
				}
			}

			for (int n = 0; n < addIngredient.size(); n++) {
				temp_food += addIngredient.get(n) + "+";
			}
			if (!temp_food.equals("")) {
				temp_food = temp_food.substring(0, temp_food.length() - 1);
			}
			DinnerData.get(i).Ingredient = temp_food;
			temp_food = "";
			addIngredient.clear();
		}

		for (int i = 0; i < ExtraMealData.size(); i++) {
			String[] temp = ExtraMealData.get(i).Ingredient.split("\\+");
			for (int j = 0; j < temp.length; j++) {
				for (int m = 0; m < FoodNameList.size(); m++) {
					if (temp[j].equals(FoodNameList.get(m))) {
						addIngredient.add(temp[j]);
						break;
					}
				}
			}

			for (int n = 0; n < addIngredient.size(); n++) {
				temp_food += addIngredient.get(n) + "+";
			}
			if (!temp_food.equals("")) {
				temp_food = temp_food.substring(0, temp_food.length() - 1);
			}
			ExtraMealData.get(i).Ingredient = temp_food;
			temp_food = "";
			addIngredient.clear();
		}

	}

	/**
	 * 移除Item布局
	 * @param tag
	 * @param cooktime
	 */
	private void removeItem(int tag, String cooktime){
		// tag must be the row's current index. The same index is removed from the layout, the data
		// list and the four widget lists, which keeps them parallel. Extra-meal rows match none of
		// these branches; they are removed by ExtraMealdeleteClick.
		if (cooktime.equals(CookTime[0])) {
			ll_breakfast.removeViewAt(tag);
			BreakfastData.remove(tag);
			BreakfastMenu.remove(tag);
			BreakfastDelete.remove(tag);
			BreakfastPractice.remove(tag);
			BreakfastIngredient.remove(tag);
		} else if (cooktime.equals(CookTime[1])) {
			ll_lunch.removeViewAt(tag);
			LunchData.remove(tag);
			LunchMenu.remove(tag);
			LunchDelete.remove(tag);
			LunchPractice.remove(tag);
			LunchIngredient.remove(tag);
		} else if (cooktime.equals(CookTime[2])) {
			ll_dinner.removeViewAt(tag);
			DinnerData.remove(tag);
			DinnerMenu.remove(tag);
			DinnerDelete.remove(tag);
			DinnerPractice.remove(tag);
			DinnerIngredient.remove(tag);
		} 
		// This must run after the removals, because it renumbers tags from list positions and sets
		// each counter to the new last index.
		reSetViewIndex();
		// Dish cards carry their row's position in their tags, so the dish blocks are drawn anew.
		refreshBreakfastView();
		refreshLunchView();
		refreshDinnerView();
		getNotMatchFoodList();
	}

	/**
	 * 创建加餐食材多选对话框
	 * @param tag
	 */
	private void createExtraMealMultiAlert(final int tag) {
		// tag is 3, the meal index, when the dialog is opened from the add button, and the row
		// index when a row's ingredient text is clicked; addDishes tells the two apart. Items
		// already used by any row show repalceStr, and in edit mode the row's current ingredients
		// start checked.
		String[] Item = new String[FoodNameList.size()];

		final boolean[] checkedItems = new boolean[FoodNameList.size()];

		// The inner loop sets the plain name on each miss and the marked name on the first hit
		// before breaking. The result is therefore marked exactly when the food is in
		// SelectedIngredient.
		for (int i = 0; i < Item.length; i++) {
			Item[i] = FoodNameList.get(i);
			for (int j = 0; j < SelectedIngredient.size(); j++) {
				if(FoodNameList.get(i).equals(SelectedIngredient.get(j))){
					Item[i] = FoodNameList.get(i)+repalceStr;
					break;
				}else{
					Item[i] = FoodNameList.get(i);
				}
			}
			checkedItems[i] = false;
		}

		// Edit mode compares against the text shown in the row's ingredient view rather than
		// ExtraMealData, and it strips the marker before comparing.
		if (!addDishes) {
			for (int i = 0; i < Item.length; i++) {
				String[] temp = ExtraMealIngredient.get(tag).getText().toString().split("\\+");
				for (int m = 0; m < temp.length; m++) {
					if (temp[m].equals(Item[i].replace(repalceStr, ""))) {
						checkedItems[i] = true;
					}
				}
			}
		}

		ExtraMealIngredientBuilder = new AlertDialog.Builder(getActivity());
		ExtraMealIngredientBuilder.setTitle("请选择的菜式的食材(可多选)");
		ExtraMealIngredientBuilder.setMultiChoiceItems(Item, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// The array is updated on each tap, so the OK handler reads the final
						// choice.
						checkedItems[which] = isChecked;
					}
				});

		ExtraMealIngredientBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Checked items are joined with '+', the trailing '+' is cut, and the marker is
				// stripped. For example, A(已选) and B checked give A(已选)+B+, then A(已选)+B, then
				// A+B. With nothing checked the text stays empty.
				String temp_ingredient = "";
				for (int i = 0; i < Item.length; i++) {
					if (checkedItems[i]) {
						temp_ingredient += Item[i] + "+";
					}
				}
				if (temp_ingredient.length() > 1) {
					temp_ingredient = temp_ingredient.substring(0,
							temp_ingredient.length() - 1);
				}
				temp_ingredient = temp_ingredient.replace(repalceStr, "");
				Ingredient = temp_ingredient;
				if (addDishes) {
					Ingredient = temp_ingredient;
					// The counter is raised before appending, so it equals the new row's index,
					// which addExtraMealToLinearLayout writes into the widget tags.
					ExtraMealItemTag++;
					CookData cd = new CookData();
					cd.Tag = ExtraMealItemTag;
					cd.Time = CookTime[tag];
					cd.Ingredient = Ingredient;
					cd.practice = "时间";
					ExtraMealData.add(cd);

					addExtraMealToLinearLayout();
					addDishes = false;
					CategroyTag = -1;
					getNotMatchFoodList();
					refreshBreakfastView();
					refreshDinnerView();
					refreshExtraMealView();
					refreshLunchView();
				} else {
					// In edit mode only the data changes; refreshExtraMealView then copies it into
					// the widget at the same position.
					ExtraMealData.get(tag).Ingredient = temp_ingredient;
					getNotMatchFoodList();
					refreshBreakfastView();
					refreshDinnerView();
					refreshExtraMealView();
					refreshLunchView();
				}
			}
		});
		ExtraMealIngredientBuilder.setNegativeButton("取消", null);
		ExtraMealIngredientAlert = ExtraMealIngredientBuilder.create();
		ExtraMealIngredientAlert.show();
	}
	/**
	 * 添加加餐布局
	 */
	private void addExtraMealToLinearLayout() {

		// Draws the last row of ExtraMealData, so it must be called right after a row is appended,
		// with ExtraMealItemTag already at that row's index. The three widgets are appended to the
		// extra-meal lists to stay parallel with the data, and the time button shows the row's
		// practice field.
		String temp_Ingredient = ExtraMealData.get(ExtraMealData.size() - 1).Ingredient;
		String temp_Time = ExtraMealData.get(ExtraMealData.size() - 1).practice;

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.template_xc_extra_meal_item, null);
		TextView tv_Ingredient = (TextView) view.findViewById(R.id.xc_tem_tv_ingredient);
		tv_Ingredient.setTag(ExtraMealItemTag);
		tv_Ingredient.setText(temp_Ingredient);
		tv_Ingredient.setOnClickListener(ExtraMealClickListener);
		ExtraMealIngredient.add(tv_Ingredient);

		Button btn_pracaivce = (Button) view.findViewById(R.id.xc_tem_btn_time);
		btn_pracaivce.setTag(ExtraMealItemTag);
		btn_pracaivce.setText(temp_Time);
		btn_pracaivce.setOnClickListener(ExtraMealTimeClickListener);
		ExtraMealTime.add(btn_pracaivce);

		Button btn_delete = (Button) view.findViewById(R.id.xc_tem_btn_delete);
		btn_delete.setTag(ExtraMealItemTag);
		btn_delete.setOnClickListener(ExtraMealdeleteClick);
		ExtraMealDelete.add(btn_delete);

		Ingredient = "";

		ll_exta_meal.addView(view);
	}

	/**
	 * 创建加餐时间选择对话框
	 * @param tag
	 */
	private void createExtraMealAlert(final int tag) {
		// A tap applies at once, with no OK step. The choice is written both to the row's time
		// button and to its practice field, which for extra meals holds the time slot.
		String[] Item = { "上午加餐", "下午加餐", "晚上加餐" };
		AlertDialog.Builder ExtraMealbuilder = new AlertDialog.Builder(getActivity());
		ExtraMealbuilder.setTitle("选择加餐时间");
		ExtraMealbuilder.setItems(Item, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ExtraMealTime.get(tag).setText(Item[which]);
				ExtraMealData.get(tag).practice = Item[which];
			}
		});
		AlertDialog ExtraMealAlert = ExtraMealbuilder.create();
		ExtraMealAlert.show();
	}


	/**
	 * 点击事件，弹出制作方法单选框
	 * @param tag
	 * @param cooktime
	 */
	private void createSingleCheckBoxAlert(final int tag, final String cooktime) {
		// Pre-selects the row's current practice. A value missing from practice, such as the
		// placeholder, falls back to index 0. The choice is stored only on OK; dismissing the
		// dialog leaves the row unchanged.
		String temp = "";

		if (cooktime.equals(CookTime[0])) {
			temp = BreakfastData.get(tag).practice;
		} else if (cooktime.equals(CookTime[1])) {
			temp = LunchData.get(tag).practice;
		} else if (cooktime.equals(CookTime[2])) {
			temp = DinnerData.get(tag).practice;
		}

		// A one-element array, so the anonymous listeners can update the selection captured from
		// this method.
		final int[] showIndex = new int[1];

		for (showIndex[0] = 0; showIndex[0] < practice.length; showIndex[0]++) {
			if (temp.trim().equals(practice[showIndex[0]].trim())) {
				break;
			}
		}

		// The search ran past the end, meaning no entry matched.
		if (showIndex[0] == practice.length) {
			showIndex[0] = 0;
		}

		// Stored in the ExtraMealTime fields; createExtraMealAlert keeps its own dialog in locals.
		ExtraMealTimeBuilder = new AlertDialog.Builder(getActivity());
		ExtraMealTimeBuilder.setTitle("请选择菜式的做法");
		ExtraMealTimeBuilder.setSingleChoiceItems(practice, showIndex[0],
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showIndex[0] = which;
					}
				});
		// Writes the picked practice into the row at tag for the meal named by cooktime, then
		// refreshes so the practice button and any dish caption show it.
		ExtraMealTimeBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (cooktime.equals(CookTime[0])) {
							BreakfastData.get(tag).practice = practice[showIndex[0]];
						} else if (cooktime.equals(CookTime[1])) {
							LunchData.get(tag).practice = practice[showIndex[0]];
						} else if (cooktime.equals(CookTime[2])) {
							DinnerData.get(tag).practice = practice[showIndex[0]];
						}
						getNotMatchFoodList();
						refreshBreakfastView();
						refreshDinnerView();
						refreshExtraMealView();
						refreshLunchView();
					}
				});
		ExtraMealTimeAlert = ExtraMealTimeBuilder.create();
		ExtraMealTimeAlert.show();
	}

	/**
	 * 创建早餐食材添加多选对话框
	 * @param tag
	 * @param cooktime
	 */
	private void createBreakfastMultiAlert(final int tag,final String cooktime) {
		// Follows the same add/edit flow as the extra-meal dialog. In add mode tag is 0 from the
		// breakfast add button, so CookTime[tag] is the breakfast label. In edit mode tag is the
		// row index and the pre-checks come from BreakfastData. cooktime only decides whether the
		// counter is raised.
		String[] Item = new String[FoodNameList.size()];

		final boolean[] checkedItems = new boolean[FoodNameList.size()];

		for (int i = 0; i < Item.length; i++) {
			Item[i] = FoodNameList.get(i);
			for (int j = 0; j < SelectedIngredient.size(); j++) {
				if(FoodNameList.get(i).equals(SelectedIngredient.get(j))){
					Item[i] = FoodNameList.get(i)+repalceStr;
					break;
				}else{
					Item[i] = FoodNameList.get(i);
				}
			}
			checkedItems[i] = false;
		}

		if (!addDishes) {
			for (int i = 0; i < Item.length; i++) {
				String[] temp = BreakfastData.get(tag).Ingredient.split("\\+");
				for (int m = 0; m < temp.length; m++) {
					if (temp[m].equals(Item[i].replace(repalceStr, ""))) {
						checkedItems[i] = true;
					}
				}
			}
		}

		BreakfastIngredientBuilder = new AlertDialog.Builder(getActivity());
		BreakfastIngredientBuilder.setTitle("请选择的菜式的食材(可多选)");
		BreakfastIngredientBuilder.setMultiChoiceItems(Item, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checkedItems[which] = isChecked;				
					}
				});

		BreakfastIngredientBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String temp_ingredient = "";
				for (int i = 0; i < Item.length; i++) {
					if (checkedItems[i]) {
						temp_ingredient += Item[i] + "+";					
					}
				}
				if (temp_ingredient.length() > 1) {
					temp_ingredient = temp_ingredient.substring(0,
							temp_ingredient.length() - 1);
				}
				temp_ingredient = temp_ingredient.replace(repalceStr, "");
				// The counter is raised before appending so it equals the new row's index, which
				// addViewToLinearLayout reads when drawing.
				if (addDishes) {
					Ingredient = temp_ingredient;
					CookData cd = new CookData();
					if (cooktime.equals(CookTime[0])) {
						BreakfastItemTag++;
						cd.Tag = BreakfastItemTag;
					}
					cd.Time = CookTime[tag];
					cd.Ingredient = Ingredient;
					cd.practice = "做法";
					BreakfastData.add(cd);

					addViewToLinearLayout(CookTime[tag]);
					addDishes = false;
					CategroyTag = -1;
					getNotMatchFoodList();
					refreshBreakfastView();
					refreshDinnerView();
					refreshExtraMealView();
					refreshLunchView();
				} else {
					// An edit writes into the data only. The refresh below finds the row's widgets
					// by tag and updates their text, or rebuilds its dish block.
					BreakfastData.get(tag).Ingredient = temp_ingredient;
					getNotMatchFoodList();
					refreshBreakfastView();
					refreshDinnerView();
					refreshExtraMealView();
					refreshLunchView();
				}
			}
		});
		BreakfastIngredientBuilder.setNegativeButton("取消", null);
		BreakfastIngredientAlert = BreakfastIngredientBuilder.create();
		BreakfastIngredientAlert.show();
	}

	/**
	 * 创建午餐食材添加多选对话框
	 * @param tag
	 * @param cooktime
	 */
	private void createLunchMultiAlert(final int tag,final String cooktime) {
		// Lunch copy of the breakfast dialog, working on LunchData and LunchItemTag; tag is 1 in
		// add mode and the row index in edit mode.
		String[] Item = new String[FoodNameList.size()];

		final boolean[] checkedItems = new boolean[FoodNameList.size()];

		for (int i = 0; i < Item.length; i++) {
			Item[i] = FoodNameList.get(i);
			for (int j = 0; j < SelectedIngredient.size(); j++) {
				if(FoodNameList.get(i).equals(SelectedIngredient.get(j))){
					Item[i] = FoodNameList.get(i)+repalceStr;
					break;
				}else{
					Item[i] = FoodNameList.get(i);
				}
			}
			
			checkedItems[i] = false;
		}

		if (!addDishes) {
			for (int i = 0; i < Item.length; i++) {
				String[] temp = LunchData.get(tag).Ingredient.split("\\+");
				for (int m = 0; m < temp.length; m++) {
					if (temp[m].equals(Item[i].replace(repalceStr, ""))) {
						checkedItems[i] = true;
					}
				}
			}
		}

		LunchIngredientBuilder = new AlertDialog.Builder(getActivity());
		LunchIngredientBuilder.setTitle("请选择的菜式的食材(可多选)");
		LunchIngredientBuilder.setMultiChoiceItems(Item, checkedItems,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						checkedItems[which] = isChecked;
					}
				});

		LunchIngredientBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String temp_ingredient = "";
				for (int i = 0; i < Item.length; i++) {
					if (checkedItems[i]) {
						temp_ingredient += Item[i] + "+";
					}
				}
				if (temp_ingredient.length() > 1) {
					temp_ingredient = temp_ingredient.substring(0, temp_ingredient.length() - 1);
				}
				temp_ingredient = temp_ingredient.replace(repalceStr, "");
				if (addDishes) {
					Ingredient = temp_ingredient;

					CookData cd = new CookData();
					if (cooktime.equals(CookTime[1])) {
						LunchItemTag++;
						cd.Tag = LunchItemTag;
					}
					cd.Time = CookTime[tag];
					cd.Ingredient = Ingredient;
					cd.practice = "做法";
					LunchData.add(cd);

					addViewToLinearLayout(CookTime[tag]);
					addDishes = false;
					CategroyTag = -1;
					getNotMatchFoodList();
					refreshBreakfastView();
					refreshDinnerView();
					refreshExtraMealView();
					refreshLunchView();
				} else {
					LunchData.get(tag).Ingredient = temp_ingredient;
					getNotMatchFoodList();
					refreshBreakfastView();
					refreshDinnerView();
					refreshExtraMealView();
					refreshLunchView();
				}
			}
		});
		LunchIngredientBuilder.setNegativeButton("取消", null);
		LunchIngredientAlert = LunchIngredientBuilder.create();
		LunchIngredientAlert.show();
	}

	/**
	 * 创建晚餐食材添加多选对话框
	 * @param tag
	 * @param cooktime
	 */
	private void createDinnerMultiAlert(final int tag,final String cooktime) {

		// Dinner copy of the breakfast dialog, working on DinnerData and DinnerItemTag; tag is 2
		// in add mode and the row index in edit mode.
		String[] Item = new String[FoodNameList.size()];

		final boolean[] checkedItems = new boolean[FoodNameList.size()];

		for (int i = 0; i < Item.length; i++) {
			Item[i] = FoodNameList.get(i);
			for (int j = 0; j < SelectedIngredient.size(); j++) {
				if(FoodNameList.get(i).equals(SelectedIngredient.get(j))){
					Item[i] = FoodNameList.get(i)+repalceStr;
					break;
				}else{
					Item[i] = FoodNameList.get(i);
				}
			}
			checkedItems[i] = false;
		}

		if (!addDishes) {
			for (int i = 0; i < Item.length; i++) {
				String[] temp = DinnerData.get(tag).Ingredient.split("\\+");
				for (int m = 0; m < temp.length; m++) {
					if (temp[m].equals(Item[i].replace(repalceStr, ""))) {
						checkedItems[i] = true;
					}
				}
			}
		}
		DinnerIngredientBuilder = new AlertDialog.Builder(getActivity());
		DinnerIngredientBuilder.setTitle("请选择的菜式的食材(可多选)");
		DinnerIngredientBuilder.setMultiChoiceItems(Item, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checkedItems[which] = isChecked;
					}
				});

		DinnerIngredientBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String temp_ingredient = "";
				for (int i = 0; i < Item.length; i++) {
					if (checkedItems[i]) {
						temp_ingredient += Item[i] + "+";
					}
				}
				if (temp_ingredient.length() > 1) {
					temp_ingredient = temp_ingredient.substring(0,
							temp_ingredient.length() - 1);
				}
				temp_ingredient = temp_ingredient.replace(repalceStr, "");
				if (addDishes) {
					Ingredient = temp_ingredient;
					CookData cd = new CookData();
					if (cooktime.equals(CookTime[2])) {
						DinnerItemTag++;
						cd.Tag = DinnerItemTag;
					}
					cd.Time = CookTime[tag];
					cd.Ingredient = Ingredient;
					cd.practice = "做法";
					DinnerData.add(cd);

					addViewToLinearLayout(CookTime[tag]);
					addDishes = false;
					CategroyTag = -1;
					getNotMatchFoodList();

					refreshBreakfastView();
					refreshDinnerView();
					refreshExtraMealView();
					refreshLunchView();
				} else {
					DinnerData.get(tag).Ingredient = temp_ingredient;
					getNotMatchFoodList();
					refreshBreakfastView();
					refreshDinnerView();
					refreshExtraMealView();
					refreshLunchView();
				}
			}
		});
		DinnerIngredientBuilder.setNegativeButton("取消", null);
		DinnerIngredientAlert = DinnerIngredientBuilder.create();
		DinnerIngredientAlert.show();
	}

	/**
	 * 重新设置标签
	 */
	private void reSetViewIndex() {
		// Rebuilds the numbering after a removal. Each counter becomes its data list's size minus
		// one: three rows give 2, none gives -1. Each widget gets its list position as its tag.
		BreakfastItemTag = -1;
		LunchItemTag = -1;
		DinnerItemTag = -1;
		ExtraMealItemTag = -1;

		for (int i = 0; i < BreakfastData.size(); i++) {
			BreakfastItemTag ++;
		}
		for (int i = 0; i < BreakfastMenu.size(); i++) {
			BreakfastMenu.get(i).setTag(i);
			BreakfastDelete.get(i).setTag(i);
			BreakfastPractice.get(i).setTag(i);
			BreakfastIngredient.get(i).setTag(i);
		}

		for (int i = 0; i < LunchData.size(); i++) {
			LunchItemTag ++;
		}
		for (int i = 0; i <LunchMenu.size(); i++) {
			LunchMenu.get(i).setTag(i);
			LunchDelete.get(i).setTag(i);
			LunchPractice.get(i).setTag(i);
			LunchIngredient.get(i).setTag(i);
		}

		for (int i = 0; i < DinnerData.size(); i++) {
			DinnerItemTag ++;
		}
		for (int i = 0; i < DinnerMenu.size(); i++) {
			DinnerMenu.get(i).setTag(i);
			DinnerDelete.get(i).setTag(i);
			DinnerPractice.get(i).setTag(i);
			DinnerIngredient.get(i).setTag(i);
		}

		// The extra-meal counter and tags come from the layout's child count rather than
		// ExtraMealData, so the three extra-meal widget lists must be at least that long.
		for (int i = 0; i < ll_exta_meal.getChildCount(); i++) {
			ExtraMealItemTag ++;
			ExtraMealDelete.get(i).setTag(i);
			ExtraMealTime.get(i).setTag(i);
			ExtraMealIngredient.get(i).setTag(i);
		}
	}

	/**
	 * Set on dish cards by the refresh methods, whose tag is the dish id string. It opens the
	 * detail screen with that id as DishesId.
	 */
	private OnClickListener layoutClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			Intent intent = new Intent(getActivity(),DishesDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("DishesId", tag);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	};

	/**
	 * Tags 0 to 3 come from initWidget. Each case passes the tag as the dialog's tag, which in add
	 * mode the dialogs use as the CookTime index.
	 */
	private OnClickListener btnClickListener = new OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();

			// Switches the shared dialogs into add mode. The OK handler or an edit click resets this flag.
			addDishes = true;
			CategroyTag = tag;
			switch (tag) {
			case 0:// 早餐
				createBreakfastMultiAlert(tag,CookTime[0]);
				break;
			case 1:// 午餐
				createLunchMultiAlert(tag,CookTime[1]);
				break;
			case 2:// 晚餐
				createDinnerMultiAlert(tag,CookTime[2]);
				break;
			case 3:// 加餐
				createExtraMealMultiAlert(tag);
				break;
			}
		}
	};

	/**
	 * The tag is the row index maintained by reSetViewIndex.
	 */
	private OnClickListener breakfastPracticeClickListener = new OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			createSingleCheckBoxAlert(tag, CookTime[0]);
		}
	};

	private OnClickListener breakfastIngredientClickListener = new OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			addDishes = false;
			createBreakfastMultiAlert(tag,CookTime[0]);
		}
	};

	private OnClickListener breakfastDeleteClickListener = new OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			removeItem(tag, CookTime[0]);
		}
	};

	/**
	 * Opens DishesList for the row's ingredients. The placeholder practice, an empty practice and
	 * practice[0] are all sent as an empty Practice. The row index and meal are left in
	 * MyApplication statics; getApplicationDishesData reads them in onResume to put the picked
	 * dishes on the same row.
	 */
	private OnClickListener breakfastDishesClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			if (!BreakfastData.get(tag).Ingredient.equals(IngredientTip)
					&& !BreakfastData.get(tag).Ingredient.equals("")) {
				Intent intent = new Intent(getActivity(), DishesList.class);
				Bundle bundle = new Bundle();
				bundle.putString("Ingredient",BreakfastData.get(tag).Ingredient);
				if (!BreakfastData.get(tag).practice.equals("") &&
						!BreakfastData.get(tag).practice.equals("做法") &&
						!BreakfastData.get(tag).practice.equals(practice[0])) {
					bundle.putString("Practice", BreakfastData.get(tag).practice);
				} else {
					bundle.putString("Practice","");
				}
				// The row must still sit at this index on return, because the dishes are written
				// back by index.
				MyApplication.ItemId = String.valueOf(tag);
				MyApplication.CookTime = CookTime[0];
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您还没有选择食材", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Lunch counterparts of the breakfast listeners, over LunchData and CookTime[1].
	 */
	private OnClickListener lunchPracticeClickListener = new OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			createSingleCheckBoxAlert(tag, CookTime[1]);
		}
	};

	private OnClickListener lunchIngredientClickListener = new OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			addDishes = false;
			createLunchMultiAlert(tag,CookTime[1]);
		}
	};

	private OnClickListener lunchDeleteClickListener = new OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			removeItem(tag, CookTime[1]);
		}
	};

	/**
	 * Same hand-off to DishesList as breakfastDishesClickListener, recording CookTime[1] so the
	 * picked dishes return to the lunch row.
	 */
	private OnClickListener lunchDishesClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			if (!LunchData.get(tag).Ingredient.equals(IngredientTip)
					&& !LunchData.get(tag).Ingredient.equals("")) {
				Intent intent = new Intent(getActivity(), DishesList.class);
				Bundle bundle = new Bundle();
				bundle.putString("Ingredient", LunchData.get(tag).Ingredient);
				if (!LunchData.get(tag).practice.equals("")
						&& !LunchData.get(tag).practice.equals("做法") 
						&& !LunchData.get(tag).practice.equals(practice[0])) {
					bundle.putString("Practice", LunchData.get(tag).practice);
				} else {
					bundle.putString("Practice", "");
				}
				MyApplication.ItemId = String.valueOf(tag);
				MyApplication.CookTime = CookTime[1];
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您还没有选择食材", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Dinner counterparts of the breakfast listeners, over DinnerData and CookTime[2].
	 */
	private OnClickListener dinnerPracticeClickListener = new OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			createSingleCheckBoxAlert(tag, CookTime[2]);
		}
	};

	private OnClickListener dinnerIngredientClickListener = new OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			addDishes = false;
			createDinnerMultiAlert(tag,CookTime[2]);
		}
	};

	private OnClickListener dinnerDeleteClickListener = new OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			removeItem(tag, CookTime[2]);
		}
	};

	/**
	 * Same hand-off to DishesList as breakfastDishesClickListener, recording CookTime[2] so the
	 * picked dishes return to the dinner row.
	 */
	private OnClickListener dinnerDishesClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			if (!DinnerData.get(tag).Ingredient.equals(IngredientTip)
					&& !DinnerData.get(tag).Ingredient.equals("")) {
				Intent intent = new Intent(getActivity(),DishesList.class);
				Bundle bundle = new Bundle();
				bundle.putString("Ingredient",DinnerData.get(tag).Ingredient);
				if (!DinnerData.get(tag).practice.equals("") &&
						!DinnerData.get(tag).practice.equals("做法") &&
						!DinnerData.get(tag).practice.equals(practice[0])) {
					bundle.putString("Practice", DinnerData.get(tag).practice);
				} else {
					bundle.putString("Practice", "");
				}
				MyApplication.ItemId = String.valueOf(tag);
				MyApplication.CookTime = CookTime[2];
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您还没有选择食材",Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Removes the row at its tag from the data, the three widget lists and the layout, then
	 * renumbers. The decrement is overwritten by reSetViewIndex, which recounts from the layout.
	 * Extra meals have no dish blocks, so only the unused-food tip is refreshed.
	 */
	private OnClickListener ExtraMealdeleteClick = new OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();

			ExtraMealData.remove(tag);
			ExtraMealIngredient.remove(tag);
			ExtraMealTime.remove(tag);
			ExtraMealDelete.remove(tag);
			ll_exta_meal.removeViewAt(tag);
			ExtraMealItemTag --;
			reSetViewIndex();
			getNotMatchFoodList();
		}
	};

	/**
	 * The tag is the extra-meal row index, which createExtraMealAlert uses for both the button
	 * list and ExtraMealData.
	 */
	private OnClickListener ExtraMealTimeClickListener = new OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			createExtraMealAlert(tag);
		}
	};

	/**
	 * Opens the extra-meal ingredient dialog on this row in edit mode.
	 */
	private OnClickListener ExtraMealClickListener = new OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			addDishes = false;
			createExtraMealMultiAlert(tag);
		}
	};

	private OnClickListener btnDeleteDishesClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String Temp_DishesUrl = "";
			String Temp_DishesId = "";
			String Temp_DishesName = "";
			Button btn = (Button) v;
			// The tag reads meal,rowIndex,dishId, as written by the refresh methods; the dish id
			// is the third field.
			String[] tag = ((String)btn.getTag()).split(",");
			String time = tag[0];
			int itemId = Integer.valueOf(tag[1]);
			String dishesId = tag[2];
			
			// The ancestor four levels up is cast as the dish block, and the one three levels up
			// as this card, so the dish item layouts must keep that nesting with LinearLayouts at
			// both levels.
			LinearLayout ParentView = (LinearLayout) btn.getParent().getParent().getParent().getParent();
			LinearLayout ChildView = (LinearLayout) btn.getParent().getParent().getParent();
			
			// With more than one card left, only this dish is dropped from the row's three comma
			// lists, and the other entries keep their relative order. Ids 11,22,33 minus 22 give
			// 11,33, and the names and urls lose the same position. Every entry equal to the id is
			// dropped. For the last card the whole row is removed instead.
			if(ParentView.getChildCount()>1){
				if(time.equals(CookTime[0])){

					String[] DishesId = BreakfastData.get(itemId).DishesID.split(",");
					String[] DishesUrl = BreakfastData.get(itemId).DishesUrl.split(",");
					String[] DishesName = BreakfastData.get(itemId).Dishes.split(",");
					for(int i=0;i<DishesId.length;i++){
						if(!DishesId[i].equals(dishesId)){
							Temp_DishesId += DishesId[i]+",";
							Temp_DishesName += DishesName[i]+",";
							Temp_DishesUrl += DishesUrl[i]+",";
						}
					}
					// All three trims test the id string because the three strings are built
					// together, so they are empty or non-empty together.
					if(Temp_DishesId.length()>0){
						Temp_DishesId = Temp_DishesId.substring(0, Temp_DishesId.length()-1);
					}
					if(Temp_DishesId.length()>0){
						Temp_DishesName = Temp_DishesName.substring(0, Temp_DishesName.length()-1);
					}
					if(Temp_DishesId.length()>0){
						Temp_DishesUrl = Temp_DishesUrl.substring(0, Temp_DishesUrl.length()-1);
					}
					BreakfastData.get(itemId).Dishes = Temp_DishesName;
					BreakfastData.get(itemId).DishesUrl = Temp_DishesUrl;
					BreakfastData.get(itemId).DishesID = Temp_DishesId;
				}else if(time.equals(CookTime[1])){
					String[] DishesId = LunchData.get(itemId).DishesID.split(",");
					String[] DishesUrl = LunchData.get(itemId).DishesUrl.split(",");
					String[] DishesName = LunchData.get(itemId).Dishes.split(",");
					for(int i=0;i<DishesId.length;i++){
						if(!DishesId[i].equals(dishesId)){
							Temp_DishesId += DishesId[i]+",";
							Temp_DishesName += DishesName[i]+",";
							Temp_DishesUrl += DishesUrl[i]+",";
						}
					}
					if(Temp_DishesId.length()>0){
						Temp_DishesId = Temp_DishesId.substring(0, Temp_DishesId.length()-1);
					}
					if(Temp_DishesId.length()>0){
						Temp_DishesName = Temp_DishesName.substring(0, Temp_DishesName.length()-1);
					}
					if(Temp_DishesId.length()>0){
						Temp_DishesUrl = Temp_DishesUrl.substring(0, Temp_DishesUrl.length()-1);
					}
					LunchData.get(itemId).Dishes = Temp_DishesName;
					LunchData.get(itemId).DishesUrl = Temp_DishesUrl;
					LunchData.get(itemId).DishesID = Temp_DishesId;
				}else if(time.equals(CookTime[2])){
					String[] DishesId = DinnerData.get(itemId).DishesID.split(",");
					String[] DishesUrl = DinnerData.get(itemId).DishesUrl.split(",");
					String[] DishesName = DinnerData.get(itemId).Dishes.split(",");
					for(int i=0;i<DishesId.length;i++){
						if(!DishesId[i].equals(dishesId)){
							Temp_DishesId += DishesId[i]+",";
							Temp_DishesName += DishesName[i]+",";
							Temp_DishesUrl += DishesUrl[i]+",";
						}
					}
					if(Temp_DishesId.length()>0){
						Temp_DishesId = Temp_DishesId.substring(0, Temp_DishesId.length()-1);
					}
					if(Temp_DishesId.length()>0){
						Temp_DishesName = Temp_DishesName.substring(0, Temp_DishesName.length()-1);
					}
					if(Temp_DishesId.length()>0){
						Temp_DishesUrl = Temp_DishesUrl.substring(0, Temp_DishesUrl.length()-1);
					}
					DinnerData.get(itemId).Dishes = Temp_DishesName;
					DinnerData.get(itemId).DishesUrl = Temp_DishesUrl;
					DinnerData.get(itemId).DishesID = Temp_DishesId;
				}
				// The row's index does not move here, so the remaining cards' tags stay valid
				// without a redraw.
				ParentView.removeView(ChildView);
			}else{
				// removeItem renumbers the later rows' tags and the unused foods
				removeItem(itemId, time);
			}
		}
	};

	/**
	 * Pushes BreakfastData onto the screen. A row without dishes updates the widgets found by its
	 * tag, showing the tip for an empty ingredient. A row with dishes and a listed ingredient gets
	 * a fresh block that replaces child i. Calling this again therefore rebuilds the block instead
	 * of adding another, and child i must exist.
	 */
	private void refreshBreakfastView() {
		for (int i = 0; i < BreakfastData.size(); i++) {
			if(BreakfastData.get(i).DishesID.equals("")){
				for (int n = 0; n < BreakfastPractice.size(); n++) {
					if ((Integer) BreakfastPractice.get(n).getTag() == i) {
						BreakfastPractice.get(n).setText( BreakfastData.get(i).practice);
						if (BreakfastData.get(i).Ingredient.equals("")) {
							BreakfastIngredient.get(n).setText(IngredientTip);
						} else {
							BreakfastIngredient.get(n).setText(BreakfastData.get(i).Ingredient);
						}
						break;
					}
				}
			}else{
				if(isExistFood(BreakfastData.get(i).Ingredient)){
				LinearLayout ll_dishes = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.template_xc_cook_dishes_layout, null)
						.findViewById(R.id.ll_dishes);
				String[] temp_Dishes = BreakfastData.get(i).Dishes.split(",");
				String[] temp_DishesID = BreakfastData.get(i).DishesID.split(",");
				String[] temp_DishesUrl = BreakfastData.get(i).DishesUrl.split(",");
				for(int j=0;j<temp_Dishes.length;j++){
					View dishesView = LayoutInflater.from(getActivity()).inflate(R.layout.template_xc_cook_dishes_item, null);
					dishesView.setTag(temp_DishesID[j]);
					dishesView.setOnClickListener(layoutClickListener);
					ImageView iv = (ImageView) dishesView.findViewById(R.id.xnm_searchlist_tem_itemimage);
					TextView tx1 = (TextView) dishesView.findViewById(R.id.xsl_searchlist_tem_itemname);
					TextView tx2 = (TextView) dishesView.findViewById(R.id.xsl_searchlist_tem_tag1);
					Button btn_delete = (Button) dishesView.findViewById(R.id.xc_tem_btn_delete);
					// Encodes meal, row index and dish id for btnDeleteDishesClickListener.
					btn_delete.setTag(CookTime[0]+","+i+","+temp_DishesID[j]);
					btn_delete.setOnClickListener(btnDeleteDishesClickListener);
					imageLoader.DisplayImage(temp_DishesUrl[j], getActivity(), iv);
					tx1.setText(temp_Dishes[j]);
					// The caption joins the row's ingredients and practice; the practice
					// placeholder is shown as 默认.
					tx2.setText("材料:"+BreakfastData.get(i).Ingredient+"  "+"做法:"+
							(BreakfastData.get(i).practice.equals("做法")?"默认":BreakfastData.get(i).practice));
					ll_dishes.addView(dishesView);
				}
				// The layout is null until onCreateView has run; the data lists can exist before
				// that.
				if(ll_breakfast!=null){
					ll_breakfast.removeViewAt(i);
					ll_breakfast.addView(ll_dishes, i);
				}
				}
			}
		}
	}

	/**
	 * Lunch copy of refreshBreakfastView over LunchData, the lunch widget lists and ll_lunch.
	 */
	private void refreshLunchView() {
		for (int i = 0; i < LunchData.size(); i++) {
			if(LunchData.get(i).DishesID.equals("")){
				for (int n = 0; n < LunchPractice.size(); n++) {
					if ((Integer) LunchPractice.get(n).getTag() == i) {
						LunchPractice.get(n).setText(LunchData.get(i).practice);
						if (LunchData.get(i).Ingredient.equals("")) {
							LunchIngredient.get(n).setText(IngredientTip);
						} else {
							LunchIngredient.get(n).setText(LunchData.get(i).Ingredient);
						}
						break;
					}
				}
			}else{
				if(isExistFood(LunchData.get(i).Ingredient)){
				LinearLayout ll_dishes = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.template_xc_cook_dishes_layout, null)
						.findViewById(R.id.ll_dishes);
				String[] temp_Dishes = LunchData.get(i).Dishes.split(",");
				String[] temp_DishesID = LunchData.get(i).DishesID.split(",");
				String[] temp_DishesUrl = LunchData.get(i).DishesUrl.split(",");
				
				for(int j=0;j<temp_Dishes.length;j++){
					View dishesView = LayoutInflater.from(getActivity()).inflate(R.layout.template_xc_cook_dishes_item, null);
					dishesView.setTag(temp_DishesID[j]);
					dishesView.setOnClickListener(layoutClickListener);
					ImageView iv = (ImageView) dishesView.findViewById(R.id.xnm_searchlist_tem_itemimage);
					TextView tx1 = (TextView) dishesView.findViewById(R.id.xsl_searchlist_tem_itemname);
					TextView tx2 = (TextView) dishesView.findViewById(R.id.xsl_searchlist_tem_tag1);
					Button btn_delete = (Button) dishesView.findViewById(R.id.xc_tem_btn_delete);
					btn_delete.setTag(CookTime[1]+","+i+","+temp_DishesID[j]);
					btn_delete.setOnClickListener(btnDeleteDishesClickListener);
					imageLoader.DisplayImage(temp_DishesUrl[j], getActivity(), iv);
					tx1.setText(temp_Dishes[j]);
					tx2.setText("材料:"+LunchData.get(i).Ingredient+"  "+"做法:"+
							(LunchData.get(i).practice.equals("做法")?"默认":LunchData.get(i).practice));
					ll_dishes.addView(dishesView);
				}
				if(ll_lunch!=null){
					ll_lunch.removeViewAt(i);
					ll_lunch.addView(ll_dishes, i);
				}
				}
			}
		}
	}

	/**
	 * Dinner copy of refreshBreakfastView over DinnerData, the dinner widget lists and ll_dinner.
	 */
	private void refreshDinnerView() {
		for (int i = 0; i < DinnerData.size(); i++) {
			if(DinnerData.get(i).DishesID.equals("")){
				for (int n = 0; n < DinnerPractice.size(); n++) {
					if ((Integer) DinnerPractice.get(n).getTag() == i) {
						DinnerPractice.get(n).setText(DinnerData.get(i).practice);
						if (DinnerData.get(i).Ingredient.equals("")) {
							DinnerIngredient.get(n).setText(IngredientTip);
						} else {
							DinnerIngredient.get(n).setText(DinnerData.get(i).Ingredient);
						}
						break;
					}
				}
			}else{
				if(isExistFood(DinnerData.get(i).Ingredient)){
				LinearLayout ll_dishes = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.template_xc_cook_dishes_layout, null)
						.findViewById(R.id.ll_dishes);
				String[] temp_Dishes = DinnerData.get(i).Dishes.split(",");
				String[] temp_DishesID = DinnerData.get(i).DishesID.split(",");
				String[] temp_DishesUrl = DinnerData.get(i).DishesUrl.split(",");
				
				
				for(int j=0;j<temp_Dishes.length;j++){
					View dishesView = LayoutInflater.from(getActivity()).inflate(R.layout.template_xc_cook_dishes_item, null);
					dishesView.setTag(temp_DishesID[j]);
					dishesView.setOnClickListener(layoutClickListener);
					ImageView iv = (ImageView) dishesView.findViewById(R.id.xnm_searchlist_tem_itemimage);
					TextView tx1 = (TextView) dishesView.findViewById(R.id.xsl_searchlist_tem_itemname);
					TextView tx2 = (TextView) dishesView.findViewById(R.id.xsl_searchlist_tem_tag1);
					Button btn_delete = (Button) dishesView.findViewById(R.id.xc_tem_btn_delete);
					btn_delete.setTag(CookTime[2]+","+i+","+temp_DishesID[j]);
					btn_delete.setOnClickListener(btnDeleteDishesClickListener);
					imageLoader.DisplayImage(temp_DishesUrl[j], getActivity(), iv);
					tx1.setText(temp_Dishes[j]);
					tx2.setText("材料:"+DinnerData.get(i).Ingredient+"  "+"做法:"+
							(DinnerData.get(i).practice.equals("做法")?"默认":DinnerData.get(i).practice));
					ll_dishes.addView(dishesView);
				}
				if(ll_dinner!=null){
					ll_dinner.removeViewAt(i);
					ll_dinner.addView(ll_dishes, i);
				}
				}
			}
		}
	}

	/**
	 * Writes each extra-meal row's time and ingredients into the widgets at the same list
	 * position, showing the tip for an empty ingredient. The widget lists must be at least as long
	 * as ExtraMealData.
	 */
	private void refreshExtraMealView() {
		for (int i = 0; i < ExtraMealData.size(); i++) {
			ExtraMealTime.get(i).setText(ExtraMealData.get(i).practice);
			if (ExtraMealData.get(i).Ingredient.equals("")) {
				ExtraMealIngredient.get(i).setText(IngredientTip);
			} else {
				ExtraMealIngredient.get(i).setText(ExtraMealData.get(i).Ingredient);
			}
		}
	}

	/**
	 * Splits every row's ingredient string on '+' into Foods. SelectedIngredient becomes the
	 * distinct pieces in first-seen order, and NotMatchFoodList becomes the food names no row
	 * uses. For example, rows A+B and B with foods A, B, C give selected A, B and unmatched C.
	 */
	private void getNotMatchFoodList(){
		MatchFoodList.clear();
		NotMatchFoodList.clear();

		for (int i = 0; i < BreakfastData.size(); i++) {
			MatchFoodList.add(BreakfastData.get(i).Ingredient);
		}

		for (int i = 0; i < LunchData.size(); i++) {
			MatchFoodList.add(LunchData.get(i).Ingredient);
		}

		for (int i = 0; i < DinnerData.size(); i++) {
			MatchFoodList.add(DinnerData.get(i).Ingredient);
		}

		for (int i = 0; i < ExtraMealData.size(); i++) {
			MatchFoodList.add(ExtraMealData.get(i).Ingredient);
		}

		List<String> Foods = new ArrayList<String>();
		for (int i = 0; i < MatchFoodList.size(); i++) {
			String[] temp = MatchFoodList.get(i).split("\\+");
			for (int j = 0; j < temp.length; j++) {
				Foods.add(temp[j]);
			}
		}
		
		// The dialogs read this list to mark used items, so it is rebuilt here after every change.
		SelectedIngredient.clear();
		for(int i = 0; i<Foods.size();i++){
			if(SelectedIngredient.size()!=0){
				boolean isEqueal = false;
				for(int j=0;j<SelectedIngredient.size();j++){
					if(Foods.get(i).equals(SelectedIngredient.get(j))){
						isEqueal = true;
						break;
					}
				}
				if(!isEqueal){
					SelectedIngredient.add(Foods.get(i));
				}
			}else{
				SelectedIngredient.add(Foods.get(i));
			}
		}
		
		// Placeholder or tip text in a row matches no food name, so it never removes a food from
		// the unmatched list.
		for (int i = 0; i < FoodNameList.size(); i++) {
			boolean isEquals = false;
			for (int j = 0; j < Foods.size(); j++) {
				if (FoodNameList.get(i).equals(Foods.get(j))) {
					isEquals = true;
					break;
				}
			}
			if(!isEquals){
				NotMatchFoodList.add(FoodNameList.get(i));
			}
		}
		
		// Lists the unmatched names after the label, three spaces apart, and hides the panel when
		// every food is used.
		if(NotMatchFoodList.size()>0){
			tv_NoMatch_Tip.setText("[未搭配食材]");
			for(int i = 0;i<NotMatchFoodList.size();i++){
				tv_NoMatch_Tip.setText(tv_NoMatch_Tip.getText().toString()+"   "+NotMatchFoodList.get(i));
			}
			xc_ll_not_match.setVisibility(View.VISIBLE);
		}else{
			tv_NoMatch_Tip.setText("");
			xc_ll_not_match.setVisibility(View.GONE);
		}
	}

	/**
	 * 从数据库中获取数据
	 */
	private void getDataFromDataBase() {
		// Clears all four meal lists and reloads today's rows. Columns are read by position as id,
		// foods, time, dishes, dish ids, urls, practice and date, so the table's column order must
		// match. Rows whose ingredients include no listed food, or whose time is not in CookTime,
		// are dropped, and the next pause removes them from the table.
		DinnerData.clear();
		BreakfastData.clear();
		LunchData.clear();
		ExtraMealData.clear();
		
		String sql = "select * from Cook where C_Date = '" + NowTime + "'";
		UserDB userdb = UserDB.getInstance();
		Cursor cur = userdb.rawQuery(sql);
		if (cur != null) {
			while (cur.moveToNext()) {
				 CookData cd = new CookData();
				 cd.Id = cur.getInt(0);
				 cd.Ingredient = cur.getString(1).trim();
				 cd.Time = cur.getString(2).trim();
				 cd.Dishes = cur.getString(3).trim();
				 cd.DishesID = cur.getString(4).trim();
				 cd.DishesUrl = cur.getString(5).trim();
				 cd.practice = cur.getString(6).trim();
				 cd.Date = cur.getString(7).trim();
				 // This needs FoodNameList to be filled first, which initData does before calling
				 // this method.
				 if(isExistFood(cd.Ingredient)){
					 if(cd.Time.equals(CookTime[0])){
						 BreakfastData.add(cd);
					 }else if(cd.Time.equals(CookTime[1])){
						 LunchData.add(cd);
					 }else if(cd.Time.equals(CookTime[2])){
						 DinnerData.add(cd);
					 }else if(cd.Time.equals(CookTime[3])){
						 ExtraMealData.add(cd);
					 }
				 }
			}
			cur.close();
		}
	}

	/**
	 * Consumes the dishes chosen in DishesList. Names, ids and urls from MyApplication.CookDishes
	 * are joined with commas in list order, so dishes A and B give A,B. The result is written onto
	 * the row named by MyApplication.ItemId and CookTime, replacing its earlier dishes.
	 */
	private void getApplicationDishesData(){
		if(MyApplication.CookDishes.size()!=0){
			String DishesName = "";
			String DishesId = "";
			String DishesUrl = "";
			for(int i=0;i<MyApplication.CookDishes.size();i++){
				DishesName += MyApplication.CookDishes.get(i).DishesName+",";
				DishesId += MyApplication.CookDishes.get(i).DishesId+",";
				DishesUrl += MyApplication.CookDishes.get(i).DishesUrl+",";
			}
			if(DishesName.length()!=0){
				DishesName = DishesName.substring(0,DishesName.length()-1);
			}
			if(DishesId.length()!=0){
				DishesId = DishesId.substring(0,DishesId.length()-1);
			}
			if(DishesUrl.length()!=0){
				DishesUrl = DishesUrl.substring(0,DishesUrl.length()-1);
			}
			// ItemId is parsed as an index into the meal's data list. A CookTime that matches no
			// main meal leaves the rows unchanged.
			if(MyApplication.CookTime.equals(CookTime[0])){
				BreakfastData.get(Integer.valueOf(MyApplication.ItemId)).Dishes = DishesName;
				BreakfastData.get(Integer.valueOf(MyApplication.ItemId)).DishesID = DishesId;
				BreakfastData.get(Integer.valueOf(MyApplication.ItemId)).DishesUrl = DishesUrl;
			}else if(MyApplication.CookTime.equals(CookTime[1])){
				LunchData.get(Integer.valueOf(MyApplication.ItemId)).Dishes = DishesName;
				LunchData.get(Integer.valueOf(MyApplication.ItemId)).DishesID = DishesId;
				LunchData.get(Integer.valueOf(MyApplication.ItemId)).DishesUrl = DishesUrl;
			}else if(MyApplication.CookTime.equals(CookTime[2])){
				DinnerData.get(Integer.valueOf(MyApplication.ItemId)).Dishes = DishesName;
				DinnerData.get(Integer.valueOf(MyApplication.ItemId)).DishesID = DishesId;
				DinnerData.get(Integer.valueOf(MyApplication.ItemId)).DishesUrl = DishesUrl;
			}
			// Clearing the statics means a later resume without a new pick does nothing here.
			MyApplication.CookDishes.clear();
			MyApplication.ItemId = "";
			MyApplication.CookTime = "";
		}
	}

	/**
	 * One planned row. Ingredient holds '+'-separated food names, while Dishes, DishesID and
	 * DishesUrl are parallel comma-separated lists. practice holds the cooking method for main
	 * meals and the time slot for extra meals. Id and Date are filled only when loading, and Tag
	 * is set by the add dialogs.
	 */
	private class CookData{
		int Id = 0;
		int Tag = -1;
		String Time = "";
		String Ingredient = "";
		String practice = "";
		String Date = "";
		String Dishes = "";
		String DishesID = "";
		String DishesUrl = "";
	}
}
