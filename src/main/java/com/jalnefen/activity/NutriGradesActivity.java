/*
 * Builds the nutrient analysis screen: eighteen rows, each comparing an actual intake from
 * getCurX0 with a recommended amount from getCurStdX on the application's getNs() object, both at
 * the same index. onCreate runs initData, which fills the data list, then initView, which finds
 * the row container and header, then addViewToLayout, which inflates one row per MyData, colours
 * the recommended bar from getItemGrades and sizes it against the fixed-width actual bar. MyData
 * items keep references to their row views, which onDestroy clears before requesting garbage
 * collection. Any exception during setup stops it at that point and shows a load-failed toast.
 */
package com.jalnefen.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.R;
import com.lee.widget.MyTemplateHeader;

import java.util.ArrayList;
import java.util.List;

import net.melnovo.utils.JStaAct;

public class NutriGradesActivity extends Activity{

	private String TAG = "NutriGrades_Task";
	private MyTemplateHeader myTemplateHeader;
	private MyApplication app;
	private Display display;
	private Bitmap bitmapSuit,bitmapOut,bitmapSimple;
	private LinearLayout ll_layout;
	private static final String LOAD_FAILED = "页面加载失败，请返回！";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xng_nurtigrades);
		try{
			// display must be set before addViewToLayout, which reads the screen width for every
			// bar.
			display = getWindowManager().getDefaultDisplay();
			initData();
			initView();
			addViewToLayout();
		}
		catch (Exception e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), LOAD_FAILED);
		}	
	}

	private void initView() {
		
		ll_layout = (LinearLayout)findViewById(R.id.xng_ll_nutriItemLayout);
		
		myTemplateHeader = (MyTemplateHeader)findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setHeaderTitleText("营养素分析");
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
	}
	
	MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {
		@Override
		public void OnClickRightButton() {
		}
		
		@Override
		public void OnClickLeftButton() {
			finish();
		}
	};
	
	private void initData(){
		
		app = (MyApplication)getApplication();
		// The three bar bitmaps are decoded once here and shared by every row; addViewToLayout
		// picks one per row.
		bitmapOut = BitmapFactory.decodeResource(getResources(), R.drawable.xng_red_rectangle);
		bitmapSimple = BitmapFactory.decodeResource(getResources(), R.drawable.xng_yellow_rectangle);
		bitmapSuit = BitmapFactory.decodeResource(getResources(), R.drawable.xng_green_rectangle2);
		
		// Both arrays are read at indexes 0–17 below, so each needs at least 18 entries; X1 goes
		// in as the recommended value and X0 as the actual one.
		float[] userX0 = app.getNs().getCurX0();
		float[] userX1 = app.getNs().getCurStdX();
		
		///////能量
		MyData md = new MyData("能量", "千卡", userX1[0], userX0[0]);
		data.add(md);
		///////碳水化合物(g)
		MyData md1 = new MyData("碳水化合物", "克", userX1[1], userX0[1]);
		data.add(md1);
		///////蛋白质(g)
		MyData md2 = new MyData("蛋白质", "克", userX1[2], userX0[2]);
		data.add(md2);
		///////脂肪(g)
		MyData md3 = new MyData("脂肪", "克", userX1[3], userX0[3]);
		data.add(md3);
		///////维生素A
		MyData md4 = new MyData("维生素A", "微克", userX1[4], userX0[4]);
		data.add(md4);
		///////维生素B1
		MyData md5 = new MyData("维生素B1", "毫克", userX1[5], userX0[5]);
		data.add(md5);
		///////维生素B2
		MyData md6 = new MyData("维生素B2", "毫克", userX1[6], userX0[6]);
		data.add(md6);
		///////尼克酸VPP
		MyData md7 = new MyData("尼克酸VPP", "毫克", userX1[7], userX0[7]);
		data.add(md7);
		///////维生素C
		MyData md8 = new MyData("维生素C", "毫克", userX1[8], userX0[8]);
		data.add(md8);
		///////维生素E
		MyData md9 = new MyData("维生素E", "毫克", userX1[9], userX0[9]);
		data.add(md9);
		///////钙
		MyData md10 = new MyData("钙", "毫克", userX1[10], userX0[10]);
		data.add(md10);
		///////磷
		MyData md11 = new MyData("磷", "毫克", userX1[11], userX0[11]);
		data.add(md11);
		///////钾
		MyData md12 = new MyData("钾", "毫克", userX1[12], userX0[12]);
		data.add(md12);
		///////钠
		MyData md13 = new MyData("钠", "毫克", userX1[13], userX0[13]);
		data.add(md13);
		///////镁
		MyData md14 = new MyData("镁", "毫克", userX1[14], userX0[14]);
		data.add(md14);
		///////铁
		MyData md15 = new MyData("铁", "毫克", userX1[15], userX0[15]);
		data.add(md15);
		///////锌
		MyData md16 = new MyData("锌", "毫克", userX1[16], userX0[16]);
		data.add(md16);
		///////硒
		MyData md17 = new MyData("硒", "微克", userX1[17], userX0[17]);
		data.add(md17);
	}
	
	            /**英文属性意义如下：
	             * mHeadLl:条目左侧的LinearLayout（可设置其背景图片）
	             * mActualIv:条目右侧代表实际营养摄入量的ImageView（设定其layoutParams.width为1/2.5的屏幕宽度）
	             * mRecommIv:条目右侧代表推荐摄入量的ImageView（设定其layoutParams.width为mActualIv宽度乘以lengthPercentage，并限制在40到屏幕宽度的1/1.5之间）
	             * */
	private class MyData
	{
		/**营养素名称,营养素摄入量的单位,营养素推荐量,营养素实际摄入量*/
		public LinearLayout mHeadLl;
		public ImageView mActualIv;
		public ImageView mRecommIv;
		public String nutriName;
		public String nutriUnit;
		private double nutriRecomValue;
		private double nutriActualValue;
		public double lengthPercentage;
		
		/**
		 * lengthPercentage is fixed at construction, so changing either value afterwards does not
		 * resize the bar.
		 */
		public MyData(String _nutriName, String _nutriUnit, double _nutriRecomValue, double _nutriActualValue){
			this.nutriName = _nutriName;
			this.nutriUnit = _nutriUnit;
			this.nutriRecomValue = _nutriRecomValue;
			this.nutriActualValue = _nutriActualValue;
			this.lengthPercentage = getLengthPercentage();
		}
		
		public String getNutriActualValue(){
			
			// Two decimals, e.g. 1234.5 becomes "1234.50"; String.format uses the default locale,
			// so the decimal mark follows the device setting.
			return String.format("%.2f", nutriActualValue);
		}

		public String getNutriRecomValue() {
			
			return String.format("%.2f", nutriRecomValue);
		}
		
		/**
		 * 求得像素比例
		 * */
		private double getLengthPercentage(){
			// Recommended over actual, e.g. 2000/1600 = 1.25. An actual value of 0 gives Infinity,
			// and 0/0 gives NaN.
			return nutriRecomValue/nutriActualValue;
		}
		
		/**
		 * 营养值不高于推荐值时返回true
		 * */
		private boolean getIsGreaterThan(){
			return !(nutriActualValue>nutriRecomValue);
		}
	}
	/**
	 * Filled by initData before addViewToLayout iterates it; list order is row order and also the
	 * index into getItemGrades.
	 */
	private List<MyData> data=new ArrayList<MyData>();

	/**
	 * 在页面生命周期中添加一系列的视图并且设置好相关属性
	 * */
	private void addViewToLayout()
	{
		// itemGrades[i] grades data.get(i), so it needs at least as many entries as data.
		float []itemGrades = app.getNs().getItemGrades();
		for(int i=0;i<data.size();i++)
		{
			// Inflating with a null parent drops the template root's own layout attributes, and
			// addView later gives the row the container's defaults; the child ImageViews keep the
			// params from the template, which the width code below edits.
			View view=this.getLayoutInflater().inflate(R.layout.xng_nutrigrades_tem, null); //营养素分析栏目布局模板
			
			///////**左侧背景*/
			data.get(i).mHeadLl = (LinearLayout)view.findViewById(R.id.linearLayout3);
			data.get(i).mHeadLl.setBackgroundDrawable(getResources().getDrawable(R.drawable.xng_item_left));	//动态加载背景

			///////**中间Imagview层*/
			data.get(i).mRecommIv = (ImageView)view.findViewById(R.id.xng_iv_nutriRecomValue);
			
			///////**右侧Imageview层*/
			data.get(i).mActualIv = (ImageView)view.findViewById(R.id.xng_iv_nutriActualValue);
			// The actual bar always uses the same green drawable; only the recommended bar changes
			// colour.
			data.get(i).mActualIv.setImageDrawable(getResources().getDrawable(R.drawable.xng_green_rectangle));
			
			///////**左侧TextView层*/
			TextView tv_nutriName = (TextView)view.findViewById(R.id.xng_tv_nutriName);
			TextView tv_nutriUnit = (TextView)view.findViewById(R.id.xng_tv_nutriUnit);
			tv_nutriName.setText(data.get(i).nutriName);
			tv_nutriUnit.setText("("+data.get(i).nutriUnit+")");
			
			///////**右侧TextView层*/
			TextView tv_nutriActualValue = (TextView)view.findViewById(R.id.xng_tv_nutriActualValue);
			TextView tv_nutriRecomValue = (TextView)view.findViewById(R.id.xng_tv_nutriRecomValue);
			tv_nutriActualValue.setText(data.get(i).getNutriActualValue());
			tv_nutriRecomValue.setText(data.get(i).getNutriRecomValue());
			
			Log.d(TAG, "第"+i+"项:"+itemGrades[i]);
			/**====对第一个ImagView要有切换选项====*/
			if(i<4){
				if(itemGrades[i] >= 90){
					data.get(i).mRecommIv.setImageBitmap(bitmapSuit);
				}
				else if(itemGrades[i] >= 60 && itemGrades[i] < 90){
					data.get(i).mRecommIv.setImageBitmap(bitmapSimple);
				}
				else{
					data.get(i).mRecommIv.setImageBitmap(bitmapOut);
				}
			}
			else{
				// The other items count as green only at exactly 100 and red only at exactly 0;
				// any other grade, such as 99.5, is yellow.
				if(itemGrades[i] == 100){
					data.get(i).mRecommIv.setImageBitmap(bitmapSuit);
				}
				else if(itemGrades[i] == 0){
					data.get(i).mRecommIv.setImageBitmap(bitmapOut);
				}
				else{
					data.get(i).mRecommIv.setImageBitmap(bitmapSimple);
				}
			}
			/**====对ImagView进行设置长度====*/
			ViewGroup.LayoutParams iv1_params = data.get(i).mRecommIv.getLayoutParams();
			ViewGroup.LayoutParams iv2_params = data.get(i).mActualIv.getLayoutParams();
			//////////第二个长条宽度设为屏幕宽度的1/2.5
			iv2_params.width =(int)(display.getWidth()/2.5) ;
			data.get(i).mActualIv.setLayoutParams(iv2_params);
			
			float width = iv2_params.width;
			//长度乘以比例
			float nWidth=(float)(width*(data.get(i).lengthPercentage));
			
			// Infinity exceeds the upper limit and is capped at it; NaN fails both comparisons,
			// stays NaN and casts to a width of 0.
			if(nWidth<40)
				nWidth = 40;
			else if(nWidth>display.getWidth()/1.5)
				nWidth = (float)(display.getWidth()/1.5);
			iv1_params.width = (int)nWidth;
			data.get(i).mRecommIv.setLayoutParams(iv1_params);
			
			ll_layout.addView(view);
		}
	}
	
	@Override
	protected void onDestroy() {
		// If addViewToLayout stopped early, the later items hold no views; the loop ends at the first
		// of them (mActualIv is the last view an item gets).
		for(int i = 0;i<data.size() && data.get(i).mActualIv != null;i++){
			// Removes the row views' references to their drawables and the shared bitmaps before
			// the collection is requested.
			data.get(i).mHeadLl.setBackgroundDrawable(null);
			data.get(i).mRecommIv.setImageDrawable(null);
			data.get(i).mActualIv.setImageBitmap(null);
		}
		System.gc();
		Log.d("System.gc()", "ok!");
		super.onDestroy();
	}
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
