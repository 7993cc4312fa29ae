/*
 * Reads the default display's metrics once, when constructed, and serves height, width and density
 * dpi from that stored snapshot.
 */
package com.lee.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class WindowInfo {

	private Context mContext;
	private DisplayMetrics mDisplayMetrics;

	public WindowInfo(Context context) {
		this.mContext = context;
		init();
	}
	
	/**
	 * 获取屏幕的显示参数
	 */
	private void init(){
		mDisplayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// This is filled only here, so the getters keep reporting the values taken at
		// construction, even if the display changes later.
		wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
	}
	
	/**
	 * 获取屏幕的高度像素
	 * 
	 * @return int heightPixels
	 */
	public int getHeightPixels(){
		return mDisplayMetrics.heightPixels;
	}
	
	/**
	 * 获取屏幕的宽度像素
	 * @return int widthPixels
	 */
	public int getWidthPixels(){
		return mDisplayMetrics.widthPixels;
	}
	
	/**
	 * 获取屏幕密度dpi
	 * 
	 * @return int densityDpi
	 */
	@SuppressLint("NewApi")
	public int getDensityDpi(){
		return mDisplayMetrics.densityDpi;
	}
	
}
