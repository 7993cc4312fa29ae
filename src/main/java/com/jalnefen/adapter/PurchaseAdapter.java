/*
 * Shows every food in foodsList as one flat purchase list, running through the categories in
 * Config.FOODS_TYPE order. getView maps each list position back to a category and an index within
 * it, then binds the name, the weight and a checkbox tied to the food's buy flag. The row button
 * opens ChooseFoodTipActivity for that food. Both listeners find their food through the category
 * and index stored in the view tags.
 */
package com.jalnefen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalnefen.R;
import com.jalnefen.activity.ChooseFoodTipActivity;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.MenuMethod;

import java.util.ArrayList;
import java.util.Map;

/**
 * 本类用于电子菜单购买计划中的食材列表适配器
 */
public class PurchaseAdapter extends BaseAdapter {
	private static final String LOG_TAG = PurchaseAdapter.class.getSimpleName();

	private String[] foodsType = Config.FOODS_TYPE;
	/**
	 * These fields are scratch state for one getView call and are reset at its start.
	 */
	private int typeIndex;
	private int count;
	private String iType;
	
	private Map<String, ArrayList<FoodsBean>> foodsList;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Sends the row's food id and name to the tip screen, using the tags set on the button in
	 * getView.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			String type = (String) v.getTag(R.id.purchase_adapter_tag_type_pos);
			int index = (Integer) v.getTag(R.id.purchase_adapter_tag_child_pos);

			Intent i = new Intent(context, ChooseFoodTipActivity.class);
			i.putExtra("FoodID", foodsList.get(type).get(index).foodId);
			i.putExtra("FoodName", foodsList.get(type).get(index).foodName);
			context.startActivity(i);
		}
	};

	/**
	 * Flips buy instead of reading the box's state, then rebinds so the box matches the stored
	 * flag.
	 */
	private View.OnClickListener checkClick = new View.OnClickListener() {
		public void onClick(View v) {
			String type = (String) v.getTag(R.id.purchase_adapter_tag1_type_pos);
			int index = (Integer) v.getTag(R.id.purchase_adapter_tag1_child_pos);
			foodsList.get(type).get(index).buy = !foodsList.get(type).get(index).buy;
			PurchaseAdapter.this.notifyDataSetChanged();

		}

	};

	private CompoundButton.OnCheckedChangeListener check = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String type = (String) buttonView.getTag(R.id.purchase_adapter_tag1_type_pos);
			int index = (Integer) buttonView.getTag(R.id.purchase_adapter_tag1_child_pos);
			foodsList.get(type).get(index).buy = isChecked;
			PurchaseAdapter.this.notifyDataSetChanged();
		}
	};
	

	public PurchaseAdapter(Map<String, ArrayList<FoodsBean>> foodsList,
			Context context, LayoutInflater inflater) {
		super();
		this.foodsList = foodsList;
		this.context = context;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		// getView can map only positions below the summed sizes of the lists under foodsType, so
		// this count must match that sum.
		return MenuMethod.countOfFoods(foodsList);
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.template_purchase_list, null);
			viewHolder.Name = (TextView) convertView.findViewById(R.id.xcft_info);
			viewHolder.Weight = (TextView) convertView.findViewById(R.id.tv_categoryState);
			viewHolder.selectedCheck = (CheckBox) convertView.findViewById(R.id.checkBox1);
			viewHolder.selectAss = (Button) convertView.findViewById(R.id.template_xil_item_btn5);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Reset on each call so no value carries over from the previous row.
		iType = "";
		typeIndex = 0;
		count = 0;
		
		// 按类别顺序把position换算为类别及其中的下标
		outer:
		for (String type : foodsType) {
			// Counts rows across the categories in order. For example, with categories A holding 2
			// foods and B holding 3, position 3 passes counts 0 and 1 in A and 2 at B[0], then
			// matches at B[1].
			for (int n = 0; n < foodsList.get(type).size(); n++) {
				if (count == position) {
					iType = type;
					typeIndex = n;
					break outer;
				}
				count++;
			}
		}

		viewHolder.Name.setText(foodsList.get(iType).get(typeIndex).foodName);
		viewHolder.Weight.setText(foodsList.get(iType).get(typeIndex).keUnit + "克");

		// Set from the stored flag on every bind, so a recycled checkbox never keeps another row's
		// state.
		viewHolder.selectedCheck.setChecked(foodsList.get(iType).get(typeIndex).buy);
		viewHolder.selectedCheck.setTag(R.id.purchase_adapter_tag1_type_pos, iType);
		viewHolder.selectedCheck.setTag(R.id.purchase_adapter_tag1_child_pos, typeIndex);

		// The checkbox and the button use different tag ids, each read only by its own listener.
		viewHolder.selectedCheck.setOnClickListener(checkClick);

		viewHolder.selectAss.setTag(R.id.purchase_adapter_tag_type_pos, iType);
		viewHolder.selectAss.setTag(R.id.purchase_adapter_tag_child_pos, typeIndex);
		viewHolder.selectAss.setOnClickListener(click);
		return convertView;
	}

	/**
	 * Cached in each row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView Name;
		TextView Weight;
		CheckBox selectedCheck;
		Button selectAss;
	}
}
