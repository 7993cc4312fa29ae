/*
 * Shows the foods of one food category at a time in a paged list, with ten category buttons, and
 * lets the user tick foods into or out of the per-category list map from app.getFoodsList().
 * onCreate picks the starting category from the "type" extra. initData creates ten empty result
 * lists, initWidget wires the buttons and list, and getIntentData sends the first request.
 * getHttpData posts the category name, the food ids already in the map and a paging offset.
 * jsonListener appends the parsed rows to the list of the category asked for, while MyBaseAdapter
 * always renders the list at showCategory.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrivo.framework.app.BaseActivity;
import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.app.MyApplication;
import com.obrivo.framework.cache.ImageLoader;
import com.jalnefen.R;
import com.jalnefen.activity.FoodDetailActivity;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.MenuMethod;
import com.lee.widget.MyListView;
import com.lee.widget.MyTemplateHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melnovo.http.JHttpService;
import net.melnovo.utils.JLog;
import net.melnovo.utils.JStaAct;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于显示营养素食材的Activity
 */
public class NutritionMaterialActivity extends BaseActivity {
	private static final String LOG_TAG = NutritionMaterialActivity.class
			.getSimpleName();
	public static NutritionMaterialActivity instance = null;
	private MyApplication app;

	private Button btn_back_list;
	private Button[] buttonArr = new Button[10];
	private View mProcess;
	private MyTemplateHeader myTemplateHeader;
	private MyListView myListView;
	private List<List<MyData>> listCategoryData = new ArrayList<List<MyData>>();
	private MyBaseAdapter myBaseAdapter = new MyBaseAdapter();
	private JsonHttpService jsonHttpService;
	private ImageLoader mImageLoader;
	private String userEffect;
	private Map<String, ArrayList<FoodsBean>> foodsList;// 我的清单里面的所有食材
	// 用于指定当前显示的内容
	private int showCategory = 0;
	// the category asked for: its reply is filed here, whichever category is shown by then
	private int loadCategory = 0;
	// 用于指定显示的项数
	private int[] ShowItemCount = { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
	/**
	 * Row count of the shown category just before a request starts; onStart records it and hands
	 * it to MyListView.setLastCount.
	 */
	private int[] LastCount = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private String[] typeName = Config.FOODS_TYPE;
	private String activity;
	private int[] CategoryPosition = { 0, 1, 2, 6, 3, 4, 5, 7, 7, 8 };
	/**
	 * Per-category flag sent as "first"=1 on that category's first request. getHttpData clears it
	 * while building the request, before any reply, so a retry after a failed first request sends
	 * 0.
	 */
	private boolean[] isFirst = { true, true, true, true, true, true, true,
			true, true, true };
	private String type;
	private ScrollView mScrollView;
	private int typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nutrition_material);
		instance = this;

		
		// 获取传递进来的营养素以及食材类型
		type = getIntent().getStringExtra("type");
		// If the extra matches no entry of typeName, showCategory stays 0 but type keeps the
		// unmatched text, so the first request goes out for category 0 with that text as its
		// keyword.
		if (type != null) {
			// 根据上一个界面传递进来的营养素的类型来确定要进行的网络请求
			for (int i = 0; i < typeName.length; i++) {
				if (type.equals(typeName[i])) {
					showCategory = i;
					break;
				}
			}
		} else {
			showCategory = 0;
			type = typeName[0];
		}
		// app must be set before initData, which reads the user info and the list map from it.
		// initData must run before initWidget and getIntentData, because the adapter and the first
		// request index listCategoryData by category.
		app = (MyApplication) getApplication();
		initData();
		initWidget();
		getIntentData();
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

	private void getIntentData() {
		getHttpData(showCategory, type);
		// Disables the starting category's button so it reads as selected; btnClickListener keeps
		// exactly one category button disabled on each switch.
		buttonArr[showCategory].setEnabled(false);
	}

	private void initData() {
		// 获取健康目标
		userEffect = app.getUserInfo().get("UserEffectReal");
		// 获取清单列表
		foodsList = app.getFoodsList();
		mImageLoader = new ImageLoader(getActivity());

		// One result list per category, indexed like typeName and buttonArr. getCount and getView
		// read the list at showCategory, and onSucceed appends to the list at loadCategory.
		List<MyData> list1 = new ArrayList<MyData>();
		List<MyData> list2 = new ArrayList<MyData>();
		List<MyData> list3 = new ArrayList<MyData>();
		List<MyData> list4 = new ArrayList<MyData>();
		List<MyData> list5 = new ArrayList<MyData>();
		List<MyData> list6 = new ArrayList<MyData>();
		List<MyData> list7 = new ArrayList<MyData>();
		List<MyData> list8 = new ArrayList<MyData>();
		List<MyData> list9 = new ArrayList<MyData>();
		List<MyData> list10 = new ArrayList<MyData>();
		listCategoryData.add(list1);
		listCategoryData.add(list2);
		listCategoryData.add(list3);
		listCategoryData.add(list4);
		listCategoryData.add(list5);
		listCategoryData.add(list6);
		listCategoryData.add(list7);
		listCategoryData.add(list8);
		listCategoryData.add(list9);
		listCategoryData.add(list10);
	}

