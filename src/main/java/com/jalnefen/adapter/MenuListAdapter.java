/*
 * Shows the menu's foods as an expandable list with one group per food category, each group's rows
 * taken from the shared foodsList map under that category's name. Tapping a row's buttons goes
 * through one shared click listener that reads the action and the row position from tags set in
 * getChildView. Those actions can delete the food, open the material or detail screen, or open a
 * weight dialog. The dialog is built once in the constructor and edits the keUnit of the row saved
 * by the last "adjust" click.
 */
package com.jalnefen.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivo.framework.app.DLog;
import com.jalnefen.R;
import com.jalnefen.activity.FoodDetailActivity;
import com.jalnefen.activity.search.NutritionMaterialActivity;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.MenuMethod;

import java.util.ArrayList;
import java.util.Map;

/**
 * 用于读取foodsList中的内容，并显示于界面上
 * 将数据保存起来，在getChildView中获取子列表的内容，在getGroupView中获取组名内容
 */
public class MenuListAdapter extends BaseExpandableListAdapter {
	private static final String LOG_TAG = MenuListAdapter.class.getSimpleName();

	/**
	 * Group index i is turned into a map key as foodsType[i], so group i shows the list
	 * foodsList.get(foodsType[i]).
	 */
	private String[] foodsType = Config.FOODS_TYPE;
	/**
	 * tagGroup and tagItem hold the row whose weight dialog is open; the "adjust" click sets them
	 * before showing the dialog, and the confirm button reads them.
	 */
	private int tagGroup;
	private int tagItem;

	private Map<String, ArrayList<FoodsBean>> foodsList;
	private LayoutInflater inflater;
	private Context context;
	private AlertDialog.Builder updateBuilder; 
	private AlertDialog upDateUnitAlert;
	/**
	 * Belongs to the single dialog view; the adjust click, the add/reduce buttons and the confirm
	 * button all read or write this one field.
	 */
	private EditText weightText;

