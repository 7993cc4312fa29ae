/*
 * Keeps one boolean, CHECK_TIPS, in the private preferences file named setting through a single
 * shared instance; getInstance must run first because it is what opens sp.
 */
package com.jalnefen.controller;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareTipsData {
	
	private final static String CHECK_TIPS = "CHECK_TIPS";
	private final static String FILE_NAME = "setting";
	
	private static SharedPreferences sp;
	private static ShareTipsData instance;
	
	private ShareTipsData(){}
	
	/**
	 * Preferences are opened only on the first call, and later contexts are ignored.
	 */
	public static synchronized ShareTipsData getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ShareTipsData();
			sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
		return instance;
	}
	
	public void putCheckTips(boolean bool)
	{
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(CHECK_TIPS, bool);
		editor.commit();
	}
	
	public boolean getCheckTips()
	{
		// Returns false until putCheckTips stores a value; commit writes synchronously.
		return sp.getBoolean(CHECK_TIPS, false);
	}
	
}
