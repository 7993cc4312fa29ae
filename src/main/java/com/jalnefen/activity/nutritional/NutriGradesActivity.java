/*
 * Shows the nutrient analysis screen. onCreate inflates the layout, stores the default display and
 * decodes three rectangle bitmaps in initData, then initView binds the header and the item
 * container. Each MyData entry holds one nutrient's recommended and actual values, their ratio and
 * the views of its row. onDestroy clears the drawables from those row views before it requests a
 * garbage collection, so the views no longer hold the images.
 */
package com.jalnefen.activity.nutritional;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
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

public class NutriGradesActivity extends BaseActivity {

	private String TAG = "NutriGradesActivity_Task";
	private TextView titleTextView;
	private ImageButton backImageButton;
	private Display display;
	private Bitmap bitmapOut;
	private Bitmap bitmapSimple;
	private Bitmap bitmapSuit;
	private LinearLayout ll_layout;
	private MyTemplateHeader myTemplateHeader;

	/**
	 * Each entry pairs a nutrient's numbers with the row views that onDestroy clears.
	 */
	private List<MyData> data = new ArrayList<MyData>();
	private List<View> ivBg = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xng_nurtigrades);
		System.gc();
		display = this.getWindowManager().getDefaultDisplay();
		initData();
		initView();
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		ll_layout = (LinearLayout) findViewById(R.id.xng_ll_nutriItemLayout);
		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setHeaderTitleText("营养素分析");
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
	}

	private void initData() {
		// Each bitmap is decoded once per activity creation and kept in a field for reuse.
		bitmapOut = BitmapFactory.decodeResource(getResources(),
				R.drawable.xng_red_rectangle);
		bitmapSimple = BitmapFactory.decodeResource(getResources(),
				R.drawable.xng_yellow_rectangle);
		bitmapSuit = BitmapFactory.decodeResource(getResources(),
				R.drawable.xng_green_rectangle2);
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, so every row's background and both images are detached
		// while the views still exist.
		for (int i = 0; i < data.size(); i++) {
			data.get(i).mHeadLl.setBackgroundDrawable(null);
			data.get(i).mRecommIv.setImageDrawable(null);
			data.get(i).mActualIv.setImageBitmap(null);
		}
		System.gc();
		DLog.d(TAG, "System.gc()");
		super.onDestroy();
	}

	// 数据类
	private class MyData {
		/**
		 * One nutrient row; the two values are private and set only in the constructor, so
		 * lengthPercentage, computed there, stays in step with them.
		 */
		public String nutriName;
		public String nutriUnit;
		private double nutriRecomValue;
		private double nutriActualValue;
		public double lengthPercentage;

		public ImageView mRecommIv;
		public ImageView mActualIv;
		public LinearLayout mHeadLl;

		public MyData(String _nutriName, String _nutriUnit,
				double _nutriRecomValue, double _nutriActualValue) {
			nutriName = _nutriName;
			nutriUnit = _nutriUnit;
			nutriRecomValue = _nutriRecomValue;
			nutriActualValue = _nutriActualValue;
			lengthPercentage = getLengthPercentage();
		}

		@SuppressWarnings("unused")
		public String getNutriActualValue() {
			// Uses two decimals with half-up rounding, so 12.345 becomes "12.35"; the decimal
			// separator follows the default locale.
			return String.format("%.2f", nutriActualValue);
		}

		@SuppressWarnings("unused")
		public String getNutriRecomValue() {
			return String.format("%.2f", nutriRecomValue);
		}

		private double getLengthPercentage() {
			// The recommended value is divided by the actual value: 50 recommended and 80 actual
			// gives 0.625. An actual of 0 gives Infinity, or NaN when both are 0, because double
			// division does not throw.
			return nutriRecomValue / nutriActualValue;
		}
	}

	// 顶部菜单设置
	private MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {

		// 左导航点击事件
		@Override
		public void OnClickLeftButton() {
			// The left header button finishes this activity.
			finish();
		}

		// 右导航点击事件
		@Override
		public void OnClickRightButton() {

		}

	};

}
