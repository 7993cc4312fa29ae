/*
 * Shows a search screen with a tag cloud of eight labels picked at random from the label table
 * rows whose Lab_Category is "1", plus a text box and button that open SearchResultActivity for a
 * typed keyword. onCreate fills labels before building views, because initView sets
 * KeywordsFlow.MAX from labels.size() and feeds that many names. A tap on a keyword in the cloud
 * reaches this activity's onClick, which matches the tapped text against labels and, for category
 * 0 entries, opens the result screen with that name under the "KeyWord" extra.
 */
package com.jalnefen.activity.search;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivo.framework.app.BaseActivity;
import com.obrivo.framework.app.Configure;
import com.obrivo.framework.app.DLog;
import com.jalnefen.R;
import com.jalnefen.activity.CSCDB;
import com.jalnefen.util.MyRandomIntArray;
import com.lee.widget.KeywordsFlow;
import com.lee.widget.MyTemplateHeader;

import java.util.ArrayList;
import java.util.List;

import net.melnovo.utils.JStaAct;

public class SearchMainActivity extends BaseActivity implements OnClickListener {
	private String TAG = "SearchMainAcitity_Task";

	private MyTemplateHeader myTemplateHeader;
	private KeywordsFlow keywordsFlow;

	private EditText ed_searchBox;
	private ImageButton ibtn_search;
	private Button btn1, btn2, btn3, btn4, btn5, btn6;

