/*
 * Lists foods that match a keyword, fetched page by page from a server, and lets the user add or
 * remove each food in a per-category list held by MyApplication. onCreate reads the keyword from
 * the "KeyWord" extra, wires the views and requests the first page. Each JSON response appends
 * rows to FoodList, which the adapter shares by reference, then advances Item_count by showCount,
 * so the next request from the list's load-more listener sends the new offset as "Limit". A new
 * search from the box resets the list and the offset before fetching again. Checkbox clicks build
 * a FoodsBean and add it to, or remove it from, foodsList under the bean's category.
 */
package com.jalnefen.activity.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivo.framework.app.BaseActivity;
import com.obrivo.framework.app.Configure;
import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.app.JsonHttpService.JsonCallBack;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity {
	/**
	 * Assigned in onCreate, so it refers to the most recently created result screen.
	 */
	public static SearchResultActivity instance = null;
	private String TAG = "SearchResultActivity_Task";

	private MyApplication app;
	private MyListView lv_FoodList;
	private MyTemplateHeader myTemplateHeader;
	private EditText ed_searchBox;	
	private ImageLoader imageLoader;
	private MyBaseAdapter FoodAdapter;
	private Intent intent;
	private JsonHttpService getFoodData;
	private String KeyWord = "";
	/**
	 * The same list object is passed to MyBaseAdapter, so rows appended here appear after
	 * notifyDataSetChanged.
	 */
	private List<MyListData> FoodList = new ArrayList<MyListData>();
	/**
	 * Sent as "Limit". It grows by showCount after every successful response, whatever the row
	 * count, so after three loads it is 30.
	 */
	private int Item_count = 0;//已经加载的Item的个数
	private int showCount = 10;
	private View mProcess;
	/**
	 * Limits the progress bar to the first request.
	 */
	private boolean isFristLoadData = true;
	
	private Button btn_back_list;
	private ImageButton btn_search;
	
	/**
	 * The parsing code calls get(type).size() for every name in typeName, so the map must hold a
	 * list for each of those names.
	 */
	private Map<String, ArrayList<FoodsBean>> foodsList;
	private String[] typeName = Config.FOODS_TYPE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		
		/* 数据结构  foodsList
		 * KEY：Config.FOODS_TYPE
		 * Values：ArrayList<FoodsBean>*/
        app = (MyApplication) getApplication();
        foodsList = app.getFoodsList();

		instance = this;
		
		// initView must run before initData, which writes into ed_searchBox. initData must run
		// before getHttpFoodData, which needs getFoodData and KeyWord.
		initView();
		initData();
		getHttpFoodData();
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
		// 必加，需要加在要统计页面的每个Activity中。必须调用此方法。
		JStaAct.pause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 必加，需要加在要统计页面的每个Activity中。必须调用此方法。
		JStaAct.resume(this);
	}
	
	private void initView() {
		// 等待提示
		mProcess = findViewById(R.id.progressBar1);
		
		// 标题栏
		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
		
		// 搜索
		btn_search = (ImageButton) findViewById(R.id.xs_ib_search);
		// Tag 0 means search and tag 1 means back. Both buttons share btnSearchClickListener.
		btn_search.setTag(0);
		btn_search.setOnClickListener(btnSearchClickListener);
		//返回
		btn_back_list = (Button) findViewById(R.id.btn_back_list);
		btn_back_list.setTag(1);
		btn_back_list.setOnClickListener(btnSearchClickListener);
		// 搜索框
		ed_searchBox = (EditText) findViewById(R.id.xs_ed_editsearch);
		
		// 列表
		lv_FoodList = (MyListView) findViewById(R.id.xsl_lv_tem_searchlistview);
		FoodAdapter = new MyBaseAdapter(FoodList);
		lv_FoodList.setAdapter(FoodAdapter);
		lv_FoodList.setOnItemClickListener(ListViewItemClick);
		// Each load-more event fetches the next page using the current Item_count.
		lv_FoodList.setOnLoadDataListener(OnClickFooterListener);
		lv_FoodList.setCacheColorHint(Color.TRANSPARENT);
		lv_FoodList.setFadingEdgeLength(0);	
	}
	
	
	private void initData() {
		imageLoader = new ImageLoader(this);
		getFoodData = new JsonHttpService(this);
		getFoodData.setGetJsonDataListener(getFoodDataListener);
		
		// getStringExtra returns null when the extra is absent.
		KeyWord = getIntent().getStringExtra("KeyWord");
		DLog.d(TAG, "KeyWord:" + KeyWord);
		ed_searchBox.setText(KeyWord);
	}

	MyListView.LoadDataListener OnClickFooterListener = new MyListView.LoadDataListener() {
		@Override
		public void onLoadData() {
			getHttpFoodData() ;
		}
	};
	
	View.OnClickListener btnSearchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final int tag= (Integer) v.getTag();
			switch (tag) {
			case 0:
				// Spaces and line breaks are stripped, so input made only of whitespace becomes
				// empty.
				String temp = ed_searchBox.getText().toString().replace(" ", "").replace("\n", "").replace("\r", "");
				if(!temp.equals("")){
					if(Configure.isNetwork){
						KeyWord = temp;
						// Clearing the list and zeroing the offset make the new keyword start from
						// the first page instead of appending to the old results.
						FoodList.clear();
						Item_count=0;
						FoodAdapter.Data.clear();
						lv_FoodList.setLastCount(0);
						getHttpFoodData();
					}else{
						Toast.makeText(getApplicationContext(), "网络无连接", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "搜索的关键字不能为空....", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 1:
				finish();
				break;
			default:
				break;
			}
			
			return;
		}
	};
	
	/**
	 * Reuses the single JsonHttpService: it sets the URL and the parameters (keyword, base URL,
	 * offset) before start, and results arrive in getFoodDataListener.
	 */
	private void getHttpFoodData(){
		HashMap<String, String> inData = new HashMap<String, String>();
		inData.put("KeyWord", KeyWord);
		inData.put("URL", Config.HOME_URL);
		inData.put("Limit", String.valueOf(Item_count));
		
		getFoodData.setRequestUrl(Config.GET_SEARCH_FOOD);
		getFoodData.setParameter(inData);
		getFoodData.start();
	}
	
	private JsonCallBack getFoodDataListener = new JsonCallBack() {
		@Override
		public void onSucceed(JSONObject data) {
			try {
				
				// A missing "Food" array or field throws JSONException, which is caught below.
				// Items parsed before the error stay in FoodList, and the progress bar and offset
				// still update.
				JSONArray food_ja = data.getJSONArray("Food");
				
				for(int i=0;i<food_ja.length();i++){
					JSONObject jo = (JSONObject) food_ja.opt(i);
					
					MyListData item = new MyListData();
					item.ID = jo.getString("ID");
					item.Name = jo.getString("Name");
					item.ImageName = jo.getString("ImageName");
					item.ImageUrl = jo.getString("ImageUrl");
					item.Category = jo.getString("FoodCategory");
					// Tag1 and Tag2 fall back to placeholder text when the field is empty or the
					// literal string "null".
					item.Tag1 = (jo.getString("Fl_Np").equals("") || jo.getString("Fl_Np").equals("null")) ? "营养属性：" + "暂无资料" : "营养属性：" + jo.getString("Fl_Np");
					item.Tag2 = (jo.getString("Fl_Dhg").equals("") || jo.getString("Fl_Dhg").equals("null"))  ? "适合人群：" + "暂无资料" : "适合人群：" + jo.getString("Fl_Dhg");
					
					// 已在清单中的食材标记为选中
					outer:
					for (String type : typeName) {
						for (int j = 0; j < foodsList.get(type).size(); j++) {
							if (item.ID.equals(foodsList.get(type).get(j).foodId)) {
								item.isCheck = true;
								break outer;
							}
						}
					}
					
					FoodList.add(item);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			hideProgressBar();
			
			if(FoodAdapter != null){
				FoodAdapter.notifyDataSetChanged();
				lv_FoodList.LoadDataComplete();
			}
			
			// Runs even after a JSONException, so the offset still advances by showCount.
			Item_count += showCount;
		}


		@Override
		public void onFail() {
			hideProgressBar();
			lv_FoodList.LoadDataFailed();
		}

		@Override
		public void onStart() {
			if(isFristLoadData){
				showProgressBar();
				isFristLoadData = false;
			}
		}
	};
		
	private OnItemClickListener ListViewItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			TextView itemname = (TextView) view.findViewById(R.id.xsl_searchlist_tem_itemname); 
			String tag = (String) itemname.getTag();

		}
		
	};
	
	private OnClickListener checkBoxClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The tag is the row position set in getView and is used as an index into FoodList.
			int tag = (Integer) v.getTag();
			
			// Recording the state in the item lets a recycled row redraw with the right check
			// mark.
			FoodList.get(tag).isCheck = ((CheckBox)v).isChecked();
			boolean check = ((CheckBox)v).isChecked();
			
			FoodsBean fb = MenuMethod.createFoodsBean(FoodList.get(tag).ID);
			fb.keUnit = "100";
			
			String thisType= "";
			// Picks the first typeName entry equal to the bean's foodCategory. thisType stays ""
			// when none matches.
			for (int i = 0; i < typeName.length; i++) {
				if (fb.foodCategory.equals(typeName[i])) {
					thisType = typeName[i];
					break;
				}
			}
			
			if (!check) {//已添加，则取消时来执行以下操作
				// Removes only the first entry whose foodId matches, then stops.
				for (int i = 0; i < foodsList.get(thisType).size(); i++) {
					if (foodsList.get(thisType).get(i).foodId.equals(FoodList.get(tag).ID)) {
						foodsList.get(thisType).remove(i);
						JToast.show(getApplicationContext(), "已从清单中移除食材：" + fb.foodName);
						break;
					}
				}
			} else {//未添加，则点击后执行以下操作
				// Appends without looking for an existing entry with the same foodId.
				foodsList.get(thisType).add(fb);
				JToast.show(getApplicationContext(), "已将食材："+fb.foodName+"加入到我的清单中。");
			}
			return;
		}
	};
	
	// 标题栏左右按钮均返回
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

	
	private class MyListData{
		public String ID,Name,ImageName,ImageUrl,Tag1,Tag2,Category;
		/**
		 * Set during parsing from foodsList, then updated by checkbox clicks.
		 */
		private boolean isCheck = false;
	}             
	
	private class MyBaseAdapter extends BaseAdapter{
		
		private List<MyListData> Data;
		
		public MyBaseAdapter(List<MyListData> data) {
			this.Data = data;
		}

		@Override
		public int getCount() {
			
			return Data.size();
		}

		@Override
		public MyListData getItem(int position) {
			return Data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates the layout and looks up child views once per new row, caches them on the
			// row's tag, and reuses them when a recycled convertView comes back.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.template_searchdetail_listitem, null);
				holder = new ViewHolder();
				holder.Iamge = (ImageView) convertView.findViewById(R.id.xnm_searchlist_tem_itemimage);
				holder.Name = (TextView) convertView.findViewById(R.id.xsl_searchlist_tem_itemname);
				holder.Tag1 = (TextView) convertView.findViewById(R.id.xsl_searchlist_tem_tag1);
				holder.Tag2 = (TextView) convertView.findViewById(R.id.xsl_searchlist_tem_tag2);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.xsl_cb_check);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			MyListData data = Data.get(position);
			// ImageUrl, ImageName and ".jpg" are joined with no separator, so ImageUrl must
			// already end with whatever ImageName needs.
			imageLoader.DisplayImage(data.ImageUrl+data.ImageName+".jpg", SearchResultActivity.this, holder.Iamge);
			holder.Name.setText(data.Name);
			// The food ID is stored on the name view, where ListViewItemClick reads it back.
			holder.Name.setTag(data.ID);
			
			holder.Tag1.setText(data.Tag1);
			holder.Tag2.setText(data.Tag2);
			
			holder.checkBox.setChecked(Data.get(position).isCheck);
			// The tag is refreshed on every bind because recycled rows move between positions.
			// Data is the same list as FoodList, so the index matches.
			holder.checkBox.setTag(position);
			holder.checkBox.setOnClickListener(checkBoxClickListener);
			
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		ImageView Iamge;
		TextView Name;
		TextView Tag1;
		TextView Tag2;
		CheckBox checkBox;
	}
	
	private void showProgressBar(){
		// Only VISIBLE and INVISIBLE are toggled, so a bar set to GONE stays GONE in both helpers.
		if (mProcess.getVisibility() == View.INVISIBLE) {
			mProcess.setVisibility(View.VISIBLE);
		}
	}

	private void hideProgressBar(){
		if (mProcess.getVisibility() == View.VISIBLE) {
			mProcess.setVisibility(View.INVISIBLE);
		}
	}
}
