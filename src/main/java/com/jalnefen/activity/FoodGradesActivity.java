/*
 * Shows the grading screen for the current menu, built from the nutrition state held by the
 * application object. `initWidgets` reads the total grade and the excess and lacking nutrient
 * strings from `app.getNs()`, and picks a verdict sentence through `switchInfo`. If the user
 * profile has an effect value, it also fills the recommended and not-recommended food lists from
 * `FoodsRecomAndNot`. Four buttons open further analysis screens, and the header buttons close the
 * screen or drop down the menu. `onPause` and `onResume` report to `JStaAct`.
 */
package com.jalnefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.R;
import com.jalnefen.controller.FoodsRecomAndNot;
import com.lee.widget.MenuPopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.melnovo.utils.JStaAct;

/**
 * 食物评级
 *
 */
public class FoodGradesActivity extends Activity {

	private TextView titleTextView;
	private TextView tv_title;
	private ImageButton backImageButton;
	private ImageButton ib_btn_left,ib_btn_right;
	private MenuPopupWindow menuPopupWindow;

	private TextView scoreTextView;// 综合分:
	private TextView scoreInfoTextView;// 综合说明：
	private TextView overFactorTextView;// 过量营养素有：
	private TextView lessFactorTextView;// 不足营养素有：
	private TextView sysRecommTextView;// 系统推荐您吃的食材有：
	private TextView notRecommTextView;// 系统不推荐您吃的食材有：

	private Button eatButton;//我想吃这些食材
	private Button suitButton;//分析该菜单适合哪些人
	private Button anaFactorButton;//分析该菜单的营养素
	private Button balanceButton;//分析并调整为平衡膳食

	/**
	 * Filled from the "UserEffectReal" entry of the application's user-info map, and food
	 * recommendations are only computed when it is non-null and non-empty.
	 */
	private String usEffic = null;// 从个人资料库里提取用户的功效信息及设定信息

	private String score = "";// 综合分
	/**
	 * Ordered from the worst verdict to the best, because `switchInfo` returns an index into this
	 * array, so its score bands and this order must stay in step.
	 */
	private static final String[] scoreInfo = { "抱歉，这份菜单不适合您！请重新选择食材，并修改食材分量。",
			"不好意思，这份菜单跟您的营养需求差异比较大！", "这份菜单还不是很符合您的营养需求。", "还差一步这份菜单就您符合的营养需求。",
			"这份菜单就差一丁点就符合您的营养需求，稍作调整食材和食材分量就贴合您的需求了。",
			"这份菜单挺符合您的营养需求，最好微调一下食材和食材分量吧！", "赞！这份菜单非常满足您的营养需求。能量和三大营养素，矿物质元素及维生素的量恰到好处！",
			"真的很棒！这菜单太符合您的营养需求了！强烈推荐给您！" };// 分数说明

	private List<View> ivBg = new ArrayList<View>();

	private static final String LOAD_FAILED = "页面加载失败，请返回！";

