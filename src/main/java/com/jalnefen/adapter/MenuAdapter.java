/*
 * Shows every food in the shared type-keyed map as one flat list, walking the types in
 * Config.FOODS_TYPE order, and gives each expanded row delete, switch, detail and adjust-weight
 * actions. getView turns a flat position into a type index and an item index. It stores both,
 * along with the action name, as tags on the row's buttons, and the single listClick listener
 * reads them back. Delete edits the map directly, switch and detail start other activities, and
 * adjust opens a weight dialog built once in the constructor. The dialog's add and reduce buttons
 * change only its text field; the item's keUnit is written only when the positive button is
 * pressed.
 */
package com.jalnefen.adapter;

import com.jalnefen.request.Url;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivo.framework.app.DLog;
import com.obrivo.framework.cache.ImageLoader;
import com.jalnefen.R;
import com.jalnefen.activity.FoodDetailActivity;
import com.jalnefen.activity.search.NutritionMaterialActivity;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.MenuMethod;

import java.util.ArrayList;
import java.util.Map;

public class MenuAdapter extends BaseAdapter {
	private ImageLoader mImageLoader;
	private static final String LOG_TAG = MenuAdapter.class.getSimpleName();
	private Map<String, ArrayList<FoodsBean>> foodsList = null;
	private String[] foodsType = null;
	/**
	 * Background drawable per food type, chosen by the same group index as Config.FOODS_TYPE.
	 */
	private int[] typeColor = {R.drawable.type2, R.drawable.type6,
			R.drawable.type7, R.drawable.type1, R.drawable.type4,
			R.drawable.type8, R.drawable.type5, R.drawable.type3,
			R.drawable.type9, R.drawable.type10};
	private Activity act;
	private AlertDialog.Builder updateBuilder;
	private AlertDialog upDateUnitAlert;
	private EditText weightText;
	/**
	 * Type index and item index of the food the weight dialog is editing; set by the adjust action
	 * and read when the dialog's positive button is pressed.
	 */
	private int tagGroup;
	private int tagItem;

	private class FoodHolder {
		public LinearLayout layoutHide;
		public ImageView foodImage;
		public TextView foodName, typeText, unitText;
		public Button deleteButton, switchButton, detailButton, adjustButton;
	}

	private LayoutInflater inflater;

	public MenuAdapter(Map<String, ArrayList<FoodsBean>> foodsList,
			LayoutInflater inflater, Activity act) {
		this.foodsList = foodsList;
		this.inflater = inflater;
		this.act = act;
		this.mImageLoader = new ImageLoader(act);
		// getView uses foodsType and Config.FOODS_TYPE interchangeably; this assignment makes them
		// the same array, so a group index names the same type through either.
		this.foodsType = Config.FOODS_TYPE;
		// Must come after inflater and act are set, since createAlert inflates the dialog view
		// with the first and builds the dialog on the second.
		createAlert();
	}

