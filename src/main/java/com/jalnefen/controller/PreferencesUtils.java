/*
 * Reads and writes strings in the private shared-preferences file "jalnefen". Each call fetches
 * the preferences again from the given context, and putString writes synchronously with commit.
 */
package com.jalnefen.controller;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

	private static final String NAME = "jalnefen";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String def) {
		return get(context).getString(key, def);
	}

	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}
}
