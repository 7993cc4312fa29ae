/*
 * Wraps each android.util.Log level in the same pattern. The message goes through String.valueOf,
 * and any exception from the logger is swallowed after a warning under DLog's own tag. Each method
 * returns what Log returned, or 0 when it threw.
 */
package com.obrivo.framework.app;

import android.util.Log;

/**
 * Log wrapper. A null msg is logged as "null" (android.util.Log refuses a null message).
 */
public class DLog {

	private static final String LOG_TAG = DLog.class.getSimpleName();

	public static int v(String tag, String msg) {
		try {
			return Log.v(tag, String.valueOf(msg));
		} catch (Exception e) {
			Log.w(LOG_TAG, "DLog.v() throw Exception!");
		}
		// Reached only when the Log call threw.
		return 0;
	}

	public static int d(String tag, String msg) {
		try {
			return Log.d(tag, String.valueOf(msg));
		} catch (Exception e) {
			Log.w(LOG_TAG, "DLog.d() throw Exception!");
		}
		return 0;
	}

	public static int i(String tag, String msg) {
		try {
			return Log.i(tag, String.valueOf(msg));
		} catch (Exception e) {
			Log.w(LOG_TAG, "DLog.i() throw Exception!");
		}
		return 0;
	}

	public static int w(String tag, String msg) {
		try {
			return Log.w(tag, String.valueOf(msg));
		} catch (Exception e) {
			Log.w(LOG_TAG, "DLog.w() throw Exception!");
		}
		return 0;
	}

	public static int e(String tag, String msg) {
		try {
			return Log.e(tag, String.valueOf(msg));
		} catch (Exception e) {
			Log.w(LOG_TAG, "DLog.e() throw Exception!");
		}
		return 0;
	}
}
