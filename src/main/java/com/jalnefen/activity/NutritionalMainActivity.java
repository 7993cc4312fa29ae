/*
 * Shows a score for a menu, a verdict sentence chosen by that score, and the nutrients it has too
 * much or too little of, and opens one of four other screens from its buttons. onCreate inflates
 * the layout and binds every view and listener once. onResume then refills the texts each time the
 * screen comes to the foreground, so binding must come before the first resume. switchInfo turns
 * the score into a grade from 0 to 7, and that grade indexes scoreInfo.
 */
package com.jalnefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnefen.R;
import com.lee.widget.MyTemplateHeader;

import net.melnovo.utils.JStaAct;

/*
 * 营养评估界面
 */
public class NutritionalMainActivity extends Activity {

	// 界面控件
	private TextView scoreTextView, scoreInfoTextView, overFactorTextView,
			lessFactorTextView, sysRecommTextView, notRecommTextView;
	private Button eatButton, suitButton, anaFactorButton, balanceButton;
	private MyTemplateHeader myTemplateHeader;

	// 根据菜单评分给出的提示信息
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

		initWidgets();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the resume call in onResume, so JStaAct is told of every move into and out
		// of the foreground.
		JStaAct.pause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume rather than only in onCreate, so the score texts are rebuilt each
		// time the user returns from one of the linked screens.
		initData();
		JStaAct.resume(this);
	}

	private void initWidgets() {

		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		// The header's left button closes this screen through clickHeaderListener. That field is
		// set when the instance is constructed, so it already exists here.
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
				// 跳转到营养需求界面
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

		int score = 99;
		String OverEle = "test";
		String LackEle = "test";

		// With score 99 the field shows "99". switchInfo(99) returns 7, the last and most positive
		// sentence.
		scoreTextView.setText(String.valueOf(score));
		// scoreInfo runs from worst to best, and index k is the sentence for grade k. The array
		// order must therefore match the score bands in switchInfo.
		scoreInfoTextView.setText("经过营养师的综合分析，这份菜单得分" + score + "，"
				+ scoreInfo[switchInfo(score)]);
		overFactorTextView.setText("过量营养素有：" + OverEle);
		lessFactorTextView.setText("不足营养素有：" + LackEle);
	}

	/**
	 * 清单后退事件监听器
	 */
	MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {

		@Override
		public void OnClickLeftButton() {
			finish();
		}

		@Override
		public void OnClickRightButton() {

		}
	};

	/**
	 * 由分数获取评分等级
	 * 
	 * @param score
	 *            分数
	 * @return 评分等级
	 */
	private int switchInfo(int score) {

		// Each band includes its lower bound and excludes its upper one, except the top band,
		// which includes 100. The int is widened to double for the 33.3 tests. For example, 33 is
		// below 33.3 and gives 0, 34 gives 1, 72 gives 3 and 85 gives 6.
		return score >= 0 && score < 33.3 ? 0
				: score >= 33.3 && score < 60 ? 1 : score >= 60 && score < 70 ? 2
						: score >= 70 && score < 75 ? 3 : score >= 75
								&& score < 80 ? 4 : score >= 80 && score < 85 ? 5
								: score >= 85 && score < 90 ? 6 : score >= 90
										&& score <= 100 ? 7 : 8;
	}

}
