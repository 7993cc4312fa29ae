/*
 * Shows, for each food category, how a quantity totalled from the application's food list compares
 * with the value the application holds for the user, as one row with two bars and a colour grade.
 * onCreate runs initData, initView and addViewToLayout in that order inside one try block.
 * initData fills the data list and decodes the three grade bitmaps, initView finds the row
 * container and wires the header, and addViewToLayout inflates one row per data entry into that
 * container. Any exception stops the build where it happened and shows a toast, and onDestroy then
 * clears only the rows that got their views.
 */
package com.jalnefen.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.R;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.AppMethod;
import com.lee.widget.MyTemplateHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melnovo.utils.JStaAct;

public class WeightGradesActivity extends Activity {
	/**
	 * One entry per element of foodsType, in the same order; addViewToLayout turns each entry into
	 * a row.
	 */
	private List<MyData> data = new ArrayList<MyData>();
	private LinearLayout ll_layout;
	private Display display;
	/**
	 * Per-category totals built by initData, indexed by AppMethod.getIndexOfType. The elements are
	 * int, so each += casts the float sum back to int and drops its fraction: adding 1.7 to 0
	 * twice gives 1, then 2, not 3.
	 */
	private int[] foodQuantity = new int[10];
	private int[] quantity = new int[10];

	/**
	 * Category order; initData pairs row i with foodQuantity[i] by this order.
	 */
	private String[] foodsType = Config.FOODS_TYPE;
	private MyApplication app;
	private Map<String, ArrayList<FoodsBean>> foodsList;
	private HashMap<String, Integer> userNeed;
	private MyTemplateHeader myTemplateHeader;

	private static final String LOAD_FAILED = "页面加载失败，请返回！";

	/**
	 * Grade images for the bar sized from the food total: red above 30% off the user value, yellow
	 * above 10% up to 30%, green within 10%.
	 */
	private Bitmap bitmapOut;
	private Bitmap bitmapSimple;
	private Bitmap bitmapSuit;

