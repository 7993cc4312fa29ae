/*
 * Sends one JSON POST request on a worker thread and reports the outcome to a listener on the
 * thread that created the service. The caller sets the URL, the parameter map and the listener,
 * then calls start. The worker builds and runs the request in getJson, stores the parsed body in
 * mResult, and posts message 1 for success or 2 for failure to JsonThreadHandler. The handler then
 * calls onSucceed or onFail. mResult is written by the worker and read by the handler, and the
 * message is only sent after the write.
 */
package com.obrivo.framework.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步Json格式获取http post方式传输数据方式
 */
public class JsonHttpService {
	/**
	 * Target of the POST; start does not check it, so a bad or empty URL only surfaces as a
	 * failure from the worker.
	 */
	private String url = "";

	/** @Fields mJsonInterface : json回调接口 */
	private JsonCallBack mJsonInterface;

	/** @Fields mJsonObject : 请求json数据 */
	private JSONObject mJsonObject = null;

	/** @Fields mResult : 返回json数据 */
	private JSONObject mResult = null;

	// 异步线程
	private JsonThread jsonThread = null;

	/**
	 * Connection timeout in milliseconds; getJson applies it only to connecting, not to reading
	 * the response.
	 */
	private int timeOut = 5000;

	private Context mContext;

	/**
	 * The context is only stored; the handler field binds to the Looper of the thread running this
	 * constructor, so build the service on a thread that has one (usually the main thread).
	 */
	public JsonHttpService(Context context) {
		this.mContext = context;
		init();
	}

	public interface JsonCallBack {
		void onSucceed(JSONObject data);

		void onFail();

		void onStart();
	}

	private void init() {
		jsonThread = new JsonThread();
	}

	public void setRequestUrl(String requestUrl) {
		this.url = requestUrl;
	}

	public void setParameter(HashMap<String, String> parameter) {
		mJsonObject = transformJson(parameter);
	}

	/**
	 * A new Thread is made on every call because a Thread can be started only once. The listener
	 * must be set first or onStart throws; onStart runs after the worker is launched, so it is not
	 * ordered against the worker's progress.
	 */
	public void start() {
		jsonThread = new JsonThread();
		jsonThread.start();
		mJsonInterface.onStart();
	}

