/*
 * Shows the user's daily intake targets: a greeting from the nickname, a BMI line, and two lists
 * of rows inflated from one template, read from the user info and need maps that MyApplication
 * holds. onCreate sets the layout, then initWidgets fills it; any exception there stops setup at
 * that point and only shows a load-failed toast. The header's left button closes the screen, and
 * pause and resume are forwarded to JStaAct.
 */
package com.jalnefen.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.R;
import com.jalnefen.controller.AppMethod;
import com.lee.widget.MyTemplateHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.melnovo.utils.JStaAct;

public class MyNeeds extends Activity {

	private MyApplication app;
	
	private MyTemplateHeader myTemplateHeader;
	private LayoutInflater inflater;
	private TextView introTextView;
	private TextView bmiTextView;
	private LinearLayout rniLayout;
	private LinearLayout fmqLayout;
	
	private HashMap<String,String> userInfo;
	/**用户每日营养需求量，以key中的名称为键**/
	private HashMap<String, Integer> userNeed;
	/**
	 * Order matters: indexes 0–3 fill rniLayout and 4–14 fill fmqLayout, each name is also the
	 * lookup key into userNeed, and unit[j] gives the unit shown after value j.
	 */
	private String [] key =
		{"能量", "碳水化合物", "蛋白质", "脂肪",
		"谷薯类", "肉类", "水产类", "蔬菜类", "水果类",
		"蛋类", "大豆类", "坚果类", "奶类", "油脂类",
		"食盐"};
	
	private String [] value = new String[15];
	private String [] unit = {"千卡", "克", "克", "克",
		"克", "克", "克", "克", "克",
		"克", "克", "克", "克", "克",
		"克", "克"};
	private List<View> ivBg = new ArrayList<View>();
	
	private static final String GREETING = "亲爱的匿名用户：";
	private static final String WRITE_DETAILS = "请填写您的身高体重。";
	private static final String LOAD_FAILED = "页面加载失败，请返回！";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myneeds);
		System.gc();
		try{
			initWidgets();
		}catch(Exception e){
			e.printStackTrace();
			JToast.show(getApplicationContext(), LOAD_FAILED);
		}
	
	}

	private void initWidgets(){
		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setHeaderTitleText("我一天要吃多少？");
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
		
		app = (MyApplication)getApplication();
		userInfo = app.getUserInfo();
		String[] bmiArr = new String[2];
		introTextView = (TextView) findViewById(R.id.tv_login_state);
		if(userInfo.get("UserNickname")==null||userInfo.get("UserNickname").equals("")){
			introTextView.setText(GREETING);
		}
		else introTextView.setText("亲爱的" + userInfo.get("UserNickname")+ "：");
		
		bmiTextView = (TextView) findViewById(R.id.bmiTextView);
		// The checks run left to right, so UserAge is parsed only when UserEffect is present and
		// not one of the four listed values; a missing or non-numeric age then makes
		// Integer.valueOf throw, which onCreate catches.
		if(userInfo.get("UserEffect")==null ||  userInfo.get("UserEffect").equals("怀孕早期营养") ||
				userInfo.get("UserEffect").equals("怀孕中期营养") ||userInfo.get("UserEffect").equals("怀孕后期营养") ||
				userInfo.get("UserEffect").equals("哺乳期营养") || Integer.valueOf(userInfo.get("UserAge"))<18 ){
			bmiTextView.setVisibility(View.GONE);
		}
		// Missing height or weight only prompts for them; otherwise countBmi fills bmiArr, whose
		// slot 0 is shown as the index and slot 1 as the class it falls in. The text is set even
		// when the line was hidden above.
		if(userInfo.get("UserHeight")==null || userInfo.get("UserWeight")==null) bmiTextView.setText(WRITE_DETAILS);
		else{
			AppMethod.countBmi(bmiArr, Float.valueOf(userInfo.get("UserHeight")), Float.valueOf(userInfo.get("UserWeight")));
			bmiTextView.setText("您的BMI指数"+bmiArr[0]+"属于"+bmiArr[1]);
		}
		
		rniLayout = (LinearLayout) findViewById(R.id.rni_layout);
		fmqLayout = (LinearLayout) findViewById(R.id.fmq_layout);
		inflater = getLayoutInflater();
		
		userNeed = app.getUserNeed();
		// With a null need map both lists stay empty.
		if(userNeed!=null){
			int j;
			// The first four keys are always shown, with no zero check; a key absent from userNeed
			// makes toString throw here.
			for(j=0;j<4;j++){			
				View view = inflater.inflate(R.layout.template_myneeds_items, null);
				TextView title = (TextView) view.findViewById(R.id.textViewKey1);
				title.setText(key[j]);
				TextView ke = (TextView) view.findViewById(R.id.textViewValue1);
				ke.setText(userNeed.get(key[j]).toString()+" "+unit[j]);
				 // Odd key indexes get the tinted background, e.g. j=1 and j=3 in this loop.
				 if(j%2==1){
					 view.setBackgroundColor(Color.parseColor("#D6F4F1"));
						}
				rniLayout.addView(view);
			}
			for(j=4;j<15;j++){
				// Zero amounts are left out, but striping still follows j rather than the rows
				// shown, so if j=5 is skipped, rows j=4 and j=6 sit next to each other, both
				// untinted.
				if(userNeed.get(key[j])==0) continue;
				else{
					View view = inflater.inflate(R.layout.template_myneeds_items, null);
					TextView title = (TextView) view.findViewById(R.id.textViewKey1);
					title.setText(key[j]);
					TextView ke = (TextView) view.findViewById(R.id.textViewValue1);
					ke.setText(userNeed.get(key[j]).toString()+" "+unit[j]);
					 if(j%2==1){
						 view.setBackgroundColor(Color.parseColor("#D6F4F1"));
							}
					fmqLayout.addView(view);
				}
			}
		}
		
		
	}
	
	/**
	 * 标题栏响应
	 */
	MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {
		@Override
		public void OnClickRightButton() {
		}
		
		@Override
		public void OnClickLeftButton() {
			finish();
		}
	};
	 
	@Override
	protected void onPause() {
		super.onPause();
		// JStaAct is told after the framework's own pause handling; onResume mirrors this order.
		JStaAct.pause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JStaAct.resume(this);
	}
}
