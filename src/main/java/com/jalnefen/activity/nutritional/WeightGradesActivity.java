/*
 * Draws a balanced-diet comparison with one inflated row for each entry in data. Each row shows a
 * nutrient's name, unit, actual value and recommended value, plus two bars. The actual-value bar
 * has a fixed width. The recommended-value bar is scaled by recommended over actual and coloured
 * by how far the two values differ. onCreate decodes the three colour bitmaps and finds the
 * container before addViewToLayout runs, since every row uses them, and onDestroy detaches the
 * drawables from each row's views.
 */
package com.jalnefen.activity.nutritional;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivo.framework.app.BaseActivity;
import com.obrivo.framework.app.DLog;
import com.jalnefen.R;
import com.lee.widget.MyTemplateHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeightGradesActivity extends BaseActivity {
	private String TAG = "WeightGradesActivity_Task";
	private MyTemplateHeader myTemplateHeader;
	private ImageButton backImageButton;
	private TextView titleTextView;

	private LinearLayout ll_layout;
	private Display display;

	/**
	 * addViewToLayout fills each entry's view fields and onDestroy reads them later, so an entry
	 * that never got a row would have null views there.
	 */
	private List<MyData> data = new ArrayList<MyData>();

	private String[] typeName = { "谷薯类", "肉类", "水产类", "蔬菜类", "水果类", "蛋类",
			"大豆类", "坚果类", "奶类", "油脂类" };
	private int[] foodQuantity = new int[10];
	private int[] quantity = new int[10];
	/**
	 * The three colour bitmaps are decoded once in initData and shared by every row's
	 * recommended-value bar.
	 */
	private Bitmap bitmapSimple;
	private Bitmap bitmapOut;
	private Bitmap bitmapSuit;

	private List<View> ivBg = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xng_weightgrades);
		System.gc();

		// The display width taken here sizes both bars in every row.
		display = getWindowManager().getDefaultDisplay();
		initData();
		initView();
		addViewToLayout();
	}

	private void initView() {
		ll_layout = (LinearLayout) findViewById(R.id.xng_ll_nutriItemLayout);
		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setHeaderTitleText("平衡膳食分析");
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
	}

	private void initData() {
		bitmapOut = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.xng_red_rectangle);
		bitmapSimple = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.xng_yellow_rectangle);
		bitmapSuit = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.xng_green_rectangle2);

	}

	private void addViewToLayout() {
		// With an empty data list no rows are added.
		for (int i = 0; i < data.size(); i++) {
			View item_view = this.getLayoutInflater().inflate(
					R.layout.xng_nutrigrades_tem, null);
			data.get(i).mHeadLl = (LinearLayout) item_view
					.findViewById(R.id.linearLayout3);
			data.get(i).mHeadLl.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.xng_item_left));
			data.get(i).mRecommIv = (ImageView) item_view
					.findViewById(R.id.xng_iv_nutriRecomValue);
			data.get(i).mActualIv = (ImageView) item_view
					.findViewById(R.id.xng_iv_nutriActualValue);
			data.get(i).mActualIv.setImageDrawable(getResources().getDrawable(
					R.drawable.xng_green_rectangle));
			TextView tv_nutriName = (TextView) item_view
					.findViewById(R.id.xng_tv_nutriName);
			TextView tv_nutriUnit = (TextView) item_view
					.findViewById(R.id.xng_tv_nutriUnit);
			tv_nutriName.setText(data.get(i).nutriName);
			tv_nutriUnit.setText("(" + data.get(i).nutriUnit + ")");

			TextView tv_nutriActualValue = (TextView) item_view
					.findViewById(R.id.xng_tv_nutriActualValue);
			TextView tv_nutriRecomValue = (TextView) item_view
					.findViewById(R.id.xng_tv_nutriRecomValue);
			tv_nutriActualValue.setText(data.get(i).getNutriActualValue());
			tv_nutriRecomValue.setText(data.get(i).getNutriRecomValue());

			// foodSelected holds the recommended value and sysRecommend the actual value, both
			// parsed back from the two-decimal strings. Rounding to two places therefore happens
			// before the comparison.
			float foodSelected = Float.valueOf(data.get(i).getNutriRecomValue());
			float sysRecommend = Float.valueOf(data.get(i)
					.getNutriActualValue());

			// relative deviation picks the bar colour: green, yellow or red
			float ratio = Math.abs(foodSelected - sysRecommend) / sysRecommend;
			// Example with an actual value of 100: a recommended value of 110 gives 0.1 and green,
			// 125 gives 0.25 and yellow, and 140 gives 0.4 and red. An actual value of zero gives
			// infinity and red, unless both are zero; then NaN matches no branch and no bitmap is
			// set.
			if (ratio <= 0.1) {
				data.get(i).mRecommIv.setImageBitmap(bitmapSuit);
			} else if (ratio > 0.1 && ratio <= 0.3) {
				data.get(i).mRecommIv.setImageBitmap(bitmapSimple);
			} else if (ratio > 0.3) {
				data.get(i).mRecommIv.setImageBitmap(bitmapOut);
			}
			ViewGroup.LayoutParams iv1_params = data.get(i).mRecommIv.getLayoutParams();
			ViewGroup.LayoutParams iv2_params = data.get(i).mActualIv.getLayoutParams();

			// The actual-value bar is always the screen width divided by 2.5, for example 432 px
			// on a 1080 px display.
			iv2_params.width = (int) (display.getWidth() / 2.5);
			data.get(i).mActualIv.setLayoutParams(iv2_params);

			float width = iv2_params.width;
			// On a 1080 px display, lengthPercentage 1.5 gives 648, 2 gives 864 clamped to 720
			// (width/1.5), and 0.05 gives 21.6 raised to the 40 px minimum.
			float nWidth = (float) (width * data.get(i).lengthPercentage);
			if (nWidth < 40) {
				nWidth = 40;
			} else if (nWidth > display.getWidth() / 1.5) {
				nWidth = (float) (display.getWidth() / 1.5);
			}

			iv1_params.width = (int) nWidth;

			data.get(i).mRecommIv.setLayoutParams(iv1_params);

			ll_layout.addView(item_view);
		}
	}

	@Override
	protected void onDestroy() {

		for (int i = 0; i < data.size(); i++) {
			// Clearing every row's images and backgrounds before super.onDestroy leaves the views
			// holding no references to the shared bitmaps.
			data.get(i).mHeadLl.setBackgroundDrawable(null);
			data.get(i).mRecommIv.setImageDrawable(null);
			data.get(i).mActualIv.setImageBitmap(null);

		}

		System.gc();
		DLog.d(TAG, "System.gc()");

		super.onDestroy();
	}

	/**
	 * Holds one nutrient's values and, once addViewToLayout has inflated its row, the views that
	 * show them.
	 */
	private class MyData {
		public LinearLayout mHeadLl;// 左边
		public ImageView mHeadIv;// 左边
		public String nutriName;
		public String nutriUnit;
		private double nutriRecomValue;
		private double nutriActualValue;
		public ImageView mRecommIv;// 系统推荐值
		public ImageView mActualIv;// 用户选择实际值

		public double lengthPercentage;

		public MyData(String _nutriName, String _nutriUnit,
				double _nutriRecomValue, double _nutriActualValue) {
			nutriName = _nutriName;
			nutriUnit = _nutriUnit;
			nutriRecomValue = _nutriRecomValue;
			nutriActualValue = _nutriActualValue;

			// Computed once in the constructor, so later changes to the two values would not
			// change the bar width.
			lengthPercentage = getLengthPercentage();

		}

		public String getNutriActualValue() {
			return (String.format(Locale.US, "%.2f", nutriActualValue));
		}

		/**
		 * Locale.US forces a dot as the decimal separator, which Float.valueOf in addViewToLayout
		 * needs in order to parse the string back.
		 */
		public String getNutriRecomValue() {
			return (String.format(Locale.US, "%.2f", nutriRecomValue));
		}

		private double getLengthPercentage() {
			// Recommended divided by actual; an actual value of zero yields infinity, or NaN when
			// both are zero.
			return nutriRecomValue / nutriActualValue;
		}

		private boolean getIsGreaterThan() {
			if (!(nutriActualValue > nutriRecomValue)) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Only the header's left button acts, closing the screen.
	 */
	private MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {

		@Override
		public void OnClickRightButton() {

		}

		@Override
		public void OnClickLeftButton() {
			finish();
		}
	};
}