	private void initWidget() {

		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);

		buttonArr[0] = (Button) findViewById(R.id.xnm_btn_btn1);
		buttonArr[0].setTag(0);
		buttonArr[0].setText(typeName[0]);
		buttonArr[0].setOnClickListener(btnClickListener);

		buttonArr[1] = (Button) findViewById(R.id.xnm_btn_btn2);
		buttonArr[1].setTag(1);
		buttonArr[1].setText(typeName[1]);
		buttonArr[1].setOnClickListener(btnClickListener);

		buttonArr[2] = (Button) findViewById(R.id.xnm_btn_btn3);
		buttonArr[2].setTag(2);
		buttonArr[2].setText(typeName[2]);
		buttonArr[2].setOnClickListener(btnClickListener);

		buttonArr[3] = (Button) findViewById(R.id.xnm_btn_btn4);
		buttonArr[3].setTag(3);
		buttonArr[3].setText(typeName[3]);
		buttonArr[3].setOnClickListener(btnClickListener);

		buttonArr[4] = (Button) findViewById(R.id.xnm_btn_btn5);
		buttonArr[4].setTag(4);
		buttonArr[4].setText(typeName[4]);
		buttonArr[4].setOnClickListener(btnClickListener);

		buttonArr[5] = (Button) findViewById(R.id.xnm_btn_btn6);
		buttonArr[5].setTag(5);
		buttonArr[5].setText(typeName[5]);
		buttonArr[5].setOnClickListener(btnClickListener);

		buttonArr[6] = (Button) findViewById(R.id.xnm_btn_btn7);
		buttonArr[6].setTag(6);
		buttonArr[6].setText(typeName[6]);
		buttonArr[6].setOnClickListener(btnClickListener);

		buttonArr[7] = (Button) findViewById(R.id.xnm_btn_btn8);
		buttonArr[7].setTag(7);
		buttonArr[7].setText(typeName[7]);
		buttonArr[7].setOnClickListener(btnClickListener);

		buttonArr[8] = (Button) findViewById(R.id.xnm_btn_btn9);
		buttonArr[8].setTag(8);
		buttonArr[8].setText(typeName[8]);
		buttonArr[8].setOnClickListener(btnClickListener);

		buttonArr[9] = (Button) findViewById(R.id.xnm_btn_btn10);
		buttonArr[9].setTag(9);
		buttonArr[9].setText(typeName[9]);
		buttonArr[9].setOnClickListener(btnClickListener);

		btn_back_list = (Button) findViewById(R.id.btn_back_list);
		// Tag 11 makes btnClickListener finish the activity; the tags 0 to 9 on the category
		// buttons are category indexes.
		btn_back_list.setTag(11);
		btn_back_list.setOnClickListener(btnClickListener);

		mProcess = findViewById(R.id.progressBar1);
		// Stays hidden until jsonListener.onStart shows it for a request.
		mProcess.setVisibility(View.INVISIBLE);

