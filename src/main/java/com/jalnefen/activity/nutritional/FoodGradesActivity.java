/*
 * Builds the nutrition evaluation screen for a menu. onCreate inflates the layout and initView
 * wires the views: the back button finishes the activity, the menu button opens a popup below it,
 * and three buttons each open another analysis screen. The summary line joins the score field with
 * one message from scoreInfo, picked by switchInfo. Because scoreInfo is a static array, it is
 * filled when the class loads, before initView reads it.
 */
package com.jalnefen.activity.nutritional;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrivo.framework.app.BaseActivity;
import com.jalnefen.R;
import com.lee.widget.MenuPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述：食物评级的主界面
 * 
 */
public class FoodGradesActivity extends BaseActivity {
	private String TAG = "FoodGradesActivity_Task";

	private TextView tv_title;
	private ImageButton ib_btn_left;
	private ImageButton ib_btn_right;
	private MenuPopupWindow menuPopupWindow;

	private TextView scoreTextView;
	private TextView scoreInfoTextView;
	private TextView overFactorTextView;
	private TextView lessFactorTextView;
	private TextView sysRecommTextView;
	private TextView notRecommTextView;
	private Button eatButton;
	private Button suitButton;
	private Button anaFactorButton;
	private Button balanceButton;
	private TextView titleTextView;
	private ImageButton backImageButton;
	private String usEffic = null;
	private String score = "";
	private List<View> ivBg = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foodgrades);
		System.gc();
		// Must follow setContentView, because every findViewById in initView searches the inflated
		// layout and would return null before it exists.
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.template_tv_title);
		tv_title.setText("营养评价");
		// Created once per activity and reused on each menu-button press.
		menuPopupWindow = new MenuPopupWindow(FoodGradesActivity.this);
		ib_btn_left = (ImageButton) findViewById(R.id.template_ib_back);
		// The tags 0 and 1 let the shared ibClickListener tell the back and menu buttons apart.
		ib_btn_left.setTag(0);
		ib_btn_left.setOnClickListener(ibClickListener);
		ib_btn_right = (ImageButton) findViewById(R.id.template_ib_menu);
		ib_btn_right.setTag(1);
		ib_btn_right.setOnClickListener(ibClickListener);

		scoreTextView = (TextView) findViewById(R.id.xfg_scoretext);
		scoreInfoTextView = (TextView) findViewById(R.id.xfg_scoreinfo);
		overFactorTextView = (TextView) findViewById(R.id.xfg_overfactor);
		lessFactorTextView = (TextView) findViewById(R.id.xfg_lessfactor);
		sysRecommTextView = (TextView) findViewById(R.id.xfg_sysrecommend);
		notRecommTextView = (TextView) findViewById(R.id.xfg_notrecommend);
		scoreTextView.setText(score);
		// scoreInfo has eight entries, so switchInfo returns 7 and the sentence ends with the
		// last, most favourable message.
		scoreInfoTextView.setText("经过营养师的综合分析，这份菜单得分：" + score + "，"
				+ scoreInfo[switchInfo()]);

		eatButton = (Button) findViewById(R.id.xfg_btn_eat);
		eatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		suitButton = (Button) findViewById(R.id.xfg_btn_suit);
		suitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Intent carries no extras, so the opened screen gets no score or factor data
				// from here.
				Intent intent = new Intent(getApplicationContext(),
						AnalystSuitableActivity.class);
				startActivity(intent);
			}
		});
		anaFactorButton = (Button) findViewById(R.id.xfg_btn_anafactor);
		anaFactorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						NutriGradesActivity.class);
				startActivity(intent);
			}
		});
		balanceButton = (Button) findViewById(R.id.xfg_btn_balance);
		balanceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						WeightGradesActivity.class);
				startActivity(intent);
			}
		});
	}

	private View.OnClickListener ibClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is unboxed from Integer, so a view with no tag would throw
			// NullPointerException; only the two header buttons tagged in initView use this
			// listener.
			int btnNum = (Integer) v.getTag();
			switch (btnNum) {
			case 0:
				finish();
				break;
			case 1:
				// Anchors the popup just below the menu button.
				menuPopupWindow.showAsDropDown(ib_btn_right);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * No score is computed on this screen, so it shows the last message, as NutritionalMainActivity
	 * does for its sample score.
	 */
	private int switchInfo() {
		return scoreInfo.length - 1;
	}

	/**
	 * The messages run from least to most suitable, so any index switchInfo returns must stay
	 * within 0 to 7.
	 */
	private static final String[] scoreInfo = { "抱歉，这份菜单不适合您！请重新选择食材，并修改食材分量。",
			"不好意思，这份菜单跟您的营养需求差异比较大！", "这份菜单还不是很符合您的营养需求。",
			"还差一步这份菜单就您符合的营养需求。", "这份菜单就差一丁点就符合您的营养需求，稍作调整食材和食材分量就贴合您的需求了。",
			"这份菜单挺符合您的营养需求，最好微调一下食材和食材分量吧！",
			"赞！这份菜单非常满足您的营养需求。能量和三大营养素，矿物质元素及维生素的量恰到好处！",
			"真的很棒！这菜单太符合您的营养需求了！强烈推荐给您！", };
}
