/*
 * Shows a menu's nutrition evaluation: a score, a sentence picked from a fixed table by score
 * band, and the nutrients in excess and in shortage. Four buttons each open a separate detail
 * screen. onCreate finds the views and wires the listeners once, while onResume refills the text
 * every time the screen returns, so initData depends on initView having run first. The header's
 * left button closes the screen.
 */
package com.jalnefen.activity.nutritional;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrivo.framework.app.BaseActivity;
import com.obrivo.framework.app.JsonHttpService;
import com.jalnefen.R;
import com.lee.widget.MyTemplateHeader;

public class NutritionalMainActivity extends BaseActivity {
	private String TAG = "NutritionalMainActivity_Task";
	private MyTemplateHeader myTemplateHeader;

	private TextView scoreTextView, scoreInfoTextView, overFactorTextView,
			lessFactorTextView, sysRecommTextView, notRecommTextView;
	private Button eatButton, suitButton, anaFactorButton, balanceButton;
	private JsonHttpService jsonHttpService;

	/**
	 * Ordered from worst to best; switchInfo turns a score band into an index here, so adding or
	 * removing entries must keep the two in step.
	 */
	private static final String[] scoreInfo = {
			"抱歉，这份菜单不适合您！请重新选择食材，并修改食材分量。",
			"不好意思，这份菜单跟您的营养需求差异比较大！",
			"这份菜单还不是很符合您的营养需求。",
			"还差一步这份菜单就您符合的营养需求。",
			"这份菜单就差一丁点就符合您的营养需求，稍作调整食材和食材分量就贴合您的需求了。",
			"这份菜单挺符合您的营养需求，最好微调一下食材和食材分量吧！",
			"赞！这份菜单非常满足您的营养需求。能量和三大营养素，矿物质元素及维生素的量恰到好处！",
			"真的很棒！这菜单太符合您的营养需求了！强烈推荐给您！" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xne_nutritional_evaluation);
		initView();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume, not only on creation, redraws the score after returning from
		// any of the four detail screens.
		initData();
	}

	private void initView() {

		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);

		scoreTextView = (TextView) findViewById(R.id.xfg_scoretext);
		scoreInfoTextView = (TextView) findViewById(R.id.xfg_scoreinfo);
		overFactorTextView = (TextView) findViewById(R.id.xfg_overfactor);
		lessFactorTextView = (TextView) findViewById(R.id.xfg_lessfactor);
		sysRecommTextView = (TextView) findViewById(R.id.xfg_sysrecommend);
		notRecommTextView = (TextView) findViewById(R.id.xfg_notrecommend);

		eatButton = (Button) findViewById(R.id.xfg_btn_eat);
		eatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NutritionalMainActivity.this,
						NutriNeedActivity.class);
				startActivity(intent);
			}
		});
		suitButton = (Button) findViewById(R.id.xfg_btn_suit);
		suitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NutritionalMainActivity.this,
						AnalystSuitableActivity.class);
				startActivity(intent);
			}
		});
		anaFactorButton = (Button) findViewById(R.id.xfg_btn_anafactor);
		anaFactorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NutritionalMainActivity.this,
						NutriGradesActivity.class);
				startActivity(intent);
			}
		});
		balanceButton = (Button) findViewById(R.id.xfg_btn_balance);
		balanceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NutritionalMainActivity.this,
						WeightGradesActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// A new service instance is created on each resume.
		jsonHttpService = new JsonHttpService(this);
		int score = 99;
		String OverEle = "test";
		String LackEle = "test";
		scoreTextView.setText(String.valueOf(score));
		// The sentence follows the score band; for 99, switchInfo returns 7, the last and most
		// favourable message.
		scoreInfoTextView.setText("经过营养师的综合分析，这份菜单得分" + score + "，"
				+ scoreInfo[switchInfo(score)]);
		overFactorTextView.setText("过量营养素有：" + OverEle);
		lessFactorTextView.setText("不足营养素有：" + LackEle);
	}

	/**
	 * Bands include their lower bound and exclude their upper one, except the top band, which also
	 * includes 100. For example 72 falls in [70,75) and gives 3, and 60 gives 2. Comparing with
	 * 33.3 promotes the int score to double, so 33 is in band 0 and 34 in band 1.
	 */
	private int switchInfo(int score) {
		return score >= 0 && score < 33.3 ? 0 : score >= 33.3 && score < 60 ? 1
				: score >= 60 && score < 70 ? 2 : score >= 70 && score < 75 ? 3
						: score >= 75 && score < 80 ? 4
								: score >= 80 && score < 85 ? 5
										: score >= 85 && score < 90 ? 6
												: score >= 90 && score <= 100 ? 7
														: 8;
	}

	/**
	 * Shared with the header; only the left button has an action.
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