		myListView = (MyListView) findViewById(R.id.xnm_mlv_food_list);
		// A footer load on the list requests the next page of the shown category.
		myListView.setOnLoadDataListener(onFooterClickListener);
		myListView.setOnItemClickListener(itemClickListener);
		myListView.setAdapter(myBaseAdapter);
	}

	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows showCategory, so changing showCategory and calling
			// notifyDataSetChanged swaps in the whole other list.
			return listCategoryData.get(showCategory).size();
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
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = getLayoutInflater().inflate(
						R.layout.template_nutrition_material_listitem, null);
				viewHolder.Image = (ImageView) converView
						.findViewById(R.id.xnm_searchlist_tem_itemimage);
				viewHolder.FoodName = (TextView) converView
						.findViewById(R.id.xnm_tem_tv_foodName);
				viewHolder.Tip1 = (TextView) converView
						.findViewById(R.id.xnm_tem_tv_label);
				viewHolder.checkBox = (CheckBox) converView
						.findViewById(R.id.xnm_cb_check);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			DLog.i(LOG_TAG,
					(listCategoryData.get(showCategory).get(position).ImageUrl)
							+ (listCategoryData.get(showCategory).get(position).ImageName)
							+ ".jpg");
			// The image address is ImageUrl, then ImageName, then ".jpg"; for example "a/" and "b"
			// give "a/b.jpg".
			mImageLoader
					.DisplayImage(
							(listCategoryData.get(showCategory).get(position).ImageUrl)
									+ (listCategoryData.get(showCategory).get(position).ImageName)
									+ ".jpg",
							NutritionMaterialActivity.this,
							viewHolder.Image);
			viewHolder.FoodName.setText(listCategoryData.get(showCategory).get(
					position).FoodName);
			viewHolder.Tip1.setText(listCategoryData.get(showCategory).get(
					position).Tip1);
			// The tick comes from the model, not the recycled view, so a reused row never keeps
			// the previous row's tick.
			viewHolder.checkBox.setChecked(listCategoryData.get(showCategory)
					.get(position).ishecked);
			// The row position in the tag is how checkBoxClickListener finds the MyData behind the
			// clicked box.
			viewHolder.checkBox.setTag(position);

			viewHolder.checkBox.setOnClickListener(checkBoxClickListener);
			return converView;
		}
	}

	private class ViewHolder {
		ImageView Image;
		TextView FoodName;
		TextView Tip1;
		TextView Tip2;
		CheckBox checkBox;
	}

	private MyListView.LoadDataListener onFooterClickListener = new MyListView.LoadDataListener() {

		@Override
		public void onLoadData() {
			// Asks for the next page of the shown category; getHttpData derives the offset from
			// ShowItemCount.
			getHttpData(showCategory, typeName[showCategory]);
		}
	};

	private void getHttpData(int category, String keyWord) {

		// This changes the shown category before the request starts. The listener files the
		// reply under loadCategory, the category asked for, not the one shown when it arrives.
		showCategory = category;
		loadCategory = category;

		String foodId = "";
		// FoodTopId joins every foodId in the map under the shown category's name, each followed
		// by a comma: ids 12 and 34 give "12,34,". The map must hold a list for every name in
		// typeName, or this lookup throws.
		for (int i = 0; i < foodsList.get(typeName[showCategory]).size(); i++) {
			foodId += (foodsList.get(typeName[showCategory]).get(i).foodId + ",");
		}
		DLog.e("foodId", foodId);
		DLog.d(LOG_TAG, "foodId:" + foodId);

		HashMap<String, String> inData = new HashMap<String, String>();
		inData.put("URL", Config.HOME_URL);
		// The category name is sent both as FoodId and as FoodCategory.
		inData.put("FoodId", keyWord);
		inData.put("FoodTopId", foodId);
		inData.put("FoodCategory", keyWord);
		inData.put("HealthGoal", userEffect);
		// Limit works as an offset. ShowItemCount starts at 10 and onSucceed adds 10 per reply, so
		// a category's requests send 0, then 10, then 20.
		inData.put("Limit", String.valueOf(ShowItemCount[showCategory]
				- 10));
		DLog.d(LOG_TAG, "FoodId:" + keyWord);
		DLog.d(LOG_TAG, "FoodTopId:" + foodId);
		DLog.d(LOG_TAG, "FoodCategory:" + keyWord);
		DLog.d(LOG_TAG, "HealthGoal:" + userEffect);
		DLog.d(
				LOG_TAG,
				"Limit:"
						+ String.valueOf(ShowItemCount[showCategory]
								- 10));
		if (isFirst[showCategory]) {
			inData.put("first", "1");
			isFirst[showCategory] = false;
		} else {
			inData.put("first", "0");
		}
		JHttpService http = new JHttpService();
		http.setContext(getActivity());
		http.setUrl(Config.GET_CATEGORYFOODS);
		http.setParams(inData);
		http.setListener(jsonListener);
		// The reply goes to jsonListener. showCategory and loadCategory were set above, so its
		// callbacks know which list to fill.
		http.executePost();

	}

	private JHttpService.RequestListener jsonListener = new JHttpService.RequestListener() {

		@Override
		public void onStart() {
			JLog.d(LOG_TAG, "onStart");
			mProcess.setVisibility(View.VISIBLE);
			// Hides the list only when the shown category has no rows yet, so a page load keeps
			// the earlier rows on screen.
			if (listCategoryData.get(showCategory).size() == 0) {
				myListView.setVisibility(View.INVISIBLE);
			}
			LastCount[showCategory] = listCategoryData.get(showCategory).size();
			myListView.setLastCount(LastCount[showCategory]);
		}

		@Override
		public void onSucceed(String jsonStr) {
			JLog.d(LOG_TAG, "onSucceed");
			try {
				JSONArray food_ja = (new JSONObject(jsonStr))
						.getJSONArray("Food");
				for (int i = 0; i < food_ja.length(); i++) {
					JSONObject jo = (JSONObject) food_ja.opt(i);
					MyData data = new MyData();
					data.FoodName = jo.getString("FoodName");
					data.ID = jo.getString("ID");
					data.ImageUrl = jo.getString("ImageUrl");
					data.ImageName = jo.getString("ImageName");
					// An empty Effect leaves Tip1 empty instead of showing the bare "适宜：" prefix.
					if (jo.getString("Effect").equals("")) {
						data.Tip1 = "";
					} else {
						data.Tip1 = "适宜：" + jo.getString("Effect");
					}

					// 遍历清单中所有的食材，将此清单列表中包含的食材checkBox设置为勾上
					outer:
					for (String string : typeName) {
						// A food is ticked if its ID appears under any category of the map, not
						// only the one being loaded; the labeled break stops at the first match.
						for (int j = 0; j < foodsList.get(string).size(); j++) {
							if (data.ID.equals(foodsList.get(string).get(j).foodId)) {
								data.ishecked = true;
								break outer;
							}
						}
					}
					// Rows go to the category that was asked for, even if the user has switched
					// categories since.
					listCategoryData.get(loadCategory).add(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			myBaseAdapter.notifyDataSetChanged();
			myListView.LoadDataComplete();
			// This runs after the try block, so the offset advances by 10 even for a reply that
			// added no rows.
			ShowItemCount[loadCategory] += 10;
			mProcess.setVisibility(View.INVISIBLE);
			// Reshows the list only when the shown category now has rows, matching the hide in
			// onStart.
			if (listCategoryData.get(showCategory).size() != 0) {
				myListView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFail() {
			JLog.d(LOG_TAG, "onFail");
			mProcess.setVisibility(View.INVISIBLE);
			// ShowItemCount does not advance here, so the next footer load asks for the same
			// offset again.
			myListView.LoadDataFailed();
		}

	};
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			// Tag 11 is set only on btn_back_list, and tags 0 to 9 are category indexes; tag 10
			// does nothing.
			if (tag == 11) {
				finish();
			} else if (tag == 10) {

			} else {
				for (int i = 0; i < buttonArr.length; i++) {
					buttonArr[i].setEnabled(true);
				}
				((Button) v).setEnabled(false);
				DLog.d(LOG_TAG, typeName[tag] + "的数量为:"
						+ listCategoryData.get(tag).size());
				// Cached rows are reused without a request. A category whose earlier reply had no
				// rows is fetched again on each click, with isFirst already cleared.
				if (listCategoryData.get(tag).size() != 0) {
					showCategory = tag;
					myBaseAdapter.notifyDataSetChanged();
					if (myListView.getVisibility() == View.INVISIBLE) {
						myListView.setVisibility(View.VISIBLE);
					}
				} else {
					// getHttpData sets showCategory itself before the request.
					getHttpData(tag, typeName[tag]);
				}
				myTemplateHeader.setHeaderTitleText(typeName[tag]);
			}
		}
	};

	MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {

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
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Intent intent = new Intent(NutritionMaterialActivity.this,FoodDetailActivity.class);
			// Passes the ID of the tapped row in the shown category.
			intent.putExtra("FoodID", listCategoryData.get(showCategory).get(position).ID);
			startActivity(intent);
		}
	};

	private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			// Storing the tick in MyData keeps it when getView recycles and redraws the row.
			listCategoryData.get(showCategory).get(tag).ishecked = ((CheckBox) v)
					.isChecked();
			boolean check = ((CheckBox) v).isChecked();

			if (!check) {
				// Removal searches every category's list, as the tick in onSucceed does, and removes
				// the first entry with the same foodId.
				outer:
				for (String string : typeName) {
					for (int i = 0; i < foodsList.get(string).size(); i++) {
						if (foodsList.get(string).get(i).foodId
								.equals(listCategoryData.get(showCategory).get(tag).ID)) {
							foodsList.get(string).remove(i);
							JToast.show(getApplicationContext(),
									"已从清单中移除食材："+listCategoryData.get(showCategory).get(tag).FoodName);
							break outer;
						}
					}
				}
			} else {
				// A new entry always goes under the shown category's name, while removal above
				// searches every category. MenuMethod.createFoodsBean builds the entry from the
				// food ID.
				FoodsBean fb = MenuMethod.createFoodsBean(listCategoryData.get(
						showCategory).get(tag).ID);
				fb.keUnit = "100";
				foodsList.get(typeName[showCategory]).add(fb);
				JToast.show(getApplicationContext(),
						"已将食材：" +listCategoryData.get(showCategory).get(tag).FoodName+ "加入到我的清单中。");
			}
		}
	};

	/**
	 * One list row as parsed in onSucceed. Fields start empty and unticked, and ishecked tracks
	 * whether the food is in the list map.
	 */
	private class MyData {
		String ID = "";
		String ImageUrl = "";
		String ImageName = "";
		String FoodName = "";
		String Tip1 = "";
		String Tip2 = "";
		boolean ishecked = false;

	}

}
