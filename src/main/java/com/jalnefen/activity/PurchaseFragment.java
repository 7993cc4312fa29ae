/*
 * Lists the foods to buy from the food map held by MyApplication and redraws the list whenever a
 * menu-changed broadcast arrives. onCreate builds the adapter over that shared map before
 * onCreateView attaches it to the list. The receiver is registered only between onResume and
 * onPause, so broadcasts sent while the fragment is paused are not received.
 */
package com.jalnefen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.R;
import com.jalnefen.adapter.PurchaseAdapter;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 购买清单界面
 */
public class PurchaseFragment extends Fragment {

	private static final String LOG_TAG = PurchaseFragment.class
			.getSimpleName();

	private MyApplication app;

	private View contentView = null;

	/**
	 * Taken from MyApplication and handed to the adapter; this fragment never modifies it itself.
	 */
	private Map<String, ArrayList<FoodsBean>> foodsList;
	private HashMap<String, String> userInfo;
	private LayoutInflater inflater;
	private String[] foodsType = Config.FOODS_TYPE;

	// 界面控件
	private TextView footerTextView;
	private ListView listView;
	private PurchaseAdapter purchaseAdapter;

	private UpdateReceive updateReceive;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DLog.d(LOG_TAG, "onCreate()");

		initVar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DLog.d(LOG_TAG, "onCreateView()");

		// Inflated without a parent, so layout_* attributes on the layout's root element are not
		// applied at this point.
		contentView = inflater.inflate(R.layout.fragment_purchase,
				null);

		initWidgets();

		return contentView;
	}

	private void initWidgets() {
		footerTextView = new TextView(getActivity().getApplicationContext());
		// The footer is an empty row 100 pixels high, not dp, leaving blank space below the last
		// item.
		footerTextView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 100));

		listView = (ListView) contentView.findViewById(R.id.listView1);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		listView.addFooterView(footerTextView);
		listView.setAdapter(purchaseAdapter);
	}

	private void initVar() {
		// Runs from onCreate, so the fragment must already be attached to an activity whose
		// Application is a MyApplication.
		app = (MyApplication) getActivity().getApplication();

		inflater = LayoutInflater.from(getActivity());
		foodsList = app.getFoodsList();
		userInfo = app.getUserInfo();
		purchaseAdapter = new PurchaseAdapter(foodsList, getActivity(),
				inflater);
	}

	@Override
	public void onPause() {
		super.onPause();
		DLog.d(LOG_TAG, "onPause()");
		// 注销广播
		getActivity().unregisterReceiver(updateReceive);
	}

	@Override
	public void onResume() {
		super.onResume();
		DLog.d(LOG_TAG, "onResume()");
		// 注册广播
		updateReceive = new UpdateReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.MENU_CHANGED_ACTION);
		// A fresh receiver is created on each resume, and this same instance is unregistered in
		// onPause, so registrations stay balanced.
		getActivity().registerReceiver(updateReceive, filter);
	}

	// 广播接收
	private class UpdateReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Tells the list to re-read the adapter's data after another screen broadcasts
			// Config.MENU_CHANGED_ACTION.
			purchaseAdapter.notifyDataSetChanged();
			listView.invalidate();// 刷新
			DLog.d(LOG_TAG, "onReceive");
		}
	}

}
