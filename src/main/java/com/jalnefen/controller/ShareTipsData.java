package com.jalnefen.controller;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareTipsData {
	
	private final static String CHECK_TIPS = "CHECK_TIPS";
	private final static String FILE_NAME = "setting";
	
	private static SharedPreferences sp;
	private static ShareTipsData temp;
	
	private ShareTipsData(){}
	
	/**
	 * Preferences are opened only on the first call, and later contexts are ignored. Mode 0 is
	 * MODE_PRIVATE.
	 */
	public static synchronized ShareTipsData getInstance(Context context)
	{
		if (temp == null)
		{
			temp = new ShareTipsData();
			sp = context.getSharedPreferences(FILE_NAME, 0);
		}
		return temp;
	}
	
	public void putCheckTips(boolean bool)
	{
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(CHECK_TIPS, bool);
		// commit writes synchronously.
		editor.commit();
	}
	
	public boolean getCheckTips()
	{
		// Reads false until a value has been written.
		return sp.getBoolean(CHECK_TIPS, false);
	}
	
}
