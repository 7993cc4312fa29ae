/*
 * Shows a paged list of recipes fetched from a server for the ingredients and cooking method
 * passed in the launching Intent, and lets the user tick recipes into the shared
 * MyApplication.CookDishes list. onCreate wires the views first, then initData reads the extras
 * and requests the first page; later pages are requested whenever the list view's load listener
 * fires. The JSON callback appends each returned dish to ListDishesData, which the adapter reads
 * by position. Checkbox clicks keep each row's ishecked flag and CookDishes in step, and onResume
 * re-marks rows whose ids appear in CookDishes.
 */
package com.jalnefen.activity;

import com.jalnefen.config.Config;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.app.MyApplication;
import com.obrivo.framework.cache.ImageLoader;
import com.jalnefen.R;
import com.jalnefen.bean.Dishes;
import com.lee.widget.MyListView;
import com.lee.widget.MyTemplateHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.melnovo.utils.JStaAct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DishesList extends Activity
{
	private String LOG_TAG = DishesList.class.getSimpleName();
	private MyTemplateHeader myTemplateHeader = null;
	private MyListView myListView = null;
	private JsonHttpService myJsonServer = null;
	private MyBaseAdapter myBaseAdapter = null;
	private View mProcess = null;
	private String Ingredient = "";
	private String practice = "";
	private Button btn_backcook = null;

	/**
	 * Holds the most recently created DishesList, assigned in onCreate.
	 */
	public static DishesList instance = null;
	
	/**
	 * 设置参数
	 */
	private int showCount = 0;// 需要显示的条目数量
	/**
	 * Page size: added to showCount after each request and subtracted on failure, so showCount
	 * stays equal to the offset of the next page to ask for.
	 */
	private int cursorCount = 20;// 每次加载的数量
	private boolean onLoading = false;// 是否有新的Item加载
	/**
	 * Backing rows for the adapter; pages are only appended, so a row's position stays fixed once
	 * loaded.
	 */
	private List<DishesData> ListDishesData = new ArrayList<DishesData>();
	private ImageLoader imageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xdl_dishes_list);
		instance = this;
		// initWidget runs first so the spinner, list view and adapter that the request callbacks
		// touch exist before initData starts the first request.
		initWidget();
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (imageLoader != null) {
				// Any exception from clearing the image cache is printed and swallowed so teardown
				// carries on.
				imageLoader.clearCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		JStaAct.pause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Rows whose DishesId matches any CookDishes entry get ishecked set to true, for example
		// rows A, B, C with CookDishes holding B leave only B marked; this loop only sets flags
		// and never clears one.
		if (MyApplication.CookDishes.size() != 0) {
			for (int i = 0; i < ListDishesData.size(); i++) {
				for (int j = 0; j < MyApplication.CookDishes.size(); j++) {
					if (ListDishesData.get(i).DishesId.equals(MyApplication.CookDishes.get(j).DishesId)) {
						ListDishesData.get(i).ishecked = true;
						// One match is enough to mark the row, so the inner scan stops there.
						break;
					}
				}
			}
		}
		JStaAct.resume(this);
	}

	private void initData()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Requires the launching Intent to carry extras with an "Ingredient" string; its "+"
		// separators become commas, so "egg+tomato" is sent as "egg,tomato".
		Ingredient = bundle.getString("Ingredient").replace("+", ",");
		practice = bundle.getString("Practice");
		Log.d(LOG_TAG, "食材:" + Ingredient + ",做法:" + practice);
		imageLoader = new ImageLoader(this);
		myJsonServer = new JsonHttpService(this);
		myJsonServer.setGetJsonDataListener(jsonListener);

		// First request sends Count 0, since showCount starts at zero.
		getHttpDishesData();
	}

	private void initWidget()
	{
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
		// Tag 0 is the case btnClickListener maps to finish().
		btn_backcook.setTag(0);
		btn_backcook.setOnClickListener(btnClickListener);
	}

	/**
	 * getItem and getItemId return placeholders; the row click and checkbox listeners read
	 * ListDishesData by position directly.
	 */
	private class MyBaseAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return ListDishesData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			// A fresh row is inflated and its child views cached in a ViewHolder kept as the
			// view's tag; a recycled row reuses that holder without new lookups.
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = LayoutInflater.from(DishesList.this).inflate(
						R.layout.template_xdl_list_item2, null);
				viewHolder.DishesImage = (ImageView) converView.findViewById(R.id.xnm_searchlist_tem_itemimage);
				viewHolder.DishesName = (TextView) converView.findViewById(R.id.xnm_tem_tv_foodName);
				viewHolder.DishesTip = (TextView) converView.findViewById(R.id.xnm_tem_tv_label);
				viewHolder.checkBox = (CheckBox) converView.findViewById(R.id.xnm_cb_check);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}

			DLog.i(LOG_TAG, ListDishesData.get(position).ImageUrl
					+ ListDishesData.get(position).ImageName + ".jpg");
			// The image address is ImageUrl + ImageName + ".jpg", so "pics/" and "123" give
			// "pics/123.jpg"; the checkbox listener builds DishesUrl the same way.
			imageLoader.DisplayImage(ListDishesData.get(position).ImageUrl
					+ ListDishesData.get(position).ImageName + ".jpg", DishesList.this,
					viewHolder.DishesImage);
			viewHolder.DishesName.setText(ListDishesData.get(position).DishesName);
			viewHolder.DishesTip.setText(ListDishesData.get(position).DishesTip);

			// The checkbox is set from the row's flag on every bind because a recycled view still
			// shows the previous row's state.
			viewHolder.checkBox.setChecked(ListDishesData.get(position).ishecked);

			// The row position travels in the checkbox tag so checkBoxClickListener knows which
			// row was toggled.
			viewHolder.checkBox.setTag(position);
			viewHolder.checkBox.setOnClickListener(checkBoxClickListener);

			return converView;
		}

	}

	private class ViewHolder
	{
		ImageView DishesImage;
		TextView DishesName;
		TextView DishesTip;
		CheckBox checkBox;
	}

	/**
	 * One list row; ishecked records whether this dish has been added to CookDishes.
	 */
	private class DishesData
	{
		String ImageUrl = "";
		String ImageName = "";
		String DishesName = "";
		String DishesTip = "";
		String DishesId = "";
		boolean ishecked = false;
	}

	/**
	 * Called by the list view when it wants the next page; each call fetches the page at the
	 * current showCount offset.
	 */
	private MyListView.LoadDataListener clickFooterListener = new MyListView.LoadDataListener()
	{
		@Override
		public void onLoadData()
		{
			getHttpDishesData();
		}
	};

	private View.OnClickListener btnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int tag = (Integer) v.getTag();
			switch (tag) {
			case 0:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * listview itemClick
	 */
	private AdapterView.OnItemClickListener ListItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			Intent intent = new Intent(DishesList.this, DishesDetailActivity.class);
			Bundle bundle = new Bundle();
			// The detail screen receives only the clicked row's DishesId.
			bundle.putString("DishesId", ListDishesData.get(position).DishesId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	private JsonHttpService.JsonCallBack jsonListener = new JsonHttpService.JsonCallBack()
	{

		@Override
		public void onSucceed(JSONObject data)
		{
			onLoading = false;
			mProcess.setVisibility(View.INVISIBLE);
			myListView.requestDisallowInterceptTouchEvent(true);
			try {
				// Expects a "Dishes" array whose items carry DS_Id, ImageUrl, ImageName and
				// DS_Name; a missing key throws, ending the loop while rows already added stay in
				// the list.
				JSONArray dishes_ja = data.getJSONArray("Dishes");
				for (int i = 0; i < dishes_ja.length(); i++) {
					JSONObject jo = (JSONObject) dishes_ja.opt(i);

					DishesData data1 = new DishesData();
					data1.DishesId = jo.getString("DS_Id");
					data1.ImageUrl = jo.getString("ImageUrl");
					data1.ImageName = jo.getString("ImageName");
					data1.DishesName = jo.getString("DS_Name");
					// Every row gets the same fixed label as its tip, not a value from the
					// response.
					data1.DishesTip = "功效";
					ListDishesData.add(data1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The adapter refresh and the footer's completion call run even after a parse error,
			// so the list shows whatever was parsed.
			myBaseAdapter.notifyDataSetChanged();
			myListView.LoadDataComplete();
		}

		@Override
		public void onStart()
		{
			// The flag and spinner mark a request in progress until onSucceed or onFail clears them.
			onLoading = true;
			mProcess.setVisibility(View.VISIBLE);
			myListView.requestDisallowInterceptTouchEvent(false);
		}

		@Override
		public void onFail()
		{
			// The failed page's offset is taken back, and the footer offers to load it again.
			onLoading = false;
			mProcess.setVisibility(View.INVISIBLE);
			showCount -= cursorCount;
			myListView.LoadDataFailed();
		}
	};

	private void getHttpDishesData()
	{
		Log.d(LOG_TAG, "获取菜谱数据");
		String url = Config.GET_SEARCH_DISHES2;
		myJsonServer.setRequestUrl(url);
		HashMap<String, String> inData = new HashMap<String, String>();
		// The server receives the ingredient list as Food, the cooking method as Condition and the
		// page offset as Count.
		inData.put("Food", Ingredient);
		inData.put("Condition", practice);
		inData.put("Count", String.valueOf(showCount));
		myJsonServer.setParameter(inData);
		myJsonServer.start();
		// Count is the offset the server gets, and it moves on only after the request starts.
		// Calls send 0, 20, 40, and so on; a failed request takes its step back (onFail).
		showCount += cursorCount;
	}

	private View.OnClickListener checkBoxClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int position = (Integer) v.getTag();
			// Ticking adds a new Dishes entry built from this row to CookDishes.
			if (((CheckBox) v).isChecked()) {
				Dishes d = new Dishes();
				d.DishesId = ListDishesData.get(position).DishesId;
				d.DishesName = ListDishesData.get(position).DishesName;
				d.DishesUrl = ListDishesData.get(position).ImageUrl + ListDishesData.get(position).ImageName + ".jpg";
				DLog.i(LOG_TAG, d.DishesUrl);
				MyApplication.CookDishes.add(d);
				ListDishesData.get(position).ishecked = ((CheckBox) v).isChecked();
			} else {
				// Unticking removes every CookDishes entry with this row's id; i-- steps back so
				// the element that shifts into the removed slot is checked too, for example [A, B,
				// B, C] loses both Bs.
				for (int i = 0; i < MyApplication.CookDishes.size(); i++) {
					if (String.valueOf(ListDishesData.get(position).DishesId).equals(MyApplication.CookDishes.get(i).DishesId))
						MyApplication.CookDishes.remove(i--);
				}
			}
			// The row's flag follows the checkbox in both branches, so a later rebind shows the
			// same state.
			ListDishesData.get(position).ishecked = ((CheckBox) v).isChecked();
		}
	};

	MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener()
	{
		@Override
		public void OnClickRightButton()
		{

		}

		@Override
		public void OnClickLeftButton()
		{
			// The header's left button closes the screen; the right button does nothing here.
			finish();
		}
	};

}
