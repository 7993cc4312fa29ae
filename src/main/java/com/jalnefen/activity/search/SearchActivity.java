/*
 * Shows eight randomly chosen labels from the local label table as a floating keyword cloud, and
 * opens SearchResultActivity with a keyword. The keyword comes either from a tapped label or from
 * the search box. changeKeyWord fills labels before initWidget, because initWidget sizes
 * KeywordsFlow.MAX from that list. Button clicks and keyword taps both start the result screen
 * with a "KeyWord" extra.
 */
package com.jalnefen.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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

public class SearchActivity extends Activity implements View.OnClickListener {
	private String TAG = "SearchActivity_Task";
	/**
	 * Holds the most recently created instance; onCreate assigns it.
	 */
	public static SearchActivity instance = null;

	/**
	 * 控件
	 */
	private EditText ed_searchBox;
	private ImageButton ibtn_search;
	private KeywordsFlow keywordsFlow;
	private MyTemplateHeader myTemplateHeader;
	private Button btn_back_list;

	private List<MyData> labels = new ArrayList<MyData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search2);
		instance = this;
		// initData must run first, because initWidget feeds the cloud from labels.
		initData();
		initWidget();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

	private void initData() {
		changeKeyWord();
	}

	private void initWidget() {
		myTemplateHeader = (MyTemplateHeader) this.findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setHeaderTitleText("搜索食材");
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);

		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsFlow);
		keywordsFlow.setDuration(801);
		keywordsFlow.setOnItemClickListener(this);
		// labels always holds count (8) entries from getRandom, so eight keywords are fed.
		KeywordsFlow.MAX = labels.size();
		feedKeywordsFlow(keywordsFlow, labels);
		keywordsFlow.go2Show(1);

		ed_searchBox = (EditText) this.findViewById(R.id.xs_ed_editsearch);
		ibtn_search = (ImageButton) this.findViewById(R.id.xs_ib_search);
		ibtn_search.setTag(0);
		ibtn_search.setOnClickListener(btnClickListener);

		btn_back_list = (Button) this.findViewById(R.id.btn_back_list);
		btn_back_list.setTag(1);
		btn_back_list.setOnClickListener(btnClickListener);
	}

	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, List<MyData> arr) {
		// Reads the first MAX entries, so arr must hold at least MAX items.
		for (int i = 0; i < KeywordsFlow.MAX; i++) {
			keywordsFlow.feedKeyword(arr.get(i).Name);
		}
	}

	private void changeKeyWord() {
		labels.clear();
		String[] labels_temp = getRandom();
		for (int i = 0; i < labels_temp.length; i++) {
			MyData md = new MyData();
			// Every label gets Category 0, which onClick maps to a keyword search.
			md.ID = "0";
			md.Name = labels_temp[i];
			md.Category = 0;
			labels.add(md);
		}
		DLog.d(TAG, "labels size:" + labels.size());
	}

	private String[] getRandom() {
		int count = 8;
		List<String> list = new ArrayList<String>();
		String sql = "select Lab_Label,Lab_Category from label";

		CSCDB cscdb = CSCDB.getInstance();
		Cursor cur = cscdb.rawQuery(sql);
		while (cur.moveToNext()) {
			// Only rows whose second column is "1" become candidates.
			if (cur.getString(1).equals("1")) {
				list.add(cur.getString(0));
			}
		}
		cur.close();

		// Picks random positions in the candidate list. Each index must lie within list.size().
		MyRandomIntArray myrandomintarray = new MyRandomIntArray(list.size(), count);
		int[] index = myrandomintarray.getRandomIntArray();
		// The array always has count slots. If index is shorter than count, the remaining slots
		// stay null.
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

	View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = (Integer) v.getTag();
			switch (id) {
			case 0:
				// All spaces are removed, so " red bean " searches for "redbean". A box of only
				// spaces counts as empty.
				String KeyWord = ed_searchBox.getText().toString().replace(" ", "");
				if (!KeyWord.equals("")) {
					// The search starts only when Configure.isNetwork is true; otherwise a toast
					// is shown.
					if (Configure.isNetwork) {
						Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
						intent.putExtra("KeyWord", KeyWord);
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), "网络无连接", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				finish();
				break;
			}
		}
	};

	MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {

		@Override
		public void OnClickRightButton() {
			finish();
		}

		@Override
		public void OnClickLeftButton() {
			finish();
		}
	};

	private class MyData {
		String ID;
		String Name;
		int Category;
	}

	@Override
	public void onClick(View v) {
		// Taps in the keyword cloud arrive here. The tapped text is matched against labels by
		// name, and every entry with that name starts a search.
		if (v instanceof TextView) {
			String keyword = ((TextView) v).getText().toString();

			for (int i = 0; i < labels.size(); i++) {
				if (keyword.equals(labels.get(i).Name)) {
					switch (labels.get(i).Category) {
					case 0:
						Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
						String KeyWord = labels.get(i).Name;
						intent.putExtra("KeyWord", KeyWord);
						startActivity(intent);
						break;
					}
				}
			}
		}
	}
}
