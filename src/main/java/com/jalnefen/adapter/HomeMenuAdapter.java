/*
 * Adapts a list of strings to a list view, showing one TextView per string and using the position
 * as the item id. getView reuses the row it is passed and builds a padded 16sp TextView only when
 * it gets none.
 */
package com.jalnefen.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of HomeMenuDialog: one TextView per menu name.
 */
public class HomeMenuAdapter extends BaseAdapter {
	private List<String> list;
	private Activity act;

	public HomeMenuAdapter(List<String> list, Activity act) {
		this.list = list;
		this.act = act;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(act);
			// The padding is 12 dp turned into pixels, so a screen density of 2.0 gives 24 px on
			// every side.
			int pad = (int) (12 * act.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setTextSize(16);
		}
		tv.setText(list.get(position));
		return tv;
	}
}
