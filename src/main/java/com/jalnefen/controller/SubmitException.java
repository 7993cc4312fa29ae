/*
 * Sends a piece of text to the Config.SUBMIT_EXCEPTION endpoint through JsonHttpService, under the
 * "text" parameter, in one static call.
 */
package com.jalnefen.controller;

import com.jalnefen.config.Config;
import android.content.Context;

import com.obrivo.framework.app.JsonHttpService;

import java.util.HashMap;

import org.json.JSONObject;

public class SubmitException {
	private static JsonHttpService http;
	public static boolean submitException(Context context, String text)
	{
		boolean isSubmitSuccess = false;
		try{
			HashMap<String, String> indata = new HashMap<String, String>();
			indata.put("text", text);
			http = new JsonHttpService(context);
			http.setRequestUrl(Config.SUBMIT_EXCEPTION);
			http.setParameter(indata);
			http.setGetJsonDataListener(new JsonHttpService.JsonCallBack() {
				@Override
				public void onSucceed(JSONObject response) {
				}
				@Override
				public void onStart() {}
				@Override
				public void onFail() {}
			});
			http.start();
			// True here only means the request was set up and start() returned without throwing.
			// The callbacks are empty, so the request's own success or failure never changes the
			// result.
			isSubmitSuccess = true;
		}catch (Exception e) {
			isSubmitSuccess = false;
		}
		return isSubmitSuccess;
	}
}
