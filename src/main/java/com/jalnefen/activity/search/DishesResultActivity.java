/*
 * Shows recipe search results for the ingredients and cooking method passed in the intent,
 * fetching them from the server a page at a time. initData reads the extras and starts the first
 * request; later requests come from the list's load listener. JsonHttpService callbacks show and
 * hide the progress view, append parsed dishes to ListDishesData and tell the list whether the
 * load completed or failed. showCount is the offset sent with each request: it moves forward when
 * a request starts and back when one fails. Tapping a row opens DishesDetailActivity with that
 * dish's id, and checkbox states are kept in the row data.
 */
package com.jalnefen.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.cache.ImageLoader;
import com.jalnefen.R;
import com.jalnefen.activity.DishesDetailActivity;
import com.jalnefen.request.Url;
import com.lee.widget.MyListView;
import com.lee.widget.MyTemplateHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.melnovo.utils.JStaAct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DishesResultActivity extends BaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this activity, so a
	 * newer instance is not cleared by an older one being destroyed.
	 */
	public static DishesResultActivity instance = null;

	private String TAG = "DishesListActivity_Task";
	private View mProcess;
	private MyTemplateHeader myTemplateHeader;
	private MyListView myListView;
	private MyBaseAdapter myBaseAdapter;
	private JsonHttpService jsonHttpService;

	private String Ingredient = "";
	private String practice = "";
	// 返回征菜按扭
	private Button btn_backcook = null;
	// 显示项数
	private int showCount = 0;
	/**
	 * Page size added to showCount per request: the first request sends Count 0 and leaves
	 * showCount at 20, the next sends Count 20.
	 */
	private int cursorCount = 20;
	// 正在加载标志
	private boolean onLoading = false;

	private List<DishesData> ListDishesData = new ArrayList<DishesData>();
	private ImageLoader imageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dishes_result);
		instance = this;
		// initWidget must run first, because initData starts the request whose callbacks use
		// mProcess and myListView.
		initWidget();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		if (imageLoader != null) {
			// The image loader is created in initData; its cache is cleared when the screen is
			// destroyed.
			imageLoader.clearCache();
		}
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
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The ingredient list arrives joined by "+" and is sent with commas, so "a+b" becomes
		// "a,b".
		Ingredient = bundle.getString("Ingredient").replace("+", ",");
		practice = bundle.getString("Practice");
		DLog.d(TAG, "食材:" + Ingredient + ",做法:" + practice);

		imageLoader = new ImageLoader(this);
		jsonHttpService = new JsonHttpService(this);
		jsonHttpService.setGetJsonDataListener(jsonListener);

		getHttpDishesData();
	}

	private void initWidget() {
		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setHeaderTitleText("参考菜谱");
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);

		myListView = (MyListView) findViewById(R.id.xnm_mlv_food_list);
		myBaseAdapter = new MyBaseAdapter();
		myListView.setAdapter(myBaseAdapter);
		myListView.setOnItemClickListener(ListItemClickListener);
		myListView.setOnLoadDataListener(clickFooterListener);
		mProcess = findViewById(R.id.progressBar1);

		btn_backcook = (Button) findViewById(R.id.btn_backcook);
		btn_backcook.setTag(0);
		btn_backcook.setOnClickListener(btnClickListener);
	}

	private void getHttpDishesData() {
		DLog.d(TAG, "获取菜谱数据");
		jsonHttpService.setRequestUrl(Url.GET_SEARCH_DISHES2);
		HashMap<String, String> inData = new HashMap<String, String>();
		inData.put("Food", Ingredient);
		inData.put("Condition", practice);
		inData.put("Count", String.valueOf(showCount));
		jsonHttpService.setParameter(inData);
		jsonHttpService.start();
		// The offset moves forward once the request starts; onFail moves it back.
		showCount = showCount + cursorCount;
	}

	private MyListView.LoadDataListener clickFooterListener = new MyListView.LoadDataListener() {
		@Override
		public void onLoadData() {
			getHttpDishesData();
		}
	};
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back button was tagged 0 in initWidget, so its click closes the screen.
			int position = (Integer) v.getTag();
			switch (position) {
			case 0: {
				finish();
				break;
			}
			default:
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener ListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent(DishesResultActivity.this,
					DishesDetailActivity.class);
			Bundle bundle = new Bundle();
			// The clicked position indexes ListDishesData directly, since rows map one to one to
			// its entries.
			bundle.putString("DishesId",
					ListDishesData.get(position).DishesId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	private JsonHttpService.JsonCallBack jsonListener = new JsonHttpService.JsonCallBack() {

		@Override
		public void onStart() {
			// 等待进度描述符开启
			onLoading = true;
			mProcess.setVisibility(View.VISIBLE);
			myListView.requestDisallowInterceptTouchEvent(false);
		}

		@Override
		public void onSucceed(JSONObject mJsonObject) {
			onLoading = false;
			mProcess.setVisibility(View.INVISIBLE);
			myListView.requestDisallowInterceptTouchEvent(true);
			// 加载数据到ListView中
			try {
				// Each element of the Dishes array becomes one DishesData appended after the rows
				// already loaded. If an element lacks a field, the JSONException ends the loop,
				// but the elements added before it stay and the list is still refreshed.
				JSONArray dishes_ja = mJsonObject.getJSONArray("Dishes");
				for (int i = 0; i < dishes_ja.length(); i++) {
					JSONObject jo = (JSONObject) dishes_ja.opt(i);
					DishesData data = new DishesData();
					data.DishesId = jo.getString("DS_Id");
					data.ImageUrl = jo.getString("ImageUrl");
					data.ImageName = jo.getString("ImageName");
					data.DishesName = jo.getString("DS_Name");
					// Every dish gets the same fixed label as its tip text; no tip comes from the
					// response.
					data.DishesTip = "功效";
					ListDishesData.add(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The adapter is refreshed before the list is told the load finished, so the new rows
			// are in place when loading ends.
			myBaseAdapter.notifyDataSetChanged();
			// 加载完毕
			myListView.LoadDataComplete();
		}

		@Override
		public void onFail() {
			// After a failed request sent with Count 20, showCount drops from 40 back to 20.
			onLoading = false;
			mProcess.setVisibility(View.INVISIBLE);
			myListView.requestDisallowInterceptTouchEvent(true);
			// The next load asks for the failed page again.
			showCount = showCount - cursorCount;
			myListView.LoadDataFailed();
		}
	};

	private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// The checked state is stored in the row data so that a recycled row view shows the
			// right state again through setChecked in getView.
			ListDishesData.get(position).ishecked = ((CheckBox) v)
					.isChecked();
		}
	};

	/**
	 * getItem and getItemId return fixed values; rows are read straight from ListDishesData by
	 * position.
	 */
	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ListDishesData.size();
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
			ViewHolder viewHolder = null;
			// A row view is inflated only when none is passed in for reuse; its child views are
			// kept in a ViewHolder stored as the view's tag.
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = LayoutInflater.from(DishesResultActivity.this)
						.inflate(R.layout.template_xdl_list_item2, null);
				viewHolder.DishesImage = (ImageView) converView
						.findViewById(R.id.xnm_searchlist_tem_itemimage);
				viewHolder.DishesName = (TextView) converView
						.findViewById(R.id.xnm_tem_tv_foodName);
				viewHolder.DishesTip = (TextView) converView
						.findViewById(R.id.xnm_tem_tv_label);
				viewHolder.checkBox = (CheckBox) converView
						.findViewById(R.id.xnm_cb_check);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			// The image address is ImageUrl, then ImageName, then ".jpg", joined with no
			// separator.
			imageLoader.DisplayImage(
					ListDishesData.get(position).ImageUrl
							+ ListDishesData.get(position).ImageName
							+ ".jpg", DishesResultActivity.this,
					viewHolder.DishesImage);
			viewHolder.DishesName.setText(ListDishesData.get(position).DishesName);
			viewHolder.DishesTip.setText(ListDishesData.get(position).DishesTip);
			viewHolder.checkBox.setChecked(ListDishesData.get(position).ishecked);
			// The tag is reset on every bind, so a checkbox in a reused row view reports its
			// current position, not the one it had before.
			viewHolder.checkBox.setTag(position);
			viewHolder.checkBox.setOnClickListener(checkBoxClickListener);
			return converView;
		}
	}

	private class ViewHolder {
		ImageView DishesImage;
		TextView DishesName;
		TextView DishesTip;
		CheckBox checkBox;
	}

	/**
	 * Fields default to empty strings and unchecked, and onSucceed overwrites all four text
	 * fields.
	 */
	private class DishesData {
		String ImageUrl = "";
		String ImageName = "";
		String DishesName = "";
		String DishesTip = "";
		String DishesId = "";
		boolean ishecked = false;
	}

	private MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {
		@Override
		public void OnClickLeftButton() {
			// The header's left button closes the screen, the same as the back button.
			DishesResultActivity.this.finish();
		}
		@Override
		public void OnClickRightButton() {
		}
	};
}
