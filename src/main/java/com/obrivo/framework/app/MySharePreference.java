/*
 * Opens the private shared-preferences file "obrivo" once, at construction, and keeps it for the
 * object's life.
 */
package com.obrivo.framework.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences.
 */
public class MySharePreference {

	private static final String NAME = "obrivo";

	private SharedPreferences preferences;

	public MySharePreference(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