	/**
	 * Holds the entries shown in the cloud. changeKeyWord rebuilds it, and onClick looks tapped
	 * text up in it.
	 */
	private List<MyData> labels = new ArrayList<MyData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 必加，需要加在要统计页面的每个Activity中。必须调用此方法。
		JStaAct.pause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 必加，需要加在要统计页面的每个Activity中。必须调用此方法。
		JStaAct.resume(this);
	}

	private void initData() {
		changeKeyWord();
	}

	private void initView() {
		// 标题栏
		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setHeaderTitleText("选菜");

		// 标签流
		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsFlow);
		keywordsFlow.setDuration(801L);// 801ms
		keywordsFlow.setOnItemClickListener(this);
		// MAX is static, so it is shared by every KeywordsFlow. It must be set before
		// feedKeywordsFlow, which loops up to MAX.
		KeywordsFlow.MAX = labels.size();
		feedKeywordsFlow(keywordsFlow, labels);
		keywordsFlow.go2Show(1);

		// 搜索
		ed_searchBox = (EditText) findViewById(R.id.xs_ed_editsearch);
		ibtn_search = (ImageButton) findViewById(R.id.xs_ib_search);
		// The search button has its own listener, while the activity itself handles cloud clicks
		// through setOnItemClickListener(this).
		ibtn_search.setOnClickListener(btnClickListener);

		// 推荐
		btn1 = (Button) findViewById(R.id.xs_btn_btn1);
		// Tags 0 to 5 tell CategoryBtnClickListener which recommendation button was pressed.
		btn1.setTag(0);
		btn1.setOnClickListener(CategoryBtnClickListener);
		btn2 = (Button) findViewById(R.id.xs_btn_btn2);
		btn2.setTag(1);
		btn2.setOnClickListener(CategoryBtnClickListener);
		btn3 = (Button) findViewById(R.id.xs_btn_btn3);
		btn3.setTag(2);
		btn3.setOnClickListener(CategoryBtnClickListener);
		btn4 = (Button) findViewById(R.id.xs_btn_btn4);
		btn4.setTag(3);
		btn4.setOnClickListener(CategoryBtnClickListener);
		btn5 = (Button) findViewById(R.id.xs_btn_btn5);
		btn5.setTag(4);
		btn5.setOnClickListener(CategoryBtnClickListener);
		btn6 = (Button) findViewById(R.id.xs_btn_btn6);
		btn6.setTag(5);
		btn6.setOnClickListener(CategoryBtnClickListener);
	}

	/**
	 * Reads arr entries 0 to MAX-1 by index, so arr must hold at least MAX entries.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, List<MyData> arr) {
		for (int i = 0; i < KeywordsFlow.MAX; i++) {
			keywordsFlow.feedKeyword(arr.get(i).Name);
		}
	}

	private void changeKeyWord() {
		// Clearing first makes a repeated call replace the labels rather than append to them.
		labels.clear();

		String[] labels_temp = getRandom();
		for (int i = 0; i < labels_temp.length; i++) {
			MyData md = new MyData();
			// Every label gets Category 0, which is the case onClick turns into a keyword search.
			md.ID = "0";
			md.Name = labels_temp[i];
			md.Category = 0;
			labels.add(md);
		}

		DLog.d(TAG, "labels size:" + labels.size());
	}

	/**
	 * Collects the text of label rows whose category column is "1", asks
	 * MyRandomIntArray(list.size(), count) for indexes into that list, and copies the chosen
	 * labels into an array whose length is fixed at count (8).
	 */
	private String[] getRandom() {
		int count = 8;
		List<String> list = new ArrayList<String>();
		Cursor cur = CSCDB.getInstance().rawQuery("select Lab_Label,Lab_Category from label");
		while (cur.moveToNext()) {
			// The category is compared as text, so only the exact string "1" selects a row.
			if (cur.getString(1).equals("1")) {
				list.add(cur.getString(0));
			}
		}
		cur.close();
		
		MyRandomIntArray myrandomintarray = new MyRandomIntArray(list.size(), count);// getRandomIntArray生成随机数
		int[] index = myrandomintarray.getRandomIntArray(); 
		String[] labels = new String[count]; 
		  
		DLog.v(TAG, "index:" + index.length);
		DLog.v(TAG, "list:" + list.size());
		
		for (int i = 0; i < index.length; i++) {

			labels[i] = list.get(index[i]);
			
			DLog.v(TAG, "label:" + list.get(index[i]));
		}

		list.clear();

		return labels;
	}

	private class MyData {
		String ID, Name;
		int Category;
	}

	OnClickListener btnClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Every space is removed, so "green bean" becomes "greenbean" and input of only spaces
			// counts as empty.
			String KeyWord = ed_searchBox.getText().toString().replace(" ", "");
			if (!KeyWord.equals("")) {
				// If Configure.isNetwork is false, only a toast is shown and no screen is started.
				if (Configure.isNetwork) {
					Intent intent = new Intent(SearchMainActivity.this,
							SearchResultActivity.class);
					Bundle bundle = new Bundle();
					// SearchResultActivity reads this "KeyWord" key with getStringExtra.
					bundle.putString("KeyWord", KeyWord);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "网络无连接",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入搜索关键字",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private OnClickListener CategoryBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unboxes the Integer tag set in initView.
			final int tag = (Integer)v.getTag();
			switch (tag) {
			case 0:
					
				break;
			case 1:

				break;
			case 2:

				break;
			case 3:

				break;
			case 4:

				break;
			case 5:
				Toast.makeText(SearchMainActivity.this, "未策划", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
			return;
		}
	};

	@Override
	public void onClick(View v) {
		// Only TextView clicks carry keyword text. Clicks on any other view are ignored.
		if (v instanceof TextView) {
			final String keyword = ((TextView) v).getText().toString();
			// The loop does not stop at the first match, so duplicate names would start the result
			// screen once per match.
			for (int i = 0; i < labels.size(); i++) {
				if (keyword.equals(labels.get(i).Name)) {
					Intent intent;
					Bundle bundle;

					switch (labels.get(i).Category) {
					case 0:
						intent = new Intent(SearchMainActivity.this,
								SearchResultActivity.class);

						final String KeyWord = labels.get(i).Name;
						bundle = new Bundle();
						bundle.putString("KeyWord", KeyWord);
						intent.putExtras(bundle);
						startActivity(intent);

						break;
					default:
						break;
					}
				}
			}
		}
	}
}
