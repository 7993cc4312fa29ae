/*
 * Loads the user's saved food records from the local usfoodstorage table, splits them into three
 * lists by the label in FdCollectType, and shows one list at a time. initData fills the lists and
 * stores them in listIndex in a fixed order, and the adapter is built over listIndex. The three
 * buttons act as tabs: each picks an index in the adapter and disables itself to mark the active
 * tab.
 */
package com.jalnefen.activity.search;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.obrivo.framework.app.BaseActivity;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.R;
import com.jalnefen.activity.UserDB;
import com.jalnefen.adapter.CollectAdapter;
import com.jalnefen.bean.CollectBean;
import com.jalnefen.bean.FoodsBean;
import com.lee.widget.MyTemplateHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.melnovo.utils.JStaAct;

public class CollectActivity extends BaseActivity {
	/**
	 * Holds the three lists in the order added by initData: index 0 is collectList, 1 is
	 * likesList, 2 is avoidList, matching the setIndex values used by the click handler.
	 */
	private List<List<CollectBean>> listIndex=new ArrayList<List<CollectBean>>();
	private List<CollectBean> collectList=new ArrayList<CollectBean>();
	private List<CollectBean> likesList=new ArrayList<CollectBean>();
	private List<CollectBean> avoidList=new ArrayList<CollectBean>();
	
	private MyTemplateHeader myTemplateHeader;
	private Button btnCollect,btnLikes,btnAvoid;
	private ListView listview;
	private CollectAdapter collectAdapter;
	private MyApplication app;
	private Map<String, ArrayList<FoodsBean>> foodsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		
		// initData runs first so that the adapter created in initWidgets receives listIndex
		// already holding its three lists.
		initData();
		initWidgets();

	}

	private void initData(){
		app=(MyApplication) getApplication();
		foodsList=app.getFoodsList();
		// Rows are read newest ID first, and each list keeps that order because beans are appended
		// in cursor order.
		String sql= "SELECT * FROM usfoodstorage ORDER BY ID DESC;";
		UserDB userdb=UserDB.getInstance();
		Cursor cursor=userdb.rawQuery(sql);
		// With a null cursor the three lists stay empty, but they are still added to listIndex, so
		// indices 0 to 2 exist.
		if(cursor!=null){
			while(cursor.moveToNext()){
        		CollectBean cb=new CollectBean();
        		cb.collectType=cursor.getString(cursor.getColumnIndex("FdCollectType"));
        		cb.foodID=cursor.getString(cursor.getColumnIndex("FdId"));
        		cb.foodName=cursor.getString(cursor.getColumnIndex("FdName"));
        		cb.foodImageUrl=cursor.getString(cursor.getColumnIndex("FdImageUrl"));
        		cb.foodType=cursor.getString(cursor.getColumnIndex("FdCategory"));
        		// A row whose label matches none of the three is built but added to no list, so it
        		// is dropped.
        		if(cursor.getString(cursor.getColumnIndex("FdCollectType")).equals("收藏")){
        			collectList.add(cb);
        		}else if(cursor.getString(cursor.getColumnIndex("FdCollectType")).equals("喜爱")){
        			likesList.add(cb);
        		}else if(cursor.getString(cursor.getColumnIndex("FdCollectType")).equals("忌食")){
        			avoidList.add(cb);
        		}
        	}
			cursor.close();
		}
		// The order of these three adds fixes which index selects which list.
		listIndex.add(collectList);
		listIndex.add(likesList);
		listIndex.add(avoidList);
	}
	
	
	private void initWidgets(){
		myTemplateHeader=(MyTemplateHeader) findViewById(R.id.MyTemplateHeader);
		myTemplateHeader.setHeaderTitleText("收藏");
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
		
		btnCollect=(Button) findViewById(R.id.xus_btn_btn1);
		btnCollect.setTag("btnCollect");
		btnCollect.setOnClickListener(click);
		// The screen starts with the first tab marked active, because only its button is disabled.
		btnCollect.setEnabled(false);
		btnLikes=(Button) findViewById(R.id.xus_btn_btn2);
		btnLikes.setTag("btnLikes");
		btnLikes.setOnClickListener(click);
		btnLikes.setEnabled(true);
		btnAvoid=(Button) findViewById(R.id.xus_btn_btn3);
		btnAvoid.setTag("btnAvoid");
		btnAvoid.setOnClickListener(click);
		btnAvoid.setEnabled(true);
		
		listview=(ListView) findViewById(R.id.listView1);	
		collectAdapter=new CollectAdapter(CollectActivity.this, listIndex);
		listview.setAdapter(collectAdapter);
	}
	
	private View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag set in initWidgets tells the buttons apart; each branch selects one list
			// index and disables only its own button.
			String tag=v.getTag().toString();
			if(tag.equals("btnCollect")){
				
				collectAdapter.setIndex(0);
				btnCollect.setEnabled(false);
				btnLikes.setEnabled(true);
				btnAvoid.setEnabled(true);
			}else if(tag.equals("btnLikes")){
				
				collectAdapter.setIndex(1);
				btnCollect.setEnabled(true);
				btnLikes.setEnabled(false);
				btnAvoid.setEnabled(true);
			}else if(tag.equals("btnAvoid")){
				
				collectAdapter.setIndex(2);
				
				btnCollect.setEnabled(true);
				btnLikes.setEnabled(true);
				btnAvoid.setEnabled(false);
			}
			// Without this call the list view would keep showing the rows of the previously
			// selected list.
			collectAdapter.notifyDataSetChanged();
		}
	};
    
   MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {
		@Override
		public void OnClickLeftButton() {
			CollectActivity.this.finish();
		}
		@Override
		public void OnClickRightButton() {
		
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// JStaAct.pause is paired with JStaAct.resume in onResume.
		JStaAct.pause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JStaAct.resume(this);
	}
}