	/**
	 * Shared by all four row buttons; each button carries three tags from getChildView: an action
	 * name, the group position and the child position.
	 */
	private View.OnClickListener listClick = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				String tag = v.getTag(R.id.menulist_adapter_tag_button).toString();
				int groupPos = (Integer)v.getTag(R.id.menulist_adapter_tag_group_pos);
				int childPos = (Integer)v.getTag(R.id.menulist_adapter_tag_child_pos);
				// Before any action, the clicked row collapses. If a tag read throws, the catch
				// below drops the whole click.
				foodsList.get(foodsType[groupPos]).get(childPos).show = false;
				// Removes the food from the backing list itself, so the change shows wherever
				// foodsList is shared.
				if(tag.equals("delete")){
					deleteFoods(groupPos, childPos);
					MenuMethod.notifyMenuChanged(context);
				}else if(tag.equals("switch")) {
					// The new screen gets the category name, not a food, under "type".
					Intent i = new Intent(context, NutritionMaterialActivity.class);
					i.putExtra("type",foodsType[groupPos]);
					context.startActivity(i);
					MenuMethod.justNotifyMenu(context);
				}else if(tag.equals("detail")) {
					Intent i = new Intent(context, FoodDetailActivity.class);
					i.putExtra("FoodID", foodsList.get(foodsType[groupPos]).get(childPos).foodId);
					context.startActivity(i);
				}else if(tag.equals("adjust")) {
					MenuMethod.justNotifyMenu(context);
					// Saves the row for the dialog's confirm button and preloads the field with
					// the current weight.
					tagGroup = groupPos;
					tagItem = childPos;
					weightText.setText(foodsList.get(foodsType[tagGroup]).get(tagItem).keUnit);
					upDateUnitAlert.show();
				}
			} catch (Exception e) {
			}
		}
	};

	public MenuListAdapter(Map<String, ArrayList<FoodsBean>> foodsList,
			LayoutInflater inflater, Context context) {
		super();
		this.foodsList = foodsList;
		this.inflater = inflater;
		this.context = context;
		
		// Needs inflater and context already set, because createAlert inflates the dialog view
		// with them.
		createAlert();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPos, final int childPos,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Reuses the FoodHolder cached in a recycled row's tag, so findViewById runs only when a
		// row is first inflated.
		FoodHolder foodHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.template_menulist_item, null);
			foodHolder = new FoodHolder();
			foodHolder.layoutHide = (LinearLayout) convertView.findViewById(R.id.foods_gone_layout);
			foodHolder.foodName = (TextView) convertView.findViewById(R.id.xcft_info);
			foodHolder.unitText = (TextView) convertView.findViewById(R.id.xcft_taste);
			foodHolder.keUnitText = (TextView) convertView.findViewById(R.id.xcft_listen);
			foodHolder.deleteButton = (Button) convertView.findViewById(R.id.Button03);
			foodHolder.switchButton = (Button) convertView.findViewById(R.id.Button02);
			foodHolder.detailButton = (Button) convertView.findViewById(R.id.xil_btn_ntr);
			foodHolder.adjustButton = (Button) convertView.findViewById(R.id.xnm_btn_tip);
			convertView.setTag(foodHolder);
		}else{
			foodHolder = (FoodHolder)convertView.getTag();
		}

		// 子节点加载单个食材，对应文本框加载食材名称，数量，预估重量,如果数量为空则不显示数量
		foodHolder.foodName.setText(foodsList.get(foodsType[groupPos]).get(childPos).foodName);
		// INVISIBLE rather than GONE keeps the space of the amount text, so rows without an amount
		// stay aligned.
		if(foodsList.get(foodsType[groupPos]).get(childPos).amount.equals("")){
			foodHolder.unitText.setVisibility(View.INVISIBLE);
		}else{
			foodHolder.unitText.setVisibility(View.VISIBLE);
			foodHolder.unitText.setText(foodsList.get(foodsType[groupPos]).get(childPos).amount+
					foodsList.get(foodsType[groupPos]).get(childPos).unit);
		}
		// A keUnit of "250" is shown as "约250克".
		foodHolder.keUnitText.setText("约"+foodsList.get(foodsType[groupPos]).get(childPos).keUnit+"克");


		//设置当前点击的foods，其他的Gone
		//保存通用数据信息
		
		if(foodsList.get(foodsType[groupPos]).get(childPos).show){
			// Only an expanded row gets fresh tags and listeners; a collapsed row just hides the
			// panel and leaves the buttons' tags as they were last set.
			foodHolder.layoutHide.setVisibility(View.VISIBLE);	
			foodHolder.deleteButton.setTag(R.id.menulist_adapter_tag_button, "delete");
			foodHolder.switchButton.setTag(R.id.menulist_adapter_tag_button, "switch");
			foodHolder.detailButton.setTag(R.id.menulist_adapter_tag_button, "detail");
			foodHolder.adjustButton.setTag(R.id.menulist_adapter_tag_button, "adjust");
			foodHolder.deleteButton.setBackgroundResource(R.drawable.btn_menulist_function_button);
			foodHolder.switchButton.setBackgroundResource(R.drawable.btn_menulist_function_button);
			foodHolder.detailButton.setBackgroundResource(R.drawable.btn_menulist_function_button);
			foodHolder.adjustButton.setBackgroundResource(R.drawable.btn_menulist_function_button);
			
			// The positions are stored per button because a recycled view may show a different row
			// on each bind.
			foodHolder.deleteButton.setTag(R.id.menulist_adapter_tag_group_pos, groupPos);
			foodHolder.deleteButton.setTag(R.id.menulist_adapter_tag_child_pos, childPos);
			foodHolder.switchButton.setTag(R.id.menulist_adapter_tag_group_pos, groupPos);
			foodHolder.switchButton.setTag(R.id.menulist_adapter_tag_child_pos, childPos);
			foodHolder.detailButton.setTag(R.id.menulist_adapter_tag_group_pos, groupPos);
			foodHolder.detailButton.setTag(R.id.menulist_adapter_tag_child_pos, childPos);
			foodHolder.adjustButton.setTag(R.id.menulist_adapter_tag_group_pos, groupPos);
			foodHolder.adjustButton.setTag(R.id.menulist_adapter_tag_child_pos, childPos);
			foodHolder.deleteButton.setOnClickListener(listClick);
			foodHolder.switchButton.setOnClickListener(listClick);
			foodHolder.detailButton.setOnClickListener(listClick);
			foodHolder.adjustButton.setOnClickListener(listClick);
		}else{
			foodHolder.layoutHide.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Needs a list in foodsList for every category key reached by a group index.
		return  foodsList.get(foodsType[groupPosition]).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// The group count is fixed at ten, so foodsType must hold at least ten names and foodsList
		// a list for each of them.
		return 10;//显示10个分组
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		TitleHolder titleHolder;
		if (view == null) {
			view = inflater.inflate( R.layout.template_menulist_title, null);
			titleHolder = new TitleHolder();
			titleHolder.titleText = (TextView) view.findViewById(R.id.xcft_info);
			titleHolder.arrow = (ImageView) view.findViewById(R.id.iv_test1_image);
			view.setTag(titleHolder);
		}else {
			titleHolder = (TitleHolder)view.getTag();
		}

		titleHolder.titleText.setText(foodsType[groupPosition]);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Every group and child id is 0, so ids cannot be reported as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Any exception from the lookup or the remove, such as a child index past the list's end, is
	 * logged and turned into a false return.
	 */
	private boolean deleteFoods(int groupPosition, int childPosition){
		
		try {
			DLog.e(LOG_TAG, "groupPosition="+groupPosition+",,,childPosition"+childPosition);
			foodsList.get(foodsType[groupPosition]).remove(childPosition);
		} catch (Exception e) {
			DLog.e(LOG_TAG, "Delete foods throw get or remove exception!!!");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * View holders kept in each row's tag so bindings skip repeated findViewById calls.
	 */
	private class TitleHolder{
		public TextView titleText;
		public ImageView arrow;
		public LinearLayout outerLayout;
	}
	
	private class FoodHolder{
		public TextView foodName;
		public TextView unitText;
		public TextView keUnitText;
		public LinearLayout layoutHide;
		public Button deleteButton;
		public Button switchButton;
		public Button detailButton;
		public Button adjustButton;
	}
	
	/**
	 * Builds the weight dialog once; the add and reduce buttons share one listener and tell
	 * themselves apart by their plain tags "add" and "reduce".
	 */
	private void createAlert(){
		updateBuilder = new AlertDialog.Builder(context);
		updateBuilder.setTitle("修改重量");
		View updateView = inflater.inflate(R.layout.template_xil_alert_update_unit, null);
		
		Button btnAdd = (Button)updateView.findViewById(R.id.xil_alert_btn_add);
		btnAdd.setTag("add");
		btnAdd.setOnClickListener(updateUnitClickListener);
		
		Button btnSubtraction = (Button)updateView.findViewById(R.id.xil_alert_btn_sub);
		btnSubtraction.setTag("reduce");
		btnSubtraction.setOnClickListener(updateUnitClickListener);
		
		weightText = (EditText)updateView.findViewById(R.id.xil_alert_et_unit);
		
		updateBuilder.setView(updateView);
		updateBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Re-parsing normalises the text, for example "0250" becomes "250". Empty or
				// non-numeric input keeps the old weight.
				String tempWeight;
				try {
					tempWeight = String.valueOf(Integer.valueOf(weightText.getText().toString()));
				} catch (NumberFormatException e) {
					return;
				}
				// Writes to the row saved by the last "adjust" click, then notifies the menu of
				// the change.
				foodsList.get(foodsType[tagGroup]).get(tagItem).keUnit =  tempWeight;
				MenuMethod.notifyMenuChanged(context);
			}
		});
		
		updateBuilder.setNegativeButton("取消", null);

		upDateUnitAlert = updateBuilder.create();
	}
	
	/**
	 * Steps the weight in the field by 100 but leaves saving it to the confirm button.
	 */
	private View.OnClickListener updateUnitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			// Same parsing rule: a field that holds no integer is left as it is.
			int u;
			try {
				u = Integer.valueOf(String.valueOf(weightText.getText()));
			} catch (NumberFormatException e) {
				return;
			}
			DLog.i(LOG_TAG, "前"+weightText.getText());
			if(tag.equals("reduce")){
				// Reducing never goes below 0: 250 becomes 150, and 60 becomes 0.
				if(u - 100 >= 0){
					u -= 100;
				}else if((u - 100) < 0){
					u = 0;
				}
			}else if(tag.equals("add")){
				// Adding stops below 10000: 9850 becomes 9950, but 9950 stays 9950.
				if((u + 100) < 10000){
					u += 100;
				}
			}
			DLog.i(LOG_TAG, "后"+String.valueOf(u));
			weightText.setText(String.valueOf(u));
			
		}
	};
}
