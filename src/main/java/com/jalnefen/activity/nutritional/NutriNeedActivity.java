/*
 * Shows the daily nutrient requirement screen. init binds the header listener, a BMI text view and
 * fourteen key/value text-view pairs into arrays, where index i lines up with key[i], value[i] and
 * unit[i]. key lists energy, three macronutrients and ten food groups; unit gives kilocalories for
 * energy at index 0 and grams after it. onLowMemory requests a garbage collection, and the other
 * lifecycle overrides only call super.
 */
package com.jalnefen.activity.nutritional;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrivo.framework.app.BaseActivity;
import com.jalnefen.R;
import com.lee.widget.MyTemplateHeader;

/**
 * 
 * 类描述：营养需求
 * 
 */
public class NutriNeedActivity extends BaseActivity {
	private String TAG = "NutriNeedActivity_Task";
	private MyTemplateHeader myTemplateHeader;
	private TextView titleTextView;
	private ImageButton backImageButton;
	private TextView bmiTextView;
	/**
	 * Both arrays are sized 14 to match key, and init fills them from view ids numbered 0 to 13 in
	 * the same order.
	 */
	private TextView[] recommTextView = new TextView[14];
	private TextView[] keyTextView = new TextView[14];

	// 参考值
	private String[] key = { "能量", "碳水化合物", "蛋白质", "脂肪", "谷薯类", "肉类", "水产类",
			"蔬菜类", "水果类", "蛋类", "大豆类", "坚果类", "奶类", "油脂类" };
	/**
	 * Has one slot per key, and every slot starts out null.
	 */
	private String[] value = new String[14];
	private String[] unit = { "千卡", "克", "克", "克", "克", "克", "克", "克", "克", "克",
			"克", "克", "克", "克", "克" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xnr_nutritional_requirement);
		// Must follow setContentView, because init looks up views in the inflated layout.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The collection is requested after the framework has handled the low-memory callback.
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void init() {

		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		// Makes the header's left button close this screen.
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
		bmiTextView = (TextView) findViewById(R.id.bmiTextView);
		// recommTextView[i] binds to textViewValue i, the value column beside the key label that
		// keyTextView[i] binds further down.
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
		// keyTextView[i] binds to textViewKey i, the label for the same row as recommTextView[i].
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
