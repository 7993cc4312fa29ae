/*
 * Displays the recipe suitability analysis layout: onCreate inflates it and asks for a garbage
 * collection, and a header callback closes the screen from its left button while the right button
 * does nothing.
 */
package com.jalnefen.activity.nutritional;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivo.framework.app.BaseActivity;
import com.jalnefen.R;
import com.lee.widget.MyTemplateHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 类描述：食谱适宜度分析
 * 
 */
public class AnalystSuitableActivity extends BaseActivity {
	private String TAG = "AnalystSuitableActivity_Task";
	private MyTemplateHeader myTemplateHeader;
	private TextView mFactorTitle;
	private TextView mFactorLess;
	private TextView mFactorOver;
	private TextView mSeasonTips;
	private TextView mFoodsReasonTips;
	private TextView mHealthTips;
	private TextView mTCMTips;
	private TextView mChangeTips;
	private LinearLayout mainLinearLayout;
	private LinearLayout mOverImprLayout;
	private List<View> ivBg = new ArrayList<View>();
	@SuppressWarnings("unused")
	private HashMap<String, String> mOverChange = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analystsuitable);
		// Only a hint to the runtime, which may skip the collection; it runs right after the
		// layout is inflated.
		System.gc();
	}

	/**
	 * The left header button finishes this activity and returns to the screen that started it.
	 */
	MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {

		// 左导航点击事件
		@Override
		public void OnClickLeftButton() {
			finish();
		}

		// 右导航点击事件
		@Override
		public void OnClickRightButton() {

		}

	};

}
