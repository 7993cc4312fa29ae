/*
 * Base screen that adds itself to the application's activity manager on create and removes itself
 * on destroy. It also initializes the shared device configuration and forwards network state
 * changes from the broadcast listener to an overridable hook. Subclasses also get helpers to
 * inflate a layout, start another activity with optional extras, and keep a lock flag.
 */
package com.obrivo.framework.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.obrivo.framework.broadcast.NetWorkStateBroadcast;

public class BaseActivity extends FragmentActivity{
    
	private boolean isLockActivity = false;
	
	private NetWorkStateBroadcast.onNetWorkChangeListener onChangeListener = 
			new NetWorkStateBroadcast.onNetWorkChangeListener() {
		@Override
		public void onNetWorkStateChange(boolean isExistNet) {
			onNetWorkChange(isExistNet);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar is removed before super.onCreate and before any content view is set, since
		// window features must be requested first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		( (MyApplication) getApplication()).getActivityManager().pushActivity(this);
		Configure.init(this);
		NetWorkStateBroadcast.setOnNetWorkChangeListener(onChangeListener);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		( (MyApplication) getApplication()).getActivityManager()
				.popActivity(this);
		super.onDestroy();
	}
	
	/**
	 * Empty by default; subclasses override it to react when connectivity appears or disappears.
	 */
	protected void onNetWorkChange(boolean isExistNet){
		
	}
	
	public void setContentViewDefault(int id){
		View view = LayoutInflater.from(this).inflate(id, null);
		setContentView(view);
	}
	
	protected void gotoActivity(Class<? extends Activity> c,Bundle b){
		Intent intent = new Intent(this,c);
		if(b != null){
			intent.putExtras(b);
		}
		startActivity(intent);
	}
	
	protected Activity getActivity() {
		return BaseActivity.this;
	}
	
	protected boolean isLockActivity() {
		return isLockActivity;
	}

	protected void LockActivity(boolean isLockActivity) {
		this.isLockActivity = isLockActivity;
	}
}
