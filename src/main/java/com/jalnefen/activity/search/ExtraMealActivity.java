/*
 * Shows extra-meal foods in eight categories, fetched from a server and cached in memory, with a
 * collapsible bar of category buttons over one list. A category button shows that category's
 * cached list, or requests it if the list is empty, through getHttpData, which sets the shown and
 * loading category and starts the shared JsonHttpService. The service callbacks append parsed
 * foods to the loading category's list, refresh the adapter and widen the paging window by ten.
 * The adapter always reads the list at ShowCategory, so that index must be set before
 * notifyDataSetChanged for the right rows to appear.
 */
package com.jalnefen.activity.search;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivo.framework.app.BaseActivity;
import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.cache.ImageLoader;
import com.jalnefen.R;
import com.jalnefen.request.Url;
import com.lee.widget.MyListView;
import com.lee.widget.MyTemplateHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.melnovo.utils.JStaAct;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtraMealActivity extends BaseActivity {

	private String TAG = "ExtraMealActivity_Task";
	private MyTemplateHeader myTemplateHeader;
	private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn_back_list;
	/**
	 * Static handle to the most recently created instance, set in onCreate and never cleared here.
	 */
	public static ExtraMealActivity instance = null;
	private ScrollView mScrollView;
	private Animation scrollViewInAnimation, scrollViewOutAnimation;
	private ImageView hideImage;
	private MyListView myListView;
	private MyBaseAdapter myBaseAdapter;
	private ImageLoader mImageLoader;
	private JsonHttpService jsonHttpService;
	/**
	 * animEnd is true only between the end of the slide-in and the end of the slide-out, so the
	 * list touch handler starts the slide-out only once the bar is fully shown; onLoading is not
	 * read or written anywhere in this class.
	 */
	private boolean animEnd = false, onLoading = false;
	private int ShowCategory = 0;
	// the category asked for: its reply is filed here, whichever category is shown by then
	private int LoadCategory = 0;
	/**
	 * Per-category paging window: starts at 10 and grows by 10 after each successful response, and
	 * the request offset is this value minus 10.
	 */
	private int[] ShowItemCount = { 10, 10, 10, 10, 10, 10, 10, 10 };
	private int[] LastCount = new int[8];// 记录上次加载的数量
	/**
	 * Eight lists, one per category, indexed the same way as btnName, CategoryName and the button
	 * tags 0 to 7; filled by initData before any request.
	 */
	private List<List<MyData>> ListCategoryData = new ArrayList<List<MyData>>();// 8分类的数据
	private String btnName[] = { "零食\n饼干", "糖蜜\n饯类", "饮料", "酒类", "保健品", "保健\n中药", "调味料", "油类" };
	private String CategoryName[] = { "小吃、甜饼", "糖、蜜饯类", "饮料类", "含酒精饮料", "保健品",
					"保健中药", "调味品类", "油脂类" };
	private View mProcess;

	/**
	 * Footer load-more from the list asks for the next page of whichever category is currently
	 * shown.
	 */
	private MyListView.LoadDataListener onFooterClickListener = new MyListView.LoadDataListener() {

		@Override
		public void onLoadData() {
			getHttpData(ShowCategory, CategoryName[ShowCategory]);
		}
	};

	private JsonHttpService.JsonCallBack jsonListener = new JsonHttpService.JsonCallBack() {

		@Override
		public void onSucceed(JSONObject result) {
			JSONArray food_ja;
			try {
				// If any item lacks one of the four read keys, getString throws and the loop
				// stops: items parsed before it stay appended, the rest are dropped, and the code
				// after the catch still runs.
				food_ja = result.getJSONArray("Food");
				for (int i = 0; i < food_ja.length(); i++) {
					JSONObject jo = (JSONObject) food_ja.opt(i);
					MyData data = new MyData();
					data.FoodName = jo.getString("FoodName");
					data.ID = jo.getString("ID");
					data.ImageUrl = jo.getString("ImageUrl");
					data.ImageName = jo.getString("ImageName");
					data.Tip1 = "适合人群";
					data.Tip1 = "功效";
					// Appends rather than replaces, so each page adds to what earlier pages loaded
					// for that category.
					ListCategoryData.get(LoadCategory).add(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			myBaseAdapter.notifyDataSetChanged();
			myListView.LoadDataComplete();
			// Example: the first load sends Limit 0 and then sets the window to 20, so the next
			// footer load sends Limit 10.
			ShowItemCount[LoadCategory] = ShowItemCount[LoadCategory] + 10;// 显示的条数加10
			mProcess.setVisibility(View.INVISIBLE);
			// Restores the touch handling that onStart changed while the request runs.
			myListView.requestDisallowInterceptTouchEvent(true);
		}

		@Override
		public void onStart() {
			mProcess.setVisibility(View.VISIBLE);
			myListView.requestDisallowInterceptTouchEvent(false);
			// Records how many rows the shown category had before this load, so the list view
			// knows where new rows begin.
			LastCount[ShowCategory] = ListCategoryData.get(ShowCategory).size();// 保存当前条数
			myListView.setLastCount(LastCount[ShowCategory]);
		}

		@Override
		public void onFail() {
			mProcess.setVisibility(View.INVISIBLE);
			myListView.requestDisallowInterceptTouchEvent(true);
			// Unlike onSucceed, failure leaves ShowItemCount unchanged, so retrying asks for the
			// same offset.
			myListView.LoadDataFailed();
		}
	};

	/**
	 * Slide-in of the category bar: the bar becomes visible and the handle image is removed as
	 * soon as the animation starts.
	 */
	private Animation.AnimationListener scrollViewInAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			mScrollView.setVisibility(View.VISIBLE);
			hideImage.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animEnd = true;
		}
	};

	private Animation.AnimationListener scrollViewOutAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The bar is hidden only after slide-out finishes, and the handle image comes back so
			// the bar can be reopened.
			mScrollView.setVisibility(View.INVISIBLE);
			hideImage.setVisibility(View.VISIBLE);
			animEnd = false;
		}
	};

	private View.OnClickListener ImageViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Tapping the handle image slides the bar back in; its listener then swaps the
			// visibilities.
			mScrollView.startAnimation(scrollViewInAnimation);
		}
	};

	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			// Tag 8 belongs to the back button; tags 0 to 7 are category indexes.
			if (tag == 8) {
				finish();
			} else {
				DLog.d(TAG, CategoryName[tag] + "的数量为:" + ListCategoryData.get(tag).size());
				// Cached categories are switched to without a network call; an empty category goes
				// through getHttpData, which switches ShowCategory itself.
				if (ListCategoryData.get(tag).size() != 0) {// 有数据直接显示
					ShowCategory = tag;
					myBaseAdapter.notifyDataSetChanged();
				} else {
					getHttpData(tag, CategoryName[tag]);
				}
			}
		}
	};

	private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			// The tag is the row position set in getView, and the state is kept in the data item
			// so it survives view recycling; the toast shows on every click, checking or
			// unchecking.
			ListCategoryData.get(ShowCategory).get(tag).ishecked = ((CheckBox) v).isChecked();
			Toast.makeText(ExtraMealActivity.this,
							"已将食材：" + ListCategoryData.get(ShowCategory).get(tag).FoodName + "加入今日食材清单", Toast.LENGTH_SHORT)
							.show();
		}
	};

	/**
	 * Row clicks are accepted but do nothing.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extra_meal);
		instance = this;
		initData();
		initWidget();
		// The first category is loaded at start, before any button is pressed.
		getHttpData(0, CategoryName[0]);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	protected void onPause() {
		super.onPause();
		// Forwards pause and resume to JStaAct alongside the activity lifecycle.
		JStaAct.pause(this);
	}

	protected void onResume() {
		super.onResume();
		JStaAct.resume(this);
	}

	private void initData() {
		myBaseAdapter = new MyBaseAdapter();
		mImageLoader = new ImageLoader(this);
		jsonHttpService = new JsonHttpService(this);
		jsonHttpService.setGetJsonDataListener(jsonListener);
		scrollViewInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_in);
		scrollViewInAnimation.setAnimationListener(scrollViewInAnimationListener);
		scrollViewOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_out);
		scrollViewOutAnimation.setAnimationListener(scrollViewOutAnimationListener);
		// One empty list per category, so get(index) is valid for 0 to 7 before any data arrives.
		List<MyData> list1 = new ArrayList<MyData>();
		List<MyData> list2 = new ArrayList<MyData>();
		List<MyData> list3 = new ArrayList<MyData>();
		List<MyData> list4 = new ArrayList<MyData>();
		List<MyData> list5 = new ArrayList<MyData>();
		List<MyData> list6 = new ArrayList<MyData>();
		List<MyData> list7 = new ArrayList<MyData>();
		List<MyData> list8 = new ArrayList<MyData>();
		ListCategoryData.add(list1);
		ListCategoryData.add(list2);
		ListCategoryData.add(list3);
		ListCategoryData.add(list4);
		ListCategoryData.add(list5);
		ListCategoryData.add(list6);
		ListCategoryData.add(list7);
		ListCategoryData.add(list8);
	}

	private void initWidget() {
		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
		btn1 = (Button) findViewById(R.id.xus_btn_btn1);
		btn1.setText(btnName[0]);
		btn1.setTag(0);
		btn1.setOnClickListener(btnClickListener);
		btn2 = (Button) findViewById(R.id.xus_btn_btn2);
		btn2.setText(btnName[1]);
		btn2.setTag(1);
		btn2.setOnClickListener(btnClickListener);
		btn3 = (Button) findViewById(R.id.xus_btn_btn3);
		btn3.setText(btnName[2]);
		btn3.setTag(2);
		btn3.setOnClickListener(btnClickListener);
		btn4 = (Button) findViewById(R.id.xem_btn_btn4);
		btn4.setText(btnName[3]);
		btn4.setTag(3);
		btn4.setOnClickListener(btnClickListener);
		btn5 = (Button) findViewById(R.id.xem_btn_btn5);
		btn5.setText(btnName[4]);
		btn5.setTag(4);
		btn5.setOnClickListener(btnClickListener);
		btn6 = (Button) findViewById(R.id.xem_btn_btn6);
		btn6.setText(btnName[5]);
		btn6.setTag(5);
		btn6.setOnClickListener(btnClickListener);
		btn7 = (Button) findViewById(R.id.xem_btn_btn7);
		btn7.setText(btnName[6]);
		btn7.setTag(6);
		btn7.setOnClickListener(btnClickListener);
		btn8 = (Button) findViewById(R.id.xem_btn_btn8);
		btn8.setText(btnName[7]);
		btn8.setTag(7);
		btn8.setOnClickListener(btnClickListener);
		btn_back_list = (Button) findViewById(R.id.btn_back_list);
		// The back button shares the category listener and is told apart by tag 8.
		btn_back_list.setTag(8);
		btn_back_list.setOnClickListener(btnClickListener);
		mProcess = findViewById(R.id.progressBar1);
		mProcess.setVisibility(View.INVISIBLE);
		mScrollView = (ScrollView) findViewById(R.id.xem_sl_scrollview);
		mScrollView.setVisibility(View.INVISIBLE);
		hideImage = (ImageView) findViewById(R.id.xem_iv_hide);
		hideImage.setOnClickListener(ImageViewClickListener);
		myListView = (MyListView) findViewById(R.id.xem_mlv_food_list);
		// Returns false so the list still receives the touch after the bar is asked to slide out.
		myListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 触摸列表时收起分类栏
				if (event.getAction() == MotionEvent.ACTION_UP && mScrollView.getVisibility() == View.VISIBLE && animEnd) {
					mScrollView.startAnimation(scrollViewOutAnimation);
				}
				return false;
			}
		});
		myListView.setOnLoadDataListener(onFooterClickListener);
		myListView.setOnItemClickListener(itemClickListener);
		myListView.setAdapter(myBaseAdapter);
	}

	/**
	 * 服务器请求数据
	 */
	private void getHttpData(int category, String keyWord) {
		// ShowCategory is switched before the request goes out. The response handler appends to
		// LoadCategory, the category asked for, even if another one is shown by then.
		ShowCategory = category;
		LoadCategory = category;
		HashMap<String, String> inData = new HashMap<String, String>();
		inData.put("FoodCategory", keyWord);
		// The offset comes from the shown category, which this method has just set to the
		// requested one.
		inData.put("Limit", String.valueOf(ShowItemCount[ShowCategory] - 10));
		jsonHttpService.setRequestUrl(Url.GET_EXTRAMEAL);
		jsonHttpService.setParameter(inData);
		jsonHttpService.start();
	}

	/**
	 * Reads only the list at ShowCategory; getItem returns null and getItemId 0, so item lookups
	 * from the list view carry no data.
	 */
	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ListCategoryData.get(ShowCategory).size();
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
			ViewHolder viewHolder;
			// A recycled row reuses its ViewHolder from the tag, so findViewById runs once per
			// inflated row.
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = getLayoutInflater().inflate(R.layout.template_extrameal_listitem, null);
				viewHolder.Image = (ImageView) converView.findViewById(R.id.xnm_searchlist_tem_itemimage);
				viewHolder.FoodName = (TextView) converView.findViewById(R.id.xnm_tem_tv_foodName);
				viewHolder.Tip1 = (TextView) converView.findViewById(R.id.xnm_tem_tv_label);
				viewHolder.checkBox = (CheckBox) converView.findViewById(R.id.xnm_cb_check);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			mImageLoader.DisplayImage(ListCategoryData.get(ShowCategory).get(position).ImageUrl
							+ ListCategoryData.get(ShowCategory).get(position).ImageName + ".jpg",
							ExtraMealActivity.this, viewHolder.Image);
			viewHolder.FoodName.setText(ListCategoryData.get(ShowCategory).get(position).FoodName);
			viewHolder.Tip1.setText(ListCategoryData.get(ShowCategory).get(position).Tip1);
			viewHolder.checkBox.setChecked(ListCategoryData.get(ShowCategory).get(position).ishecked);
			// Resetting the tag on every bind keeps a recycled checkbox pointing at its current
			// row, not the row it was first made for.
			viewHolder.checkBox.setTag(position);
			viewHolder.checkBox.setOnClickListener(checkBoxClickListener);
			return converView;
		}
	}

	/**
	 * One food row; all text fields start empty and Tip2 is never filled or shown here.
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

	private class ViewHolder {
		ImageView Image;
		TextView FoodName;
		TextView Tip2;
		TextView Tip1;
		CheckBox checkBox;
	}

	/**
	 * Both header buttons close the activity.
	 */
	private MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {

		public void OnClickRightButton() {
			finish();
		}

		public void OnClickLeftButton() {
			finish();
		}
	};
}