	@Override
	public int getCount() {
		// getView assumes this equals the total number of items across the FOODS_TYPE lists, since
		// it walks those lists to find each position.
		return MenuMethod.getCountOfMenu(foodsList);
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FoodHolder foodHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.template_menulist_item,
					null);
			foodHolder = new FoodHolder();
			foodHolder.layoutHide = (LinearLayout) convertView
					.findViewById(R.id.foods_gone_layout);
			foodHolder.foodImage = (ImageView) convertView
					.findViewById(R.id.imageView1);
			foodHolder.foodName = (TextView) convertView
					.findViewById(R.id.xcft_info);
			foodHolder.typeText = (TextView) convertView
					.findViewById(R.id.textView1);
			foodHolder.unitText = (TextView) convertView
					.findViewById(R.id.xcft_taste);
			foodHolder.deleteButton = (Button) convertView
					.findViewById(R.id.Button03);
			foodHolder.switchButton = (Button) convertView
					.findViewById(R.id.Button02);
			foodHolder.detailButton = (Button) convertView
					.findViewById(R.id.xil_btn_ntr);
			foodHolder.adjustButton = (Button) convertView
					.findViewById(R.id.xnm_btn_tip);
			convertView.setTag(foodHolder);
		} else {
			foodHolder = (FoodHolder) convertView.getTag();
		}
		int groupPosition=0,childPosition=0;
		int index = 0;

		// Map the flat list position onto a food type and the item within it
		boolean isExecuted = false;
		// Example: with two foods in the first type and three in the second, position 3 passes
		// index 0 and 1 in group 0 and index 2 in group 1, then matches at group 1, item 1. A
		// position past the end leaves both indices at 0.
		for(int i=0;i<Config.FOODS_TYPE.length;i++){
			for(int j=0;j<foodsList.get(Config.FOODS_TYPE[i]).size();j++){
				if(index == position){
					groupPosition = i;
					childPosition = j;
					isExecuted = true;
					break;
				}
				index++;
			}
			if(isExecuted){
				break;
			}
		}
		mImageLoader.DisplayImage(Url.FoodImageUrl + "TSC"
				+ foodsList.get(foodsType[groupPosition]).get(childPosition).foodId
				+ "_ST.jpg", act, foodHolder.foodImage);
		foodHolder.foodName
				.setText(foodsList.get(foodsType[groupPosition]).get(childPosition).foodName);
		foodHolder.typeText.setText(Config.FOODS_TYPE[groupPosition]);
		foodHolder.typeText.setBackgroundResource(typeColor[groupPosition]);
		// An empty amount shows only the weight as 约…克 (about … grams); otherwise the amount and
		// unit come before that weight.
		if (foodsList.get(foodsType[groupPosition]).get(childPosition).amount.equals("")) {
			foodHolder.unitText.setText("约"
					+ foodsList.get(foodsType[groupPosition]).get(childPosition).keUnit
					+ "克");
		} else {
			foodHolder.unitText.setText(foodsList.get(foodsType[groupPosition]).get(childPosition).amount
					+ foodsList.get(foodsType[groupPosition]).get(childPosition).unit
					+ "  约"
					+ foodsList.get(foodsType[groupPosition]).get(childPosition).keUnit
					+ "克");
		}
		//控制细节按钮是否弹出
		if (foodsList.get(foodsType[groupPosition]).get(childPosition).show) {
			foodHolder.layoutHide.setVisibility(View.VISIBLE);
			// Separate resource-id keys let one button carry the action name and both indices;
			// they are set again on every bind because a recycled row may have held another food.
			foodHolder.deleteButton.setTag(R.id.menulist_adapter_tag_button,
					"delete");
			foodHolder.switchButton.setTag(R.id.menulist_adapter_tag_button,
					"switch");
			foodHolder.detailButton.setTag(R.id.menulist_adapter_tag_button,
					"detail");
			foodHolder.adjustButton.setTag(R.id.menulist_adapter_tag_button,
					"adjust");
			foodHolder.deleteButton.setTag(
					R.id.menulist_adapter_tag_group_pos, Integer
							.valueOf(groupPosition));
			foodHolder.deleteButton.setTag(
					R.id.menulist_adapter_tag_child_pos, Integer
							.valueOf(childPosition));
			foodHolder.switchButton.setTag(
					R.id.menulist_adapter_tag_group_pos, Integer
							.valueOf(groupPosition));
			foodHolder.switchButton.setTag(
					R.id.menulist_adapter_tag_child_pos, Integer
							.valueOf(childPosition));
			foodHolder.detailButton.setTag(
					R.id.menulist_adapter_tag_group_pos, Integer
							.valueOf(groupPosition));
			foodHolder.detailButton.setTag(
					R.id.menulist_adapter_tag_child_pos, Integer
							.valueOf(childPosition));
			foodHolder.adjustButton.setTag(
					R.id.menulist_adapter_tag_group_pos, Integer
							.valueOf(groupPosition));
			foodHolder.adjustButton.setTag(
					R.id.menulist_adapter_tag_child_pos, Integer
							.valueOf(childPosition));
			foodHolder.deleteButton.setOnClickListener(listClick);
			foodHolder.switchButton.setOnClickListener(listClick);
			foodHolder.detailButton.setOnClickListener(listClick);
			foodHolder.adjustButton.setOnClickListener(listClick);
		} else {
			// Collapsed rows keep their old button tags, but those buttons are hidden along with
			// the panel.
			foodHolder.layoutHide.setVisibility(View.GONE);
		}
		return convertView;
	}

	private View.OnClickListener listClick = new View.OnClickListener() {
		@Override
		public void onClick(View self) {
		try{
			String tag = self.getTag(R.id.menulist_adapter_tag_button)
					.toString();
			int groupPosition = (Integer) self.getTag(R.id.menulist_adapter_tag_group_pos);
			int childPosition = (Integer) self.getTag(R.id.menulist_adapter_tag_child_pos);

			DLog.e(LOG_TAG, tag + "tag");
			DLog.e(LOG_TAG, groupPosition + "groupPos");
			DLog.e(LOG_TAG, childPosition + "childPos");
			// The row is collapsed before any action runs; for delete this has to happen first,
			// since the item is removed from its list next.
			foodsList.get(foodsType[groupPosition]).get(childPosition).show = false;
			if (tag.equals("delete")) {
				DLog.e(LOG_TAG, tag + "tag");
				DLog.e(LOG_TAG, "delete");
				deleteFoods(groupPosition, childPosition);
				MenuMethod.notifyMenuChanged(act);
			} else if (tag.equals("switch")) {
				Intent intent = new Intent(act,
						NutritionMaterialActivity.class);
				// The switch screen learns which food type to list from the type extra.
				intent.putExtra("type", foodsType[groupPosition]);
				act.startActivity(intent);
				MenuMethod.justNotifyMenu(act);
			} else if (tag.equals("detail")) {
				Intent intent = new Intent(act, FoodDetailActivity.class);
				intent.putExtra("FoodID", foodsList
						.get(foodsType[groupPosition]).get(childPosition).foodId);
				act.startActivity(intent);
			} else if (tag.equals("adjust")) {
				MenuMethod.justNotifyMenu(act);
				// The target item is remembered in fields because the dialog's positive button
				// runs later and has no view tags of its own.
				tagGroup = groupPosition;
				tagItem = childPosition;
				// The field starts from the item's current weight.
				weightText.setText(foodsList
						.get(foodsType[tagGroup]).get(tagItem).keUnit);
				upDateUnitAlert.show();
			} else {
				DLog.e(LOG_TAG, "delete else");
			}
		}catch(Exception e){
			
		}
		}

	};
	private View.OnClickListener updateUnitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View self) {
			// The tag is add or reduce, set on the two dialog buttons in createAlert.
			String tag = self.getTag().toString();
			// An empty field, or one that holds no int, is left as it is.
			int u;
			try {
				u = Integer.valueOf(String.valueOf(weightText.getText()));
			} catch (NumberFormatException e) {
				return;
			}
			DLog.i(LOG_TAG, "前"+weightText.getText());
			if (tag.equals("reduce")) {
				// Reduce steps down by 100 and clamps at 0: 250 becomes 150, and 50 becomes 0.
				if (u - 100 >= 0) {
					u -= 100;
				} else if (u - 100 < 0) {
					u = 0;
				}
			} else if (tag.equals("add")) {
				// Add steps up by 100 only while the result stays below 10000: 9800 becomes 9900,
				// but 9950 is left unchanged.
				if (u + 100 < 10000) {
					u += 100;
				}
			}
			DLog.i(LOG_TAG, "后"+String.valueOf(u));
			// Only the text changes here; the stored weight is updated by the dialog's positive
			// button.
			weightText.setText(String.valueOf(u));
		}
	};

	/**
	 * Returns false, after logging, if the type lookup or the removal throws, for example when
	 * childPosition is out of range.
	 */
	private boolean deleteFoods(int groupPosition, int childPosition) {
		try {
			DLog.e(LOG_TAG, "groupPosition=" + groupPosition + ",,,"
					+ "childPosition" + childPosition);
			foodsList.get(foodsType[groupPosition]).remove(childPosition);
			return true;
		} catch (Exception e) {
			DLog.e(LOG_TAG, "Delete foods throw get or remove exception!!!");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Built once, so every later adjust click reuses the same dialog and the same weightText.
	 */
	private void createAlert() {
		updateBuilder = new AlertDialog.Builder(act);
		updateBuilder.setTitle("修改重量");
		View view = inflater
				.inflate(R.layout.template_xil_alert_update_unit, null);
		Button btnAdd = (Button) view.findViewById(R.id.xil_alert_btn_add);
		btnAdd.setTag("add");
		btnAdd.setOnClickListener(updateUnitClickListener);
		Button btnSubtraction = (Button) view.findViewById(R.id.xil_alert_btn_sub);
		btnSubtraction.setTag("reduce");
		btnSubtraction.setOnClickListener(updateUnitClickListener);
		weightText = (EditText) view.findViewById(R.id.xil_alert_et_unit);

		updateBuilder.setView(view);
		updateBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The round trip through Integer normalises the text, so "0150" is stored
						// as "150". An empty field, or one that holds no int, keeps the old weight.
						String tempWeight;
						try {
							tempWeight = String.valueOf(Integer
									.valueOf(weightText.getText().toString()));
						} catch (NumberFormatException e) {
							return;
						}
						// Relies on tagGroup and tagItem, which the adjust click that opened the
						// dialog set.
						foodsList
								.get(foodsType[tagGroup])
								.get(tagItem).keUnit = tempWeight;
						MenuMethod.notifyMenuChanged(act);
					}
				});
		// A null listener means cancel just closes the dialog and leaves the weight untouched.
		updateBuilder.setNegativeButton("取消", null);
		upDateUnitAlert = updateBuilder.create();
	}
}
