/*
 * Wraps android.util.Log so each level can be switched off at runtime. A level writes only when
 * the global flag or that level's own flag is set. It returns Log's result, or 0 when the level is
 * suppressed or the call throws.
 */
package net.melnovo.utils;

import android.util.Log;

public class JLog {

	private static final String LOG_TAG = JLog.class.getSimpleName();

	/**
	 * While this is true every level logs, so the per-level flags only take effect after
	 * setMbDebug(false).
	 */
	private static boolean mbDebug = true;
	private static boolean mbVDebug = false;
	private static boolean mbDDebug = false;
	private static boolean mbIDebug = true;
	private static boolean mbWDebug = true;
	private static boolean mbEDebug = true;

	public static int v(String tag, String msg) {
		// Either flag enables output, so with the defaults verbose still logs even though mbVDebug
		// is false.
		if (mbDebug || mbVDebug)
			try {
				return Log.v(tag, msg);
			} catch (Exception e) {
				// The failure is reported under this class's own tag and swallowed, so callers
				// never see an exception.
				Log.w(LOG_TAG, "JLog.v() throw Exception!");
			}

		return 0;
	}

	public static int d(String tag, String msg) {
		if (mbDebug || mbDDebug)
			try {
				return Log.d(tag, msg);
			} catch (Exception e) {
				Log.w(LOG_TAG, "JLog.d() throw Exception!");
			}

		return 0;
	}

	public static int i(String tag, String msg) {
		if (mbDebug || mbIDebug)
			try {
				return Log.i(tag, msg);
			} catch (Exception e) {
				Log.w(LOG_TAG, "JLog.i() throw Exception!");
			}

		return 0;
	}

	public static int w(String tag, String msg) {
		if (mbDebug || mbWDebug)
			try {
				return Log.w(tag, msg);
			} catch (Exception e) {
				Log.w(LOG_TAG, "JLog.w() throw Exception!");
			}

		return 0;
	}

	public static int e(String tag, String msg) {
		if (mbDebug || mbEDebug)
			try {
				return Log.e(tag, msg);
			} catch (Exception e) {
				Log.w(LOG_TAG, "JLog.e() throw Exception!");
			}

		return 0;
	}

	public static void setMbDebug(boolean mbDebug) {
		JLog.mbDebug = mbDebug;
	}

	public static void setMbIDebug(boolean mbIDebug) {
		JLog.mbIDebug = mbIDebug;
	}

	public static void setMbVDebug(boolean mbVDebug) {
		JLog.mbVDebug = mbVDebug;
	}

	public static void setMbDDebug(boolean mbDDebug) {
		JLog.mbDDebug = mbDDebug;
	}

	public static void setMbWDebug(boolean mbWDebug) {
		JLog.mbWDebug = mbWDebug;
	}

	public static void setMbEDebug(boolean mbEDebug) {
		JLog.mbEDebug = mbEDebug;
	}
}
