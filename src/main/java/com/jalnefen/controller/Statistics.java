/*
 * Sends the current user's UserID to Config.STATISTICS_USING through JsonHttpService and ignores
 * the reply.
 */
package com.jalnefen.controller;

import com.jalnefen.config.Config;
import android.app.Activity;

import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.app.MyApplication;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提交该APP的使用情况
 * */
public class Statistics {
	
	/**
	 * Static, so each call replaces the previous service object.
	 */
	private static JsonHttpService http;
	
	public static boolean submitActivity(Activity act){
		
		MyApplication app = (MyApplication) act.getApplication();
		boolean sign = true;
		
		try {
			
			HashMap<String, String> param = new HashMap<String, String>();
			String userID = app.getUserInfo().get("UserID");
			param.put("userID", userID);
			
			http = new JsonHttpService(act);
			http.setRequestUrl(Config.STATISTICS_USING);
			http.setParameter(param);
			// All three callbacks are empty, so the request's outcome never reaches the caller;
			// the returned flag is false only when building or starting the request throws, for
			// example when getUserInfo() returns null.
			http.setGetJsonDataListener(new JsonHttpService.JsonCallBack() {
				
				@Override
				public void onSucceed(JSONObject json) {}
				
				@Override
				public void onStart() {}
				@Override
				public void onFail() {}
			});
			
			http.start();
		} catch (Exception e) { sign = false; }
		
		return sign;
	}
}
