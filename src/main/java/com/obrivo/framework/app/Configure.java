/*
 * Holds process-wide static configuration: screen metrics, cache and image directory paths, and a
 * network-availability flag. init fills these from an activity only while any screen metric is
 * still zero, so later calls do nothing. BaseActivity calls init on every create. Until init runs,
 * the fields keep their zero or null defaults.
 */
package com.obrivo.framework.app;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 项目配置
 * 
 */
public class Configure {
	private static String TAG = "Configure_Task";
	/// 设备屏幕宽度
	public static int screenWidth = 0;
	/// 设备屏幕高度
	public static int screenHeight = 0;
	/// 设备屏幕像素密度
	public static float screenDensity = 0.0f;
	/// app项目缓存文件目录
	public static String PATH = null;
	/// app项目图片缓存目录
	public static String IMAGE_PATH = null;
	/// 网络连接状态
	public static boolean isNetwork = false;
	/// 缓存文件目录 example：/XXX/temp/
	public static final String DEFUALT_CACHE_DIR = File.separator + "XXX" + File.separator
			+ "temp" + File.separator;

	public static void init(Activity context) {
		// Once all three metrics are nonzero, repeated calls skip all work, so the paths and the
		// network flag are not refreshed.
		if (screenDensity == 0.0f || screenWidth == 0 || screenHeight == 0) {
		     DisplayMetrics dm = new DisplayMetrics();  
		     context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		     screenDensity = dm.density;
		     screenHeight = dm.heightPixels;
		     screenWidth = dm.widthPixels;
		     PATH = context.getCacheDir().toString();  //取得本地cache目录
		     //存在sd卡时图片存储在sd卡上，否则存在本地cache
		     IMAGE_PATH = isSDCard()?Environment.getExternalStorageDirectory().getPath() + DEFUALT_CACHE_DIR + "images" + File.separator :
		    	 context.getCacheDir().getPath() + DEFUALT_CACHE_DIR + "images" + File.separator;
		     new MySharePreference(context);
		     // Captured once here; getNetWorkState returns this snapshot, which later calls to
		     // init do not update once the metrics are set.
		     isNetwork = isNetworkAvailable(context);
		     DLog.i("PATH", PATH);
		     DLog.i("IMAGE_PATH", IMAGE_PATH);
		}
	}

	/**
	 * 判断是已插入SD卡
	 */
	public static boolean isSDCard() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		return true;
	}
	
	/**
	 * 判断是否有已连接的网络
	 */
	private static boolean isNetworkAvailable(Context context) {   
		ConnectivityManager connectivity = (ConnectivityManager) context  
				.getSystemService(Context.CONNECTIVITY_SERVICE);   
		if (connectivity == null) {   
			DLog.i(TAG, "Unavailabel"); 
		} else {   
			NetworkInfo[] info = connectivity.getAllNetworkInfo();   
			if (info != null) {   
				// Returns true at the first network whose state is CONNECTED; a null manager or a
				// null array falls through to false.
				for (int i = 0; i < info.length; i++) {   
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {   
						DLog.i("NetWorkState", "Availabel");   
						return true;   
					}   
				}   
			}   
		}   
		return false;   
	}
	
	public static boolean getNetWorkState() {
		return isNetwork;
	}
}