	private MyApplication app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foodgrades);

		app = (MyApplication) getApplication();
		
		// Any runtime exception thrown while looking up views or reading data is caught here, so
		// the activity stays open, keeps whatever was set before the failure and shows the
		// `LOAD_FAILED` toast.
		try {
			initWidgets();
		} catch (Exception e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), LOAD_FAILED);
		}
	}

	private void initWidgets() {

		menuPopupWindow = new MenuPopupWindow(this);
		ib_btn_left = (ImageButton) findViewById(R.id.template_ib_back);
		// The tags 0 and 1 set on the two header buttons are what `ibClickListener` switches on;
		// both buttons share that one listener.
		ib_btn_left.setTag(0);
		ib_btn_left.setOnClickListener(ibClickListener);

		ib_btn_right = (ImageButton) findViewById(R.id.template_ib_menu);
		ib_btn_right.setTag(1);
		ib_btn_right.setOnClickListener(ibClickListener);
		
		score = String.valueOf(app.getNs().get_total_grade());

		scoreTextView = (TextView) findViewById(R.id.xfg_scoretext);// 综合分
		scoreInfoTextView = (TextView) findViewById(R.id.xfg_scoreinfo);// 综合说明：
		overFactorTextView = (TextView) findViewById(R.id.xfg_overfactor);// 过量营养素有：
		lessFactorTextView = (TextView) findViewById(R.id.xfg_lessfactor);// 不足营养素有：
		sysRecommTextView = (TextView) findViewById(R.id.xfg_sysrecommend);// 系统推荐您吃的食材有：
		notRecommTextView = (TextView) findViewById(R.id.xfg_notrecommend);// 系统不推荐您吃的食材有：

		scoreTextView.setText(score);
		// For a grade of 72, `switchInfo` returns 3, so the fourth verdict sentence follows the
		// score in this text.
		scoreInfoTextView.setText("经过营养师的综合分析，这份菜单得分：" + score + "，"
				+ scoreInfo[switchInfo()]);
		overFactorTextView.setText("过量营养素有：" + app.getNs().getOverEle());
		lessFactorTextView.setText("不足营养素有：" + app.getNs().getStringLackEle());

		// 从个人资料库里提取用户的功效信息
		usEffic = app.getUserInfo().get("UserEffectReal");
		if (usEffic != null && !usEffic.equals("")) {
			FoodsRecomAndNot fran = new FoodsRecomAndNot(app, usEffic);
			// Results appear only when `FoodsRecomAndNot` reports completion, and each list is
			// made visible only if its string is non-empty; otherwise the view keeps the
			// visibility the layout gave it.
			if (fran.isComplete()) {
				if (!fran.getRecommFoods().equals("")) {
					sysRecommTextView.setText("推荐您食用的食材有："
							+ fran.getRecommFoods());
					sysRecommTextView.setVisibility(View.VISIBLE);
				}
				if (!fran.getNotSuggest().equals("")) {
					notRecommTextView.setText("不建议您食用的食材有："
							+ fran.getNotSuggest());
					notRecommTextView.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// 我想吃这些食材
		eatButton = (Button) findViewById(R.id.xfg_btn_eat);
		eatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(FoodGradesActivity.this, MyNeeds.class);
				 startActivity(intent);
			}
            });
		//分析该菜单适合哪些人
		suitButton = (Button) findViewById(R.id.xfg_btn_suit);
		suitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(FoodGradesActivity.this.getApplicationContext(), 
						 AnalystSuitableActivity.class);
				 startActivity(intent);
			}
           });

		//分析该菜单的营养素
		anaFactorButton = (Button) findViewById(R.id.xfg_btn_anafactor);
		anaFactorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(FoodGradesActivity.this.getApplicationContext(), 
						 NutriGradesActivity.class);
				 startActivity(intent);
			}
          });

		//分析并调整为平衡膳食
		balanceButton = (Button) findViewById(R.id.xfg_btn_balance);
		balanceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(FoodGradesActivity.this.getApplicationContext(), 
						 WeightGradesActivity.class);
				 startActivity(intent);
			}
          });
	}

	// 返回对应的得分说明语索引
	private int switchInfo() {
		// The grade is an int, so the 33.3 boundary acts like 34: a grade of 33 gives index 0 and
		// 34 gives 1. The other bands are half-open, for example 85 falls in 85 to 90 and gives 6,
		// and 100 is still inside the top band.
		int score = app.getNs().get_total_grade();
		if(score >= 0 && score < 33.3)
			return 0;
		else if(score >= 33.3 && score < 60)
			return 1;
		else if(score >= 60 && score < 70)
			return 2;
		else if(score >= 70 && score < 75){
			return 3;
		}
		else if(score >= 75 && score < 80){
			return 4;
		}
		else if(score >= 80 && score < 85){
			return 5;
		}
		else if(score >= 85 && score < 90){
			return 6;
		}
		else if(score >= 90 && score <= 100){
			return 7;
		}else
			return 8;
	}

	private View.OnClickListener ibClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any view attached to this listener must carry an Integer tag, otherwise the cast or
			// unboxing throws.
			int tag = ((Integer) v.getTag()).intValue();
			switch (tag) {
			case 0:
				finish();
				break;
			case 1:
				menuPopupWindow.showAsDropDown(ib_btn_right);
				break;
			}

		}
	};
	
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
}
