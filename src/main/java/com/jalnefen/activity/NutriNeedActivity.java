/*
 * Sets up the nutrient recommendation screen: it applies its layout, points the header's left
 * button at finish(), and gathers fourteen value TextViews and fourteen label TextViews into two
 * arrays, slot i taken from the ids ending in i. Pause and resume are forwarded to JStaAct, and a
 * low-memory callback requests a garbage collection.
 */
package com.jalnefen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnefen.R;
import com.lee.widget.MyTemplateHeader;

import net.melnovo.utils.JStaAct;

/**
 * 营养素推荐量页面
 */
public class NutriNeedActivity extends Activity {
	private String LOG = "NutriNeed_Task";
	private ImageButton backImageButton;
	private TextView titleTextView;
	private TextView bmiTextView;
	/**
	 * Both arrays hold slots 0–13; a slot stays null if its id is missing from the layout.
	 */
	private TextView[] recommTextView = new TextView[14];
	private TextView[] keyTextView = new TextView[14];
	private MyTemplateHeader myTemplateHeader;
	
	/**
	 * Same names, in the same order, as the first fourteen entries of MyNeeds.key, ending before
	 * 食盐.
	 */
	private String [] key =
		{"能量", "碳水化合物", "蛋白质", "脂肪",
		"谷薯类", "肉类", "水产类", "蔬菜类", "水果类",
		"蛋类", "大豆类", "坚果类", "奶类", "油脂类"
		};
	
	private String [] value = new String[14];
	private String [] unit = {"千卡", "克", "克", "克",
		"克", "克", "克", "克", "克",
		"克", "克", "克", "克", "克",
		"克"};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xnr_nutritional_requirement);
		// init must follow setContentView, because findViewById searches the content view set
		// there; before it, the header lookup returns null and setting its listener throws.
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Runs after the framework's own low-memory handling; System.gc only requests a
		// collection.
		System.gc();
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
	
	private void init(){
		// No title text is set here, unlike the other two screens.
		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
		
		// These lookups only fill the arrays; init writes no text into these views.
		recommTextView[0] = (TextView) findViewById(R.id.textViewValue0);
		recommTextView[1] = (TextView) findViewById(R.id.textViewValue1);
		recommTextView[2] = (TextView) findViewById(R.id.textViewValue2);
		recommTextView[3] = (TextView) findViewById(R.id.textViewValue3);
		recommTextView[4] = (TextView) findViewById(R.id.textViewValue4);
		recommTextView[5] = (TextView) findViewById(R.id.textViewValue5);
		recommTextView[6] = (TextView) findViewById(R.id.textViewValue6);
		recommTextView[7] = (TextView) findViewById(R.id.textViewValue7);
		recommTextView[8] = (TextView) findViewById(R.id.textViewValue8);
		recommTextView[9] = (TextView) findViewById(R.id.textViewValue9);
		recommTextView[10] = (TextView) findViewById(R.id.textViewValue10);
		recommTextView[11] = (TextView) findViewById(R.id.textViewValue11);
		recommTextView[12] = (TextView) findViewById(R.id.textViewValue12);
		recommTextView[13] = (TextView) findViewById(R.id.textViewValue13);
		keyTextView[0] = (TextView) findViewById(R.id.textViewKey0);
		keyTextView[1] = (TextView) findViewById(R.id.textViewKey1);
		keyTextView[2] = (TextView) findViewById(R.id.textViewKey2);
		keyTextView[3] = (TextView) findViewById(R.id.textViewKey3);
		keyTextView[4] = (TextView) findViewById(R.id.textViewKey4);
		keyTextView[5] = (TextView) findViewById(R.id.textViewKey5);
		keyTextView[6] = (TextView) findViewById(R.id.textViewKey6);
		keyTextView[7] = (TextView) findViewById(R.id.textViewKey7);
		keyTextView[8] = (TextView) findViewById(R.id.textViewKey8);
		keyTextView[9] = (TextView) findViewById(R.id.textViewKey9);
		keyTextView[10] = (TextView) findViewById(R.id.textViewKey10);
		keyTextView[11] = (TextView) findViewById(R.id.textViewKey11);
		keyTextView[12] = (TextView) findViewById(R.id.textViewKey12);
		keyTextView[13] = (TextView) findViewById(R.id.textViewKey13);
	}
	
	MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {
		@Override
		public void OnClickRightButton() {
		}
		
		@Override
		public void OnClickLeftButton() {
			// Only the left button acts, closing the screen; the right button is ignored.
			finish();
		}
	};
}