	private ImageButton backImageButton;
	private TextView titleTextView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xng_weightgrades);

		try {
			display = getWindowManager().getDefaultDisplay();
			initData();
			initView();
			addViewToLayout();
		} catch (Exception e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), LOAD_FAILED);
		}
	}

	private void initView() {
		ll_layout = (LinearLayout) findViewById(R.id.xng_ll_nutriItemLayout);

		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setHeaderTitleText("平衡膳食分析");
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
	}

	/**
	 * The left header button closes the screen; the right button does nothing.
	 */
	MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {
		@Override
		public void OnClickRightButton() {
		}

		@Override
		public void OnClickLeftButton() {
			WeightGradesActivity.this.finish();
		}
	};

	private void initData() {
		bitmapOut = BitmapFactory.decodeResource(getResources(),
				R.drawable.xng_red_rectangle);
		bitmapSimple = BitmapFactory.decodeResource(getResources(),
				R.drawable.xng_yellow_rectangle);
		bitmapSuit = BitmapFactory.decodeResource(getResources(),
				R.drawable.xng_green_rectangle2);

		app = (MyApplication) getApplication();
		foodsList = app.getFoodsList();
		userNeed = app.getUserNeed();

		// Adds each food to its category's slot as keUnit * avl * kcal, divided by a per-category
		// constant and then by 100. For example, keUnit 2, avl 100 and kcal 347 in 谷薯类 add
		// 2*100*347/347/100 = 2. A food whose category matches no branch adds nothing. A type with
		// no list in foodsList throws on size(), and onCreate catches it.
		for (String type : foodsType) {
			for (int i = 0; i < foodsList.get(type).size(); i++) {
				FoodsBean fb = foodsList.get(type).get(i);
				if (fb.foodCategory.equals("谷薯类")) {
					foodQuantity[AppMethod.getIndexOfType("谷薯类")] += Float
							.valueOf(fb.keUnit) * Float.valueOf(fb.avl)
							* Float.valueOf(fb.kcal) / 347 / 100;
				} else if (fb.foodCategory.equals("肉类")) {
					foodQuantity[AppMethod.getIndexOfType("肉类")] += Float
							.valueOf(fb.keUnit) * Float.valueOf(fb.avl)
							* Float.valueOf(fb.kcal) / 143 / 100;
				} else if (fb.foodCategory.equals("水产类")) {
					foodQuantity[AppMethod.getIndexOfType("水产类")] += Float
							.valueOf(fb.keUnit) * Float.valueOf(fb.avl)
							* Float.valueOf(fb.kcal) / 113 / 100;
				} else if (fb.foodCategory.equals("蔬菜类")) {
					foodQuantity[AppMethod.getIndexOfType("蔬菜类")] += Float
							.valueOf(fb.keUnit) * Float.valueOf(fb.avl)
							* Float.valueOf(fb.kcal) / 25 / 100;
				} else if (fb.foodCategory.equals("水果类")) {
					foodQuantity[AppMethod.getIndexOfType("水果类")] += Float
							.valueOf(fb.keUnit) * Float.valueOf(fb.avl)
							* Float.valueOf(fb.kcal) / 54 / 100;
				} else if (fb.foodCategory.equals("蛋类")) {
					foodQuantity[AppMethod.getIndexOfType("蛋类")] += Float
							.valueOf(fb.keUnit) * Float.valueOf(fb.avl)
							* Float.valueOf(fb.kcal) / 138 / 100;
				} else if (fb.foodCategory.equals("大豆类")) {
					foodQuantity[AppMethod.getIndexOfType("大豆类")] += Float
							.valueOf(fb.keUnit) * Float.valueOf(fb.avl)
							* Float.valueOf(fb.kcal) / 390 / 100;
				} else if (fb.foodCategory.equals("坚果类")) {
					foodQuantity[AppMethod.getIndexOfType("坚果类")] += Float
							.valueOf(fb.keUnit) * Float.valueOf(fb.avl)
							* Float.valueOf(fb.kcal) / 574 / 100;
				} else if (fb.foodCategory.equals("奶类")) {
					foodQuantity[AppMethod.getIndexOfType("奶类")] += Float
							.valueOf(fb.keUnit) * Float.valueOf(fb.avl)
							* Float.valueOf(fb.kcal) / 54 / 100;
				} else if (fb.foodCategory.equals("油脂类")) {
					foodQuantity[AppMethod.getIndexOfType("油脂类")] += Float
							.valueOf(fb.keUnit) * Float.valueOf(fb.avl)
							* Float.valueOf(fb.kcal) / 819 / 100;
				}
			}
		}

		// The food-derived total goes in as nutriRecomValue and userNeed's value for the category
		// goes in as nutriActualValue. A category absent from userNeed yields null, and unboxing
		// it throws.
		for (int i = 0; i < foodsType.length; i++) {
			data.add(new MyData(foodsType[i], "克", foodQuantity[i], userNeed
					.get(foodsType[i])));
		}
	}

	/**
	 * Needs ll_layout, data and the bitmaps, so it runs after initView and initData. Each row is
	 * inflated without a parent and appended to ll_layout in data order.
	 */
	private void addViewToLayout() {
		for (int i = 0; i < data.size(); i++) {
			View view = getLayoutInflater().inflate(
					R.layout.xng_nutrigrades_tem, null);

			data.get(i).mHeadLl = (LinearLayout) view
					.findViewById(R.id.linearLayout3);
			data.get(i).mHeadLl
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.xng_item_left));

			// bar
			data.get(i).mRecommIv = (ImageView) view
					.findViewById(R.id.xng_iv_nutriRecomValue);
			data.get(i).mActualIv = (ImageView) view
					.findViewById(R.id.xng_iv_nutriActualValue);
			data.get(i).mActualIv
					.setImageDrawable(getResources().getDrawable(
							R.drawable.xng_green_rectangle));

			// name
			TextView tv_nutriName = (TextView) view
					.findViewById(R.id.xng_tv_nutriName);
			TextView tv_nutriUnit = (TextView) view
					.findViewById(R.id.xng_tv_nutriUnit);
			tv_nutriName.setText(data.get(i).nutriName);
			tv_nutriUnit.setText("(" + data.get(i).nutriUnit + ")");

			// value
			TextView tv_nutriActualValue = (TextView) view
					.findViewById(R.id.xng_tv_nutriActualValue);
			TextView tv_nutriRecomValue = (TextView) view
					.findViewById(R.id.xng_tv_nutriRecomValue);

			tv_nutriActualValue.setText(data.get(i).getNutriActualValue());
			tv_nutriRecomValue.setText(data.get(i).getNutriRecomValue());

			// progress
			float foodSelected = (float) data.get(i).nutriRecomValue;
			float sysRecommend = (float) data.get(i).nutriActualValue;
			float ratio = Math.abs(foodSelected - sysRecommend) / sysRecommend;

			if (ratio <= 0.1) {
				data.get(i).mRecommIv.setImageBitmap(bitmapSuit);
			} else if (ratio > 0.1
					&& ratio <= 0.3) {
				data.get(i).mRecommIv.setImageBitmap(bitmapSimple);
			} else if (ratio > 0.3) {
				data.get(i).mRecommIv.setImageBitmap(bitmapOut);
			}

			android.view.ViewGroup.LayoutParams iv1_params = data.get(i).mRecommIv
					.getLayoutParams();

			android.view.ViewGroup.LayoutParams iv2_params = data.get(i).mActualIv
					.getLayoutParams();
			// This bar is 40% of the display width (width / 2.5). The other bar is scaled from it
			// by lengthPercentage and clamped between 40 pixels and two thirds of the display
			// width. On a 1080-pixel display this bar is 432; a ratio of 0.5 gives 216, 3 gives
			// 1296 clamped to 720, and 0.05 gives 21.6 raised to 40.
			iv2_params.width = (int) (display.getWidth() / 2.5);
			data.get(i).mActualIv.setLayoutParams(iv2_params);

			float width = iv2_params.width;
			float nWidth = (float) (width * data.get(i).lengthPercentage);

			if (nWidth < 40) {
				nWidth = 40;
			} else if (nWidth > display.getWidth() / 1.5) {
				nWidth = (float) (display.getWidth() / 1.5);
			}

			iv1_params.width = (int) nWidth;
			data.get(i).mRecommIv.setLayoutParams(iv1_params);

			ll_layout.addView(view);
		}
	}

	/**
	 * Holds one row's values and the views addViewToLayout finds for it; onDestroy reads those
	 * views back.
	 */
	private class MyData {
		public String nutriName;
		public String nutriUnit;
		private double nutriRecomValue;
		private double nutriActualValue;
		public double lengthPercentage;
		public LinearLayout mHeadLl;
		public ImageView mHeadIv;
		public ImageView mRecommIv;
		public ImageView mActualIv;

		public MyData(String _nutriName, String _nutriUnit,
				double _nutriRecomValue, double _nutriActualValue) {
			nutriName = _nutriName;
			nutriUnit = _nutriUnit;
			nutriRecomValue = _nutriRecomValue;
			nutriActualValue = _nutriActualValue;
			lengthPercentage = getLengthPercentage();
		}

		public String getNutriActualValue() {
			return String.format("%.2f", nutriActualValue);
		}

		public String getNutriRecomValue() {
			return String.format("%.2f", nutriRecomValue);
		}

		/**
		 * 获取推荐值/实际值的比
		 */
		private double getLengthPercentage() {
			// Called once from the constructor, so lengthPercentage keeps the ratio of the values
			// given then. An actual value of 0 gives infinity, or NaN when both values are 0.
			return nutriRecomValue / nutriActualValue;
		}

		/**
		 * 判断实际值是否不大于推荐值
		 */
		private boolean getIsGreaterThan() {
			return !(nutriActualValue > nutriRecomValue);
		}
	}

	@Override
	protected void onDestroy() {
		// Detaches the drawables and bitmaps from every row's views before the activity is
		// destroyed. If loading stopped early, the later rows hold no views; the loop ends at the
		// first of them (mActualIv is the last view a row gets).
		for (int i = 0; i < data.size() && data.get(i).mActualIv != null; i++) {
			data.get(i).mHeadLl.setBackgroundDrawable(null);
			data.get(i).mRecommIv.setImageDrawable(null);
			data.get(i).mActualIv.setImageBitmap(null);
		}
		// Requests a collection after the views have let go of their images; the log line only
		// records that the request was made.
		System.gc();
		android.util.Log.d("System.gc()", "ok!");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passes this activity on every pause, matched by JStaAct.resume in onResume.
		JStaAct.pause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JStaAct.resume(this);
	}
}
