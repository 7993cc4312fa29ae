/*
 * Shows one page at a time of foods that match up to five comma-separated filter strings passed in
 * the starting intent, and lets the user tick foods into the app-wide list held by MyApplication.
 * getServerSql turns the filters and the current offset into one query text, which getHttpData
 * sends through JsonHttpService. jsonListener turns each returned row into a MyData, marks it
 * checked if its id is already in the shared list, and advances the offset. The list footer calls
 * getHttpData again for the next page. Checkbox clicks add foods to or remove them from the shared
 * list, keyed by category.
 */
package com.jalnefen.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivo.framework.app.BaseActivity;
import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.app.MyApplication;
import com.obrivo.framework.cache.ImageLoader;
import com.jalnefen.R;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.MenuMethod;
import com.lee.widget.MyListView;
import com.lee.widget.MyTemplateHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melnovo.utils.JStaAct;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreeningResultActivity extends BaseActivity {

	private String TAG = "ScreeningResultActivity_Task";
	/**
	 * Holds the most recently created instance; onCreate assigns it.
	 */
	public static ScreeningResultActivity instance = null;

	/**
	 * 全局变量
	 */
	private MyApplication app;
	/**
	 * This is the same map object the application returns, so adds and removes made here change
	 * the app-wide list directly.
	 */
	private Map<String, ArrayList<FoodsBean>> foodsList;	//我的清单
	/**
	 * Offset of the next page. It starts at 0 and onSucceed adds 10, so requests ask for rows 0–9,
	 * then 10–19, and so on.
	 */
	private int ShowItemCount = 0;

	/**
	 * 控件
	 */
	private MyTemplateHeader myTemplateHeader;
	private MyListView myListView;
	private View mProcess;
	private Button btn_back_list;

	/**
	 * The five filters are comma-separated strings. Each one must be non-null, because
	 * getServerSql calls split on all of them.
	 */
	private String Condition1;
	private String Condition2;
	private String Condition3;
	private String Condition4;
	private String Condition5;

	private List<MyData> listCategoryData = new ArrayList<MyData>();
	private ImageLoader mImageLoader;
	private MyBaseAdapter myBaseAdapter;
	private JsonHttpService jsonHttpService;
	/**
	 * Category names, in the order they are searched when matching a food's category or its id
	 * against the shared list.
	 */
	private String[] typeName = Config.FOODS_TYPE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screening_result);

		app = (MyApplication) this.getApplication();
		foodsList = app.getFoodsList();

		instance = this;
		// The order matters. initData creates the adapter and the HTTP listener and reads the
		// filters. initView attaches that adapter. getHttpData then needs both the filters and the
		// listener.
		initData();
		initView();
		getHttpData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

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

	private void initData() {
		myBaseAdapter = new MyBaseAdapter();
		mImageLoader = new ImageLoader(this);
		jsonHttpService = new JsonHttpService(this);
		jsonHttpService.setGetJsonDataListener(jsonListener);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Precondition: the starting intent must carry extras, or bundle is null here.
		this.Condition1 = bundle.getString("Key1");
		this.Condition2 = bundle.getString("Key2");
		this.Condition3 = bundle.getString("Key3");
		this.Condition4 = bundle.getString("Key4");
		this.Condition5 = bundle.getString("Key5");

		DLog.d(TAG, "Condition1:" + Condition1);
		DLog.d(TAG, "Condition2:" + Condition2);
		DLog.d(TAG, "Condition3:" + Condition3);
		DLog.d(TAG, "Condition4:" + Condition4);
		DLog.d(TAG, "Condition5:" + Condition5);

	}

	private void initView() {
		myTemplateHeader = (MyTemplateHeader) this.findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
		myTemplateHeader.setHeaderTitleText("食材列表");

		myListView = (MyListView) this.findViewById(R.id.xnm_mlv_food_list);
		myListView.setOnLoadDataListener(onFooterClickListener);
		myListView.setOnItemClickListener(itemClickListener);
		myListView.setAdapter(this.myBaseAdapter);

		mProcess = this.findViewById(R.id.progressBar1);
		mProcess.setVisibility(View.INVISIBLE);

		btn_back_list = (Button) this.findViewById(R.id.btn_back_list);
		// The tag is the case value that btnClickListener switches on.
		btn_back_list.setTag(0);
		btn_back_list.setOnClickListener(btnClickListener);
	}

	private void getHttpData() {
		HashMap<String, String> inData = new HashMap<String, String>();
		// The whole query text is sent as a request parameter, together with HOME_URL. The reply
		// arrives asynchronously in jsonListener.
		inData.put("Sql", getServerSql());
		inData.put("URL", Config.HOME_URL);
		jsonHttpService.setRequestUrl(Config.GET_SCREENING_FOOD);
		jsonHttpService.setParameter(inData);
		jsonHttpService.start();
	}

	private String getServerSql() {

		String Sql = "select A.FoodID,A.FoodNameForUser,A.FoodType,B.FoodTCMEffect,B.FoodTCMAttr,"
				+ "B.FoodDHG,B.FoodPhy,B.FoodNutriAttr from foodsattr as B ,foodsmain as A"
				+ " where (A.FoodID = B.FoodID)" + " and (A.FoodType = '坚果类'" + " or A.FoodType = '大豆类'"
				+ " or A.FoodType = '奶类'" + " or A.FoodType = '水产类'" + " or A.FoodType = '油脂类'"
				+ " or A.FoodType = '肉类'" + " or A.FoodType = '蔬菜类'" + " or A.FoodType = '蛋类'" + " or A.FoodType = '谷薯类'"
				+ ")";

		// An empty filter such as "" splits to [""]. Its only entry is skipped, so that filter
		// adds no clause.
		String[] Fl_Ce = Condition1.split(",");
		String[] Fl_Pro = Condition2.split(",");
		String[] Fl_Dhg = Condition3.split(",");
		String[] Fl_Sh = Condition4.split(",");
		String[] Fl_Np = Condition5.split(",");

		// Terms within one filter are ANDed. For example, Condition1 "a,b" appends " and
		// (B.FoodTCMEffect regexp 'a'  and B.FoodTCMEffect regexp 'b' )", so a food must match
		// both terms.
		for (int i = 0; i < Fl_Ce.length; i++) {
			if (!Fl_Ce[i].equals("")) {
				if (i == 0) {
					Sql += " and (";
				}
				Sql += "B.FoodTCMEffect regexp '" + Fl_Ce[i] + "' ";
				if (i < Fl_Ce.length - 1) {
					Sql += " and ";
				} else {
					Sql += ")";
				}
			}
		}

		for (int i = 0; i < Fl_Pro.length; i++) {
			if (!Fl_Pro[i].equals("")) {
				if (i == 0) {
					Sql += " and (";
				}
				Sql += "B.FoodTCMAttr regexp '" + Fl_Pro[i] + "' ";
				if (i < Fl_Pro.length - 1) {
					Sql += " and ";
				} else {
					Sql += ")";
				}
			}
		}

		for (int i = 0; i < Fl_Dhg.length; i++) {
			if (!Fl_Dhg[i].equals("")) {
				if (i == 0) {
					Sql += " and (";
				}
				Sql += "B.FoodDHG regexp '" + Fl_Dhg[i] + "' ";
				if (i < Fl_Dhg.length - 1) {
					Sql += " and ";
				} else {
					Sql += ")";
				}
			}
		}

		for (int i = 0; i < Fl_Sh.length; i++) {
			if (!Fl_Sh[i].equals("")) {
				if (i == 0) {
					Sql += " and (";
				}
				Sql += "B.FoodPhy regexp '" + Fl_Sh[i] + "' ";
				if (i < Fl_Sh.length - 1) {
					Sql += " and ";
				} else {
					Sql += ")";
				}
			}
		}

		for (int i = 0; i < Fl_Np.length; i++) {
			if (!Fl_Np[i].equals("")) {
				if (i == 0) {
					Sql += " and (";
				}
				Sql += "B.FoodNutriAttr regexp '" + Fl_Np[i] + "' ";
				if (i < Fl_Np.length - 1) {
					Sql += " and ";
				} else {
					Sql += ")";
				}
			}
		}

		// Grouping by FoodID keeps one row per food before the page limit is applied.
		Sql += "group by (A.FoodID)";
		// offset, row count: one page of 10 items per load
		Sql += "Limit " + ShowItemCount + "," + 10;

		DLog.d(TAG, Sql);

		return Sql;
	}

	private class ViewHolder {
		ImageView Image;
		TextView FoodName;
		TextView Tip1;
		TextView Tip2;
		CheckBox checkBox;
	}

	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listCategoryData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Rows are recycled. A new view is inflated only when none is offered, and its widgets
			// are cached in a ViewHolder stored as the view's tag.
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = getLayoutInflater().inflate(R.layout.template_nutrition_material_listitem, null);
				viewHolder.Image = (ImageView) converView.findViewById(R.id.xnm_searchlist_tem_itemimage);
				viewHolder.FoodName = (TextView) converView.findViewById(R.id.xnm_tem_tv_foodName);
				viewHolder.Tip1 = (TextView) converView.findViewById(R.id.xnm_tem_tv_label);
				viewHolder.checkBox = (CheckBox) converView.findViewById(R.id.xnm_cb_check);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			// The image address is the row's ImageUrl, then its ImageName, then ".jpg".
			mImageLoader.DisplayImage(
					listCategoryData.get(position).ImageUrl + listCategoryData.get(position).ImageName + ".jpg",
					ScreeningResultActivity.this, viewHolder.Image);
			viewHolder.FoodName.setText(listCategoryData.get(position).FoodName);
			viewHolder.Tip1.setText(listCategoryData.get(position).Tip1);
			viewHolder.checkBox.setChecked(listCategoryData.get(position).ishecked);
			// The row position is re-tagged on every bind, so a recycled checkbox reports the row
			// it currently shows.
			viewHolder.checkBox.setTag(position);
			viewHolder.checkBox.setOnClickListener(checkBoxClickListener);

			return converView;
		}
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only tag 0 is handled. It also finishes the screening activity through its static
			// instance, which must be non-null at that point.
			int id = (Integer) v.getTag();
			switch (id) {
			case 0:
				ScreeningIngredientsActivity.instance.finish();
				finish();
				break;
			}
		}
	};

	private MyListView.LoadDataListener onFooterClickListener = new MyListView.LoadDataListener() {
		@Override
		public void onLoadData() {
			// Loads the next page using the current ShowItemCount. New rows are appended to the
			// rows already shown.
			getHttpData();
		}
	};

	private MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {

		@Override
		public void OnClickRightButton() {
			finish();
		}

		@Override
		public void OnClickLeftButton() {
			finish();
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

		}
	};

	private JsonHttpService.JsonCallBack jsonListener = new JsonHttpService.JsonCallBack() {
		@Override
		public void onStart() {
			mProcess.setVisibility(View.VISIBLE);
			// Touch interception is re-allowed while loading, and disallowed again in onSucceed
			// and onFail.
			myListView.requestDisallowInterceptTouchEvent(false);
		}

		@Override
		public void onSucceed(JSONObject jsonObject) {
			try {
				// Each element of the "Food" array becomes one row. A missing key throws, which
				// stops the loop. Rows added before that point are kept.
				JSONArray food_ja = jsonObject.getJSONArray("Food");
				for (int i = 0; i < food_ja.length(); i++) {
					JSONObject jo = (JSONObject) food_ja.opt(i);
					MyData data = new MyData();
					data.FoodName = jo.getString("Fd_Name");
					data.ID = jo.getString("Fd_Id");
					data.ImageUrl = jo.getString("ImageUrl");
					data.ImageName = jo.getString("ImageName");
					data.FoodCategory = jo.getString("Fd_Category");
					data.Tip1 = "标签:" + jo.getString("Fd_Tag");

					// stop at the first list that already holds this food
					typeLoop:
					for (String type : typeName) {
						// Every name in typeName must be a key of foodsList, or get returns null
						// here.
						for (int j = 0; j < foodsList.get(type).size(); j++) {
							if (data.ID.equals(foodsList.get(type).get(j).foodId)) {
								data.ishecked = true;
								break typeLoop;
							}
						}
					}
					listCategoryData.add(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			myBaseAdapter.notifyDataSetChanged();
			myListView.LoadDataComplete();

			// The offset advances by a full page even when fewer than 10 rows came back.
			ShowItemCount += 10;

			mProcess.setVisibility(View.INVISIBLE);
			myListView.requestDisallowInterceptTouchEvent(true);
		}

		@Override
		public void onFail() {
			mProcess.setVisibility(View.INVISIBLE);
			myListView.requestDisallowInterceptTouchEvent(true);
			// ShowItemCount is not changed on failure, so the next load asks for the same page
			// again.
			myListView.LoadDataFailed();
		}
	};

	private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// The row's checked flag is stored first, so the state survives view recycling.
			listCategoryData.get(position).ishecked = ((CheckBox) v).isChecked();
			String typeNameTemp = "";
			// Finds the shared list whose key equals the row's category name.
			for (int i = 0; i < typeName.length; i++) {
				if (listCategoryData.get(position).FoodCategory.equals(typeName[i])) {
					typeNameTemp = typeName[i];
					break;
				}
			}
			if (((CheckBox) v).isChecked()) {
				FoodsBean fb = MenuMethod.createFoodsBean(listCategoryData.get(position).ID);
				// A newly added food gets the quantity string "100".
				fb.keUnit = 100+"";
				foodsList.get(typeNameTemp).add(fb);
				JToast.show(getApplicationContext(), "已将食材：" + listCategoryData.get(position).FoodName + "加入到我的清单中。");
			} else {
				// Removes only the first entry with the same food id, then stops.
				for (int i = 0; i < foodsList.get(typeNameTemp).size(); i++) {
					if (foodsList.get(typeNameTemp).get(i).foodId.equals(listCategoryData.get(position).ID)) {
						foodsList.get(typeNameTemp).remove(i);
						JToast.show(getApplicationContext(), "已从清单中移除食材：" + listCategoryData.get(position).FoodName);
						break;
					}
				}
			}
		}
	};

	/**
	 * One result row. Tip2 is never set from the server data and never shown.
	 */
	private class MyData {
		String ID = "";
		String ImageUrl = "";
		String ImageName = "";
		String FoodName = "";
		String FoodCategory = "";
		String Tip1 = "";
		String Tip2 = "";
		boolean ishecked = false;
	}
}
