/*
 * Measures how long one activity stays in the foreground and posts that span, with the user ID and
 * a few device fields, to a statistics URL. resume() must come first: it caches the telephony data
 * once, then stamps the start time and the activity's class name. pause() from the same class
 * builds the request and sends it, while a different class only resets state. All state is static,
 * so one session is tracked at a time.
 */
package net.melnovo.utils;

import com.jalnefen.config.Config;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.obrivo.framework.app.MyApplication;

import java.util.HashMap;

import net.melnovo.http.JHttpService;

public class JStaAct {

	private static final String LOG_TAG = JStaAct.class.getSimpleName();
	private static final String URL = Config.STATISTICS_USING_TIMES; // 统计

	/**
	 * This is set after the first lookup so the telephony queries run only once per process.
	 */
	private static boolean isInfo = false;

	private static MyApplication app;

	private static String startActName = "";
	private static String stopActName = "";

	private static long startTime = 0;
	private static long stopTime = 0;

	private static String deviceId = "";
	private static String phoneState = "";
	private static String cellLocation = "";
	private static String deviceSoftwareVersion = "";
	private static String phoneNumber = "";
	private static String networkCountryIso = "";
	private static String networkOperator = "";
	private static String networkOperatorName = "";
	private static String networkType = "";
	private static String phoneType = "";
	private static String simCountryIso = "";
	private static String simOperator = "";
	private static String simOperatorName = "";
	private static String simSerialNumber = "";
	private static String simState = "";
	private static String subscriberId = "";
	private static String voiceMailAlphaTag = "";
	private static String voiceMailNumber = "";
	// 是否有信号，手机SD卡
	private static String iccCard = "";
	// 是否漫游
	private static String networkRoaming = "";

	private static String sdk = android.os.Build.VERSION.SDK;
	private static String model = android.os.Build.MODEL;
	private static String release = android.os.Build.VERSION.RELEASE;

	public static void resume(final Activity act) {
		getDeviceInfo(act);
		startTime = System.currentTimeMillis();
		startActName = act.getClass().getName();
	}

	public static void pause(final Activity act) {
		stopActName = act.getClass().getName();
		// A pause with no matching resume is dropped rather than sent with a wrong duration,
		// including when startActName is still "" after clear().
		if (!startActName.equals(stopActName)) {
			clear();
			return;
		}

		app = (MyApplication) act.getApplication();
		stopTime = System.currentTimeMillis();

		HashMap<String, String> params = new HashMap<String, String>();
		// A missing UserID becomes "" so that String.valueOf does not send the text "null".
		params.put("userID", String.valueOf(app.getUserInfo().get("UserID") == null ? "" : app.getUserInfo().get("UserID")));
		params.put("actName", String.valueOf(startActName));
		params.put("startTime", String.valueOf(startTime));
		params.put("stopTime", String.valueOf(stopTime));
		params.put("deviceId", deviceId);
		params.put("phoneNumber", phoneNumber);
		params.put("sdk", sdk);
		params.put("model", model);
		params.put("release", release);
		JHttpService http = new JHttpService();
		http.setShowToast(false);
		http.setContext(act);
		http.setUrl(URL);
		http.setParams(params);
		// The callbacks are empty, so the request's outcome is ignored.
		http.setListener(new JHttpService.RequestListener() {

			@Override
			public void onFail() {
			}

			@Override
			public void onSucceed(String jsonStr) {
			}

			@Override
			public void onStart() {
			}
		});
		http.executePost();
		// Toasts are disabled just for this request and then switched back on.
		http.setShowToast(true);

		// Resetting makes a second pause without a new resume fail the class-name check above.
		clear();
	}

	private static void getDeviceInfo(final Activity act) {
		if (isInfo)
			return;

		TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);

		// A null device ID or line number is stored as "" so the posted params never hold null.
		deviceId = tm.getDeviceId();
		if (deviceId == null)
			deviceId = "";

		phoneNumber = tm.getLine1Number();
		if (phoneNumber == null)
			phoneNumber = "";

		isInfo = true;
	}

	private static void clear() {
		startActName = "";
		stopActName = "";
		startTime = 0;
		stopTime = 0;
	}
}
