/*
 * Lists one group of CollectBean items, each with a checkbox, and lets the user add a row's food
 * to the application-wide food map held by MyApplication or remove it from that map. The index
 * field picks which inner list of list is shown. getView binds that list's rows and stores each
 * row's position in its checkbox tag, so the shared click listener knows which item was tapped.
 * After every add or remove, checkSelected rewrites the checked flag of every item in every group
 * from the ids MenuMethod.getRecommRc1 returns, and the list is redrawn.
 */
package com.jalnefen.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.obrivo.framework.cache.ImageLoader;
import com.jalnefen.R;
import com.jalnefen.bean.CollectBean;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.controller.MenuMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectAdapter extends BaseAdapter {
	private ImageLoader mImageLoader;
	private MyApplication app;
	/**
	 * Shared with MyApplication and keyed by food type; the checkbox listener adds to and removes
	 * from these lists in place.
	 */
	private Map<String, ArrayList<FoodsBean>> foodsList;
	private List<List<CollectBean>> list;
	private Activity act;
	/**
	 * Selects which inner list of list is shown; getCount and getView read it on every call.
	 */
	private int index = 0;
	private List<String> recommId;

	public CollectAdapter(Activity act,List<List<CollectBean>> list) {
		this.act = act;
		this.list = list;
		this.app = (MyApplication) act.getApplication();
		foodsList = app.getFoodsList();
		// Runs before the first getView, so each row's checked flag already matches the
		// recommended ids.
		checkSelected();
		mImageLoader = new ImageLoader(act);
	}

	@Override
	public int getCount() {
		return list.get(index).size();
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
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (converView == null) {
			viewHolder = new ViewHolder();
			converView = act.getLayoutInflater().inflate(
					R.layout.template_nutrition_material_listitem, null);
			viewHolder.Image = (ImageView) converView
					.findViewById(R.id.xnm_searchlist_tem_itemimage);
			viewHolder.FoodName = (TextView) converView
					.findViewById(R.id.xnm_tem_tv_foodName);
			viewHolder.Tip1 = (TextView) converView
					.findViewById(R.id.xnm_tem_tv_label);
			viewHolder.checkBox =(CheckBox) converView
					.findViewById(R.id.xnm_cb_check);
			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}
		mImageLoader.DisplayImage(list.get(index).get(position).foodImageUrl,
				act, viewHolder.Image);
		viewHolder.FoodName.setText(list.get(index).get(position).foodName);
		viewHolder.Tip1.setText("");
		viewHolder.checkBox.setChecked(list.get(index).get(position).ishecked);
		// Rows are recycled, so the position is stored on the checkbox each time it is bound
		// rather than captured once.
		viewHolder.checkBox.setTag(Integer.valueOf(position));
		viewHolder.checkBox.setOnClickListener(checkBoxClickListener);
		return converView;
	}

	private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int childPos = (Integer) v.getTag();
			boolean checked = ((CheckBox) v).isChecked();
			String foodType = list.get(index).get(childPos).foodType;
			// Unchecking removes only the first entry in that type's list whose foodId equals the
			// item's foodID.
			if (checked == false) {
				for (int i = 0;i<foodsList.get(foodType).size();i++){
				if (foodsList.get(foodType).get(i).foodId.equals(list.get(index)
						.get(childPos).foodID)) {
					foodsList.get(foodType)
							.remove(i);
					JToast.show(
							act,
							"已从清单中移除食材："
									+ list.get(index).get(childPos).foodName);
					break;
				}}
			} else {
				FoodsBean fb = MenuMethod
						.createFoodsBean(list.get(index).get(childPos).foodID);
				// New entries start at a weight of 100, which MenuAdapter shows as 约100克.
				fb.keUnit="100";
				foodsList.get(foodType).add(
						fb);
				JToast.show(act, "已将食材：" + list.get(index).get(childPos).foodName
						+ "加入到我的清单中。");
			}
			// The checked flags are rebuilt from getRecommRc1 rather than from the click, so the
			// redrawn checkbox shows whatever that list now holds.
			checkSelected();
			notifyDataSetChanged();
		}
	};

	private class ViewHolder {
		ImageView Image;
		TextView FoodName;
		TextView Tip1;
		TextView Tip2;
		CheckBox checkBox;
	}
	/**
	 * An item is checked only if its foodID equals one of the ids; every other item in every group
	 * is reset to unchecked, so no earlier flag survives the rebuild.
	 */
	public void checkSelected(){
		recommId = MenuMethod.getRecommRc1(app);
		for(int i=0;i<list.size();i++){
			for(int j=0;j<list.get(i).size();j++){
				boolean isfound = false;
				for(int r=0;r<recommId.size();r++){
					if(recommId.get(r).equals(list.get(i).get(j).foodID)){
						isfound = true;
						list.get(i).get(j).ishecked = true;
						break;
					}
				}
				if(!isfound){
					list.get(i).get(j).ishecked = false;
				}
			}
		}
	}
	/**
	 * Changes the shown group without notifying; callers must call notifyDataSetChanged for the
	 * new group's rows to appear.
	 */
	public void setIndex(int index){
		this.index = index;
	}
}
