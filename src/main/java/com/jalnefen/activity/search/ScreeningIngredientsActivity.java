/*
 * Screen for choosing filter criteria. At creation it reads option lists from the XML asset
 * Data/option.xml, and five clickable rows each open a picker dialog that writes its choice into
 * that row's TextView as comma-separated text. Rows 0 and 3 use single-choice dialogs. Rows 1, 2
 * and 4 use a custom checkbox list capped at three checked items, through the shared ListData, the
 * MultiCheckedCountEquals3 flag and MyBaseAdapter. Each row's clear button is visible only while
 * its text is non-empty, the OK button is enabled only while some row has text, and OK sends the
 * five texts as extras to ScreeningResultActivity.
 */
package com.jalnefen.activity.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivo.framework.app.BaseActivity;
import com.obrivo.framework.app.DLog;
import com.jalnefen.R;
import com.lee.widget.MyTemplateHeader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.melnovo.utils.JStaAct;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ScreeningIngredientsActivity extends BaseActivity {
	private String TAG = "ScreeningIngredients_Task";
	
	/**
	 * Set to the newest instance in onCreate.
	 */
	public static ScreeningIngredientsActivity instance = null;
	
	/**
	 * Option arrays filled by getXmlData from sections C, F, D, E and B respectively; each stays
	 * null if initData catches a parse failure.
	 */
	private String[] Disease;//期望功效
	private String[] HealthGoals;//健康目标
	private String[] constitution;//中医体质
	private String[] NutritionalProperties;//营养属性
	private String[] TCM;//中医属性
	
	/**
	 * btn1..btn5 clear rows 0..4 and carry tags 0–4; btn_ok has tag 5 and btn_back_list tag 6, and
	 * btnClickListener dispatches on the tag.
	 */
	private Button btn1,btn2,btn3,btn4,btn5,btn_ok,btn_back_list;
	/**
	 * Clickable rows tagged 0–4 and dispatched by layoutClickListener; tv1..tv5 hold each row's
	 * current selection as comma-separated text.
	 */
	private LinearLayout layout1,layout2,layout3,layout4,layout5;
	private TextView tv1,tv2,tv3,tv4,tv5;
	
	private MyTemplateHeader myTemplateHeader;
	/**
	 * Replaced on every createMultiAlert2 call; CheckBoxClickListener refreshes whichever adapter
	 * is current.
	 */
	private MyBaseAdapter myBaseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screening_ingredients);
		instance = this;
		// initData must run first so the option arrays exist before any row can open a picker.
		initData();
		initWidget();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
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
	private void initData(){
		try {
			// A parse or I/O failure is only printed, so the screen still opens with the option
			// arrays left null.
			getXmlData();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void initWidget() {

		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setHeaderTitleText("功效");
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
		
		btn1 = (Button) findViewById(R.id.xfd_btn_btn1);
		// Clear buttons start hidden because every row starts with empty text; they appear once a
		// picker writes a value.
		btn1.setTag(0);
		btn1.setOnClickListener(btnClickListener);
		btn1.setVisibility(View.INVISIBLE);
		btn2 = (Button) findViewById(R.id.xsi_btn_btn2);
		btn2.setTag(1);
		btn2.setOnClickListener(btnClickListener);
		btn2.setVisibility(View.INVISIBLE);
		btn3 = (Button) findViewById(R.id.xsi_btn_btn3);
		btn3.setTag(2);
		btn3.setOnClickListener(btnClickListener);
		btn3.setVisibility(View.INVISIBLE);
		btn4 = (Button) findViewById(R.id.xsi_btn_btn4);
		btn4.setTag(3);
		btn4.setOnClickListener(btnClickListener);
		btn4.setVisibility(View.INVISIBLE);
		btn5 = (Button) findViewById(R.id.xsi_btn_btn5);
		btn5.setTag(4);
		btn5.setOnClickListener(btnClickListener);
		btn5.setVisibility(View.INVISIBLE);
		
		btn_ok = (Button) findViewById(R.id.xfd_btn_btn2);
		btn_ok.setTag(5);
		btn_ok.setOnClickListener(btnClickListener);
		// Disabled until at least one row has text; every confirm and clear path re-evaluates this
		// across all five rows.
		btn_ok.setEnabled(false);
		
		btn_back_list = (Button) findViewById(R.id.btn_back_list);
		btn_back_list.setTag(6);
		btn_back_list.setOnClickListener(btnClickListener);

		layout1 = (LinearLayout) findViewById(R.id.xsi_ll_layout1);
		layout1.setTag(0);
		layout1.setOnClickListener(layoutClickListener);
		layout2 = (LinearLayout) findViewById(R.id.xsi_ll_layout2);
		layout2.setTag(1);
		layout2.setOnClickListener(layoutClickListener);
		layout3 = (LinearLayout) findViewById(R.id.xsi_ll_layout3);
		layout3.setTag(2);
		layout3.setOnClickListener(layoutClickListener);
		// Row 2 is hidden, so its picker can't be opened from this layout and tv3, sent as Key1,
		// stays empty.
		layout3.setVisibility(View.GONE);//隐藏
		layout4 = (LinearLayout) findViewById(R.id.xsi_ll_layout4);
		layout4.setTag(3);
		layout4.setOnClickListener(layoutClickListener);
		layout5 = (LinearLayout) findViewById(R.id.xsi_ll_layout5);
		layout5.setTag(4);
		layout5.setOnClickListener(layoutClickListener);

		tv1 = (TextView) findViewById(R.id.xsi_tv_tv1);
		tv2 = (TextView) findViewById(R.id.xsi_tv_tv2);
		tv3 = (TextView) findViewById(R.id.xsi_tv_tv3);
		tv4 = (TextView) findViewById(R.id.xsi_tv_tv4);
		tv5 = (TextView) findViewById(R.id.xsi_tv_tv5);
	}
	/**
	 * Both header buttons simply close the screen.
	 */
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
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Tags were set as boxed ints in initWidget, so the cast recovers the button's index.
			int Index = (Integer) v.getTag();
			switch (Index) {
			// Cases 0–4 clear the matching row: a single value is removed at once, while several
			// values open a dialog to pick which ones to remove.
			case 0:
				createDeleteMultiAlert("请选择要清除的项目", tv1.getText().toString(), tv1, btn1);
				break;
			case 1:
				createDeleteMultiAlert("请选择要清除的项目", tv2.getText().toString(), tv2, btn2);
				break;
			case 2:
				createDeleteMultiAlert("请选择要清除的项目", tv3.getText().toString(), tv3, btn3);
				break;
			case 3:
				createDeleteMultiAlert("请选择要清除的项目", tv4.getText().toString(), tv4, btn4);
				break;
			case 4:
				createDeleteMultiAlert("请选择要清除的项目", tv5.getText().toString(), tv5, btn5);
				break;
			case 5:
				// Extras are not in row order: Key1 carries row 2 (tv3), Key2 row 0, Key3 row 1,
				// Key4 row 3 and Key5 row 4.
				Intent intent = new Intent(ScreeningIngredientsActivity.this,ScreeningResultActivity.class);
				Bundle bd = new Bundle();
				bd.putString("Key1", tv3.getText().toString());
				bd.putString("Key2", tv1.getText().toString());
				bd.putString("Key3", tv2.getText().toString());
				bd.putString("Key4", tv4.getText().toString());
				bd.putString("Key5", tv5.getText().toString());
				intent.putExtras(bd);
				startActivity(intent);
				break;
			case 6:
				finish();
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener layoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int index = (Integer) v.getTag();
			switch (index) {
			// Rows 0 and 3 are single-choice; rows 1, 2 and 4 go through createMultiAlert2, which
			// limits selection to three items. Each picker gets the row's current text, its option
			// array and the row's TextView and clear button.
			case 0:
				createSingleAlert("请选择中医属性", tv1.getText().toString(), TCM, tv1, btn1);
				break;
			case 1:
				createMultiAlert2("请选择期望功效(可多选)", tv2.getText().toString(), Disease, tv2, btn2);
				break;
			case 2:
				createMultiAlert2("请选择健康目标", tv3.getText().toString(), HealthGoals, tv3, btn3);
				break;
			case 3:
				createSingleAlert("请选择中医体质", tv4.getText().toString(), constitution, tv4, btn4);
				break;
			case 4:
				createMultiAlert2("请选择营养属性(可多选)", tv5.getText().toString(), NutritionalProperties, tv5, btn5);
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener CheckBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the position set in getView, and it indexes ListData directly because the
			// adapter is backed by that same list.
			int index = (Integer) v.getTag();
			ListData.get(index).isChecked = ((CheckBox) v).isChecked();
			// Recounts from scratch on every click rather than tracking changes, so the flag stays
			// right after both checks and unchecks.
			int IsCheckedCount = 0; // 选中数目
			for (int i = 0; i < ListData.size(); i++) {
				if (ListData.get(i).isChecked) {
					IsCheckedCount++;
					DLog.d(TAG, "IsCheckedCount:" + IsCheckedCount);
				}
			}
			// Exactly three checked sets the flag, and getView then disables every unchecked box,
			// so a fourth can't be ticked. Unchecking one drops the count to 2 and re-enables them
			// all.
			if (IsCheckedCount == 3) {
				MultiCheckedCountEquals3 = true;
				DLog.d(TAG, "IsCheckedCount:" + "true");
			} else {
				MultiCheckedCountEquals3 = false;
				DLog.d(TAG, "IsCheckedCount:" + "false");
			}
			// Redraws so getView applies the new enabled or disabled state to every row.
			myBaseAdapter.notifyDataSetChanged();
		}
	};
	private void getXmlData() throws ParserConfigurationException,
			SAXException, IOException {
		// Items of each section in document order; aItems..fItems collect sections A..F.
		List<String> aItems = new ArrayList<String>();
		List<String> bItems = new ArrayList<String>();
		List<String> cItems = new ArrayList<String>();
		List<String> dItems = new ArrayList<String>();
		List<String> eItems = new ArrayList<String>();
		List<String> fItems = new ArrayList<String>();
		// 实例化一个文档构建器工厂
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 通过文档构建器工厂获取一个文档构建器
		DocumentBuilder builder = factory.newDocumentBuilder();
		// 通过文档构建器构建一个文档实例
		AssetManager am = getAssets();
		Document document;
		// Try-with-resources closes the asset stream once parsing ends, even if parse throws.
		try (InputStream is = am.open("Data/option.xml")) {
			document = builder.parse(is);
		}
		// 获取XML文件根节点
		Element root = document.getDocumentElement();
		// Only the first A element is used. Its item descendants are read in order, taking each
		// item's first child node value as the option text, and sections B–F are read the same
		// way.
		Element AElement = (Element) root.getElementsByTagName("A").item(0);
		NodeList ANodes = AElement.getElementsByTagName("item");
		for (int i = 0; i < ANodes.getLength(); i++) {
			Element element = (Element) ANodes.item(i);
			DLog.d(TAG, "A:" + element.getFirstChild().getNodeValue());
			aItems.add(element.getFirstChild().getNodeValue());
		}
		Element BElement = (Element) root.getElementsByTagName("B").item(0);
		NodeList BNodes = BElement.getElementsByTagName("item");
		for (int i = 0; i < BNodes.getLength(); i++) {
			Element element = (Element) BNodes.item(i);
			DLog.d(TAG, "B:" + element.getFirstChild().getNodeValue());
			bItems.add(element.getFirstChild().getNodeValue());
		}
		Element CElement = (Element) root.getElementsByTagName("C").item(0);
		NodeList CNodes = CElement.getElementsByTagName("item");
		for (int i = 0; i < CNodes.getLength(); i++) {
			Element element = (Element) CNodes.item(i);
			DLog.d(TAG, "C:" + element.getFirstChild().getNodeValue());
			cItems.add(element.getFirstChild().getNodeValue());
		}
		Element DElement = (Element) root.getElementsByTagName("D").item(0);
		NodeList DNodes = DElement.getElementsByTagName("item");
		for (int i = 0; i < DNodes.getLength(); i++) {
			Element element = (Element) DNodes.item(i);
			DLog.d(TAG, "D:" + element.getFirstChild().getNodeValue());
			dItems.add(element.getFirstChild().getNodeValue());
		}
		Element EElement = (Element) root.getElementsByTagName("E").item(0);
		NodeList ENodes = EElement.getElementsByTagName("item");
		for (int i = 0; i < ENodes.getLength(); i++) {
			Element element = (Element) ENodes.item(i);
			DLog.d(TAG, "E:" + element.getFirstChild().getNodeValue());
			eItems.add(element.getFirstChild().getNodeValue());
		}
		Element FElement = (Element) root.getElementsByTagName("F").item(0);
		NodeList FNodes = FElement.getElementsByTagName("item");
		for (int i = 0; i < FNodes.getLength(); i++) {
			Element element = (Element) FNodes.item(i);
			DLog.d(TAG, "F:" + element.getFirstChild().getNodeValue());
			fItems.add(element.getFirstChild().getNodeValue());
		}
		// Sections map to arrays as B→TCM, C→Disease, D→constitution, E→NutritionalProperties and
		// F→HealthGoals.
		TCM = new String[bItems.size()];
		Disease = new String[cItems.size()];
		HealthGoals = new String[fItems.size()];
		constitution = new String[dItems.size()];
		NutritionalProperties = new String[eItems.size()];
		for (int i = 0; i < bItems.size(); i++) {
			TCM[i] = bItems.get(i);
		}
		for (int i = 0; i < cItems.size(); i++) {
			Disease[i] = cItems.get(i);
		}
		for (int i = 0; i < dItems.size(); i++) {
			constitution[i] = dItems.get(i);
		}
		for (int i = 0; i < eItems.size(); i++) {
			NutritionalProperties[i] = eItems.get(i);
		}
		for (int i = 0; i < fItems.size(); i++) {
			HealthGoals[i] = fItems.get(i);
		}
	}
	private void createDeleteMultiAlert(String TitleValue, String ListValue,
			final TextView tv, final Button btn) {
		// "".split(",") returns one empty element, so an empty row also takes the first branch;
		// for example "a" gives length 1 and "a,b" gives 2.
		String[] temp = ListValue.split(",");
		if (temp.length==1) {
			// A single value is removed without asking, then the OK button state is recomputed.
			tv.setText("");
			btn.setVisibility(View.INVISIBLE);
			if (tv1.getText().toString().equals("")
				&& tv2.getText().toString().equals("")
				&& tv3.getText().toString().equals("")
				&& tv4.getText().toString().equals("")
				&& tv5.getText().toString().equals("")) {
				btn_ok.setEnabled(false);
				}else {
					btn_ok.setEnabled(true);
				}
		} else {
			final String data[] = ListValue.split(",");
			// All entries start unchecked; a checked entry here means "remove it".
			final boolean checkedItems[] = new boolean[data.length];
			for (int i = 0; i < checkedItems.length; i++) {
				checkedItems[i] = false;
			}
			AlertDialog.Builder MultiBuilder = new AlertDialog.Builder(this);
			MultiBuilder.setTitle(TitleValue);
			MultiBuilder.setMultiChoiceItems(data, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
					// Toggles are kept in the captured array and read only when OK is pressed, so
					// Cancel leaves the row unchanged.
					checkedItems[which] = isChecked;
				}
			});
			MultiBuilder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String str = "";
					// Keeps the unchecked entries in their existing order: "a,b,c" with b checked
					// builds "a,c," and then trims to "a,c". Checking everything leaves an empty
					// string, which hides the clear button.
					for (int i = 0; i < checkedItems.length; i++) {
						if (!checkedItems[i]) {
							str += data[i] + ",";
						}
					}
					DLog.d(TAG, "createDeleteMultiAlert_checkedStr:"+str);
					if (str.length() > 1) {
						str = str.substring(0, str.length() - 1);
					}
					tv.setText(str);
					if (!tv.getText().equals("")) {
						btn.setVisibility(View.VISIBLE);
					} else {
						btn.setVisibility(View.INVISIBLE);
					}
					if (tv1.getText().toString().equals("")
							&& tv2.getText().toString().equals("")
							&& tv3.getText().toString().equals("")
							&& tv4.getText().toString().equals("")
							&& tv5.getText().toString().equals("")) {
						btn_ok.setEnabled(false);
					} else {
						btn_ok.setEnabled(true);
					}
				}
			});
			MultiBuilder.setNegativeButton("取消", null);
			AlertDialog MultiAlert = MultiBuilder.create();
			MultiAlert.show();
		}
	}
	private void createSingleAlert(String TitleValue, String ListValue,final String[] data,
			final TextView tv, final Button btn) {
		// A one-element array lets the anonymous listeners share a mutable index. The dialog
		// always preselects the first option rather than the row's current value, so confirming
		// without a tap stores data[0].
		final int itemIndex[] = { 0 };
		AlertDialog.Builder singleBuilder = new AlertDialog.Builder(this);
		singleBuilder.setTitle(TitleValue);
		singleBuilder.setSingleChoiceItems(data, itemIndex[0], new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				itemIndex[0] = which;
			}
		});
		singleBuilder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Replaces the row's text with exactly one option, so single-choice rows never
				// hold a list.
				tv.setText(data[itemIndex[0]]);
				if (!tv.getText().equals("")) {
					btn.setVisibility(View.VISIBLE);
				} else {
					btn.setVisibility(View.INVISIBLE);
				}
				if (tv1.getText().toString().equals("")
						&& tv2.getText().toString().equals("")
						&& tv3.getText().toString().equals("")
						&& tv4.getText().toString().equals("")
						&& tv5.getText().toString().equals("")) {
					btn_ok.setEnabled(false);
				} else {
					btn_ok.setEnabled(true);
				}
			}
		});
		singleBuilder.setNegativeButton("取消", null);
		AlertDialog singleAlert = singleBuilder.create();
		singleAlert.show();
	}
	private void createMultiAlert2(String TitleValue, String ListValue, final String[] data,
			final TextView tv, final Button btn) {
		// Splits the current row text into the values already chosen; an empty row yields one
		// empty string, which matches no non-empty option.
		final String ListData_temp[] = ListValue.split(",");
		for (int i = 0; i < ListData_temp.length; i++) {
			DLog.d(TAG, ListData_temp[i]);
		}
		// ListData is shared by every multi picker and rebuilt here from the full option array, so
		// only one such dialog's state exists at a time.
		ListData.clear();
		for (int i = 0; i < data.length; i++) {
			MyData m = new MyData();
			m.Item = data[i];
			// Marks an option checked if it equals any current value. A current value absent from
			// data gets no entry and so is dropped from the row on confirm.
			for (int n = 0; n < ListData_temp.length; n++) {
				if (data[i].equals(ListData_temp[n])) {
					m.isChecked = true;
					break;
				}
			}
			ListData.add(m);
		}
		for (int i = 0; i < ListData.size(); i++) {
			DLog.d(TAG, ListData.get(i).Item + "," + ListData.get(i).isChecked);
		}
		// Seeds the three-item cap from the restored selection, so boxes are locked right away
		// when a row already holds three values.
		int IsCheckedCount = 0; // 选中数目
		for (int i = 0; i < ListData.size(); i++) {
			if (ListData.get(i).isChecked) {
				IsCheckedCount++;
			}
		}
		if (IsCheckedCount == 3) {
			MultiCheckedCountEquals3 = true;
		} else {
			MultiCheckedCountEquals3 = false;
		}
		DLog.d(TAG, "MultiCheckedCountEquals3:" + MultiCheckedCountEquals3);

		// 实例化一个View
		View dialogView = getLayoutInflater().inflate(R.layout.template_xsi_mulit_dialog, null);
		ListView dialogListView = (ListView) dialogView.findViewById(R.id.xsi_tem_lv_listview);
		// A new adapter over the shared ListData; CheckBoxClickListener calls notifyDataSetChanged
		// on this latest instance.
		myBaseAdapter = new MyBaseAdapter(ListData);
		dialogListView.setAdapter(myBaseAdapter);

		AlertDialog.Builder MultiBuiler = new AlertDialog.Builder(this);
		MultiBuiler.setTitle(TitleValue);
		MultiBuiler.setView(dialogView);
		MultiBuiler.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String CheckedStr = "";
						// Joins checked options in option-array order, not click order; picking
						// the third option and then the first gives "first,third".
						for (int i = 0; i < ListData.size(); i++) {
							if (ListData.get(i).isChecked) {
								CheckedStr += ListData.get(i).Item + ",";
							}
						}
						// Drops the trailing comma; with nothing checked the row becomes empty and
						// its clear button hides.
						if (CheckedStr.length() > 0) {
							CheckedStr = CheckedStr.substring(0,CheckedStr.length() - 1);
						}
						tv.setText(CheckedStr);
						if (!CheckedStr.equals("")) {
							btn.setVisibility(View.VISIBLE);
						} else {
							btn.setVisibility(View.INVISIBLE);
						}
						if (tv1.getText().toString().equals("")
								&& tv2.getText().toString().equals("")
								&& tv3.getText().toString().equals("")
								&& tv4.getText().toString().equals("")
								&& tv5.getText().toString().equals("")) {
							btn_ok.setEnabled(false);
						} else {
							btn_ok.setEnabled(true);
						}
						Toast.makeText(getApplicationContext(), CheckedStr,Toast.LENGTH_SHORT).show();
					}
				});
		// Cancel only dismisses. ListData may hold unconfirmed toggles, but it is rebuilt from the
		// row text on the next open, so the row is unaffected.
		MultiBuiler.setNegativeButton("取消", null);
		AlertDialog MultiAlert = MultiBuiler.create();
		MultiAlert.show();
	}
	/**
	 * True only when exactly three ListData entries are checked; getView reads it to lock the
	 * unchecked boxes.
	 */
	private boolean MultiCheckedCountEquals3 = false;
	private List<MyData> ListData = new ArrayList<MyData>();
	/**
	 * One option in a multi picker: its text and whether it is checked.
	 */
	private class MyData {
		String Item;
		boolean isChecked;
	}
	/**
	 * Binds ListData to checkbox rows. It keeps a reference to the list rather than a copy, so
	 * changes made by CheckBoxClickListener show on the next redraw.
	 */
	private class MyBaseAdapter extends BaseAdapter {

		private List<MyData> data;

		public MyBaseAdapter(List<MyData> _data) {
			data = _data;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup arg2) {
			ViewHolder mViewHolder;
			// Recycled rows reuse the cached ViewHolder, while new rows inflate the item layout
			// and store their holder in the view tag.
			if (converView == null) {
				mViewHolder = new ViewHolder();
				converView = getLayoutInflater().inflate(R.layout.template_xsi_mulit_dialog_item, null);//这里是第一次创建布局
				mViewHolder.textView = (TextView) converView.findViewById(R.id.xcft_info);
				mViewHolder.checkBox = (CheckBox) converView.findViewById(R.id.checkBox1);
				converView.setTag(mViewHolder);
			} else {
				//这里是创建过之后的布局
				mViewHolder = (ViewHolder) converView.getTag();
			}
			
			mViewHolder.textView.setText(data.get(position).Item);
			mViewHolder.checkBox.setChecked(data.get(position).isChecked);

			// Enforces the cap of three: while the flag is set, unchecked boxes are disabled and
			// checked ones stay enabled so they can still be unticked.
			if (mViewHolder.checkBox.isChecked() == false&& MultiCheckedCountEquals3 == true) {
				mViewHolder.checkBox.setEnabled(false);
			} else {
				mViewHolder.checkBox.setEnabled(true);
			}
			// Tag and listener are reset on every bind because a recycled view may have shown
			// another position.
			mViewHolder.checkBox.setTag(position);
			mViewHolder.checkBox.setOnClickListener(CheckBoxClickListener);
			return converView;
		}
	}

	/**
	 * Caches a row's TextView and CheckBox so getView skips repeated findViewById calls.
	 */
	private class ViewHolder {
		TextView textView;
		CheckBox checkBox;
	}
	
}