	/**
	 * Runs on the worker thread. If setParameter was never called, mJsonObject is null and
	 * toString throws; run catches that and the caller gets onFail.
	 */
	protected void getJson() throws ClientProtocolException, IOException,
			JSONException {
		HttpPost httpPost = new HttpPost(url);
		StringEntity se = new StringEntity(mJsonObject.toString(), "UTF-8");
		httpPost.setEntity(se);
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		HttpResponse httpResponse = httpclient.execute(httpPost);
		int httpStatus = httpResponse.getStatusLine().getStatusCode();
		showHttpStateInfo(httpStatus);
		// Only status 200 counts as success; for example 201 or 204 still sends message 2.
		if (httpStatus == HttpStatus.SC_OK) {
			try {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity(),"UTF-8");
				DLog.e("strResult", strResult.toString());
				// The body must be a JSON object. A top-level array or non-JSON text throws here,
				// and the catch turns that into message 2.
				mResult = new JSONObject(strResult.toString());
				// 1: 成功
				JsonThreadHandler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
				JsonThreadHandler.sendEmptyMessage(2);
			}
		} else {
			// 2: 失败
			JsonThreadHandler.sendEmptyMessage(2);
		}
		// Each call has its own client: shutting it down closes its connection, read or not.
		httpclient.getConnectionManager().shutdown();
	}  

	public void setGetJsonDataListener(JsonCallBack l) {
		this.mJsonInterface = l;
	}

	// 内部类
	private class JsonThread extends Thread {

		/**
		 * Any exception from getJson, such as a connect timeout inside execute, is turned into
		 * message 2, so every start ends in exactly one callback.
		 */
		@Override
		public void run() {
			try {
				getJson();
			} catch (Exception e) {
				e.printStackTrace();
				JsonThreadHandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * The message codes match getJson: 1 delivers mResult through onSucceed and 2 calls onFail.
	 * Both run on the Looper thread, so listeners may touch UI there.
	 */
	private Handler JsonThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mJsonInterface.onSucceed(mResult);
				break;
			case 2:
				mJsonInterface.onFail();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Copies each entry as text, so a null value becomes the string "null". For example, {a=1,
	 * b=null} gives {"a":"1","b":"null"}, and an empty map gives {}. A null map throws from
	 * entrySet, and that exception is not caught here.
	 */
	private JSONObject transformJson(HashMap<String, String> parameter) {
		JSONObject data = new JSONObject();
		try {
			Iterator<Map.Entry<String, String>> ite = parameter.entrySet().iterator();
			while (ite.hasNext()) {
				Map.Entry<String, String> entry = ite.next();
				data.put(String.valueOf(entry.getKey()),
						String.valueOf(entry.getValue()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Only logs a description for the listed codes. Any other status, such as 301 or 418, logs
	 * nothing, and the result never changes success or failure.
	 */
	private void showHttpStateInfo(int httpState) {
		if (httpState == 100) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（继续）"
					+ "部分请求已成功收到，其余的现在应该发出。");
		} else if (httpState == 101) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（切换协议）"
					+ " 请求者已要求服务器切换协议，服务器已确认并准备切换。");
		} else if (httpState == 102) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "请求正在处理中。");
		} else if (httpState == 200) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "成功处理了请求的状态代码。");
		} else if (httpState == 201) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（已创建）"
					+ " 请求成功并且服务器创建了新的资源。");
		} else if (httpState == 202) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（已接受）"
					+ " 服务器已接受请求，但尚未处理。");
		} else if (httpState == 203) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（非授权信息）"
					+ " 服务器已成功处理了请求，但返回的信息可能来自另一来源。");
		} else if (httpState == 204) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（无内容）"
					+ " 服务器成功处理了请求，但没有返回任何内容。");
		} else if (httpState == 205) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（重置内容）"
					+ " 服务器成功处理了请求，但没有返回任何内容。"
					+ " 与 204 响应不同，此响应要求请求者重置文档视图（例如，清除表单内容以输入新内容）。");
		} else if (httpState == 206) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + ","
					+ "服务器成功处理了部分 GET 请求。");
		} else if (httpState == 400) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（错误请求）"
					+ " 服务器不理解请求的语法。");
		} else if (httpState == 401) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（未授权）"
					+ " 请求要求身份验证。 " + "对于需要登录的网页，服务器可能返回此响应。");
		} else if (httpState == 402) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "未被使用的代码，被标识为“保留，以备经来使用”");
		} else if (httpState == 403) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（禁止）"
					+ " 服务器拒绝请求。");
		} else if (httpState == 404) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（未找到）"
					+ " 服务器找不到请求的网页。");
		} else if (httpState == 405) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（方法禁用）"
					+ " 禁用请求中指定的方法。");
		} else if (httpState == 406) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（不接受）"
					+ " 无法使用请求的内容特性响应请求的网页");
		} else if (httpState == 407) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（需要代理授权）"
					+ " 此状态代码与 401"
					+ "（未授权）类似，但指定请求者应当授权使用代理。"
					+ " 如果服务器返回此响应，还会指明请求者应当使用的代理。");
		} else if (httpState == 408) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（请求超时）"
					+ " 服务器等候请求时发生超时。");
		} else if (httpState == 409) {
			DLog.i(
					"HTTP请求状态",
					"状态码："
							+ httpState
							+ ","
							+ "（冲突）"
							+ " 服务器在完成请求时发生冲突。"
							+ " 服务器必须在响应中包含有关冲突的信息。"
							+ " 服务器在响应与前一个请求相冲突的 PUT 请求时可能会返回此代码，同时会附上两个请求的差异列表。");
		} else if (httpState == 410) {
			DLog.i(
					"HTTP请求状态",
					"状态码："
							+ httpState
							+ ","
							+ "（已删除）"
							+ " 如果请求的资源已永久删除，服务器就会返回此响应。"
							+ " 该代码与 404（未找到）代码相似，但在资源以前存在而现在不存在的情况下，有时会用来替代 404 代码。"
							+ " 如果资源已永久删除，您应当使用 301 指定资源的新位置。");
		} else if (httpState == 411) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（需要有效长度）"
					+ " 服务器不接受不含有效内容长度标头字段的请求。");
		} else if (httpState == 412) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（未满足前提条件）"
					+ " 服务器未满足请求者在请求中设置的其中一个前提条件。");
		} else if (httpState == 413) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（请求实体过大）"
					+ " 服务器无法处理请求，因为请求实体过大，超出服务器的处理能力。");
		} else if (httpState == 414) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（不支持的媒体类型）"
					+ " 请求的格式不受请求页面的支持。");
		} else if (httpState == 415) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（不支持的媒体类型）"
					+ " 请求的格式不受请求页面的支持。");
		} else if (httpState == 416) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（请求范围不符合要求）"
					+ " 如果页面无法提供请求的范围，则服务器会返回此状态代码。");
		} else if (httpState == 417) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（未满足期望值）"
					+ " 服务器未满足期望请求标头字段的要求。");
		} else if (httpState == 500) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（服务器内部错误）"
					+ " 服务器遇到错误，无法完成请求。");
		} else if (httpState == 501) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（尚未实施）"
					+ " 服务器不具备完成请求的功能。" + " 例如，服务器无法识别请求方法时可能会返回此代码。");
		} else if (httpState == 502) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（错误网关）"
					+ " 服务器作为网关或代理，从上游服务器收到无效响应。");
		} else if (httpState == 503) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（服务不可用）"
					+ " 服务器目前无法使用（由于超载或停机维护）。" + " 通常，这只是暂时状态。");
		} else if (httpState == 504) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（网关超时）"
					+ " 服务器作为网关或代理，但是没有及时从上游服务器收到请求。");
		} else if (httpState == 505) {
			DLog.i("HTTP请求状态", "状态码：" + httpState + "," + "（HTTP 版本不受支持）"
					+ " 服务器不支持请求中所用的 HTTP 协议版本。");
		}
	}
}
