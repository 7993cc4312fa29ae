package net.melnovo.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.melnovo.utils.JLog;
import net.melnovo.utils.JNetworkDetector;
import net.melnovo.utils.JToast;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求服务<br>
 * 将传递进来的键值对参数转化为json字符串,提交请求<br>
 * 设置请求监听器来监听请求的过程,网络请求和网络应答均在异步线程，请求的状态通过UI线程告知调用者<br> 
 * UI线程有三种状态：请求开始、请求成功、还有请求失败。<br> 
 */
public class JHttpService {
	private static final String LOG_TAG = JHttpService.class.getSimpleName();

	/** Constant attribute for POST request method. */
	public static final int REQUEST_POST = 0;
	/** Constant attribute for GET request method. */
	public static final int REQUEST_GET = 1;

	/** If no net, show a toast pop-up to tell users.*/
	private static final String NO_NET = "网络不给力哦";
	
	private HttpPost httpPost;	
	private HttpGet httpGet;
	
	/** Context where this JHttpService is running.*/
	private Context context;
	/** Parameters to pass to each request.*/
	private HashMap<String, String> params;
	/** The request url*/
	private String url;
	/** Listener to hook the whole status of this REST request.*/
	private RequestListener listener;
	/** Decide to show toast when detect no net connection.*/
	private boolean showToast = true;

    /**
     * To determine whether the network is connected and parameters is available<br>
     * to decide whether to execute this request
     * <br>and hook listener into the loop
     */
	public void executePost() {
		// POST needs params, while GET does not. Nothing is called on the listener when this check
		// fails.
		if( params == null || url == null || context == null || listener == null ){
			JLog.w(LOG_TAG, "Please set the parameters and url and context and listener at first.");
			return;
		}
				
		// The no-network toast is shown only when showToast is true. With it false, the request
		// goes ahead even without a connection.
		if (!JNetworkDetector.detect(context) && showToast) {
			JToast.show(context, NO_NET);
		} else {
			listener.onStart();			
			connect(REQUEST_POST);
		}
	}
	
	/**
	 * To determine whether the network is connected and parameters is available<br>
     * to decide whether to execute this request.<br>
     * And hook listener into the loop.
	 */
	public void executeGet() {
		if( url == null || context == null || listener == null ){
			JLog.w(LOG_TAG, "Please set the parameters and url and context and listener at first.");
			return;
		}
		
		// GET ignores showToast and never sends a request without a connection.
		if (!JNetworkDetector.detect(context) ) {
			JToast.show(context, NO_NET);
		} else {
			listener.onStart();
			connect(REQUEST_GET);
		}
	}

	/**
	 * To connect in background thread via HTTP protocol
	 * @param requestWay
	 */
	private void connect(int requestWay) {		
		// A bad URL or encoding is logged here and ends the request with onFail, after the
		// listener's onStart.
		try {
			if ( requestWay == REQUEST_POST) {
				JRestTask task = new JRestTask(REQUEST_POST);
				httpPost = new HttpPost(new URI(url));
				// The body is the params as one JSON object in UTF-8, for example {"page":"2"}.
				StringEntity se = new StringEntity(transformJson(params).toString(), "UTF-8");
				httpPost.setEntity(se);
				task.execute(httpPost);
			} else if ( requestWay == REQUEST_GET ) {
				JRestTask task = new JRestTask(REQUEST_GET);
				httpGet = new HttpGet(new URI(url));
				task.execute(httpGet);
			}
		} catch (URISyntaxException e) {
			JLog.e(LOG_TAG, "url ERROR! Some information could not be parsed while creating a URI.");
			listener.onFail();
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			JLog.e(LOG_TAG, "Parameter unavailable, please check it.");
			listener.onFail();
		}
	}
	
	/**
	 * 将传递过来的键值对参数转换为JSONObject
	 * @param inData
	 * @return
	 */
	private JSONObject transformJson(HashMap<String, String> inData) {
		JSONObject jsonObject = new JSONObject(); 
		try {
			Iterator<Map.Entry<String, String>> ite = inData.entrySet().iterator();
			while (ite.hasNext()) {
				Map.Entry<String, String> entry = ite.next();
				// A null key or value becomes the string "null".
				jsonObject.put(String.valueOf(entry.getKey()),
						String.valueOf(entry.getValue()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public RequestListener getListener() {
		return listener;
	}
	
	public boolean isShowToast() {
		return showToast;
	}

	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}

	/**
	 * Request Callback Listener
	 */
	public interface RequestListener {
		/** The REST request is started.*/
		void onStart();

		/**
		 * Success for the REST request.
		 * 
		 * @param result
		 *            Response return
		 */
		void onSucceed(String result);

		/**
		 * Fail for the REST request.
		 */
		void onFail();
	}
	
	/**
	 * Request Performing Task
	 */
	private class JRestTask extends AsyncTask<HttpUriRequest, Void, String> {
		private static final int CONNECTION_TIMEOUT = 3000;
		private static final int RESPONSE_TIMEOUT = 8000;

		private HttpClient mClient;
		
		private int requestType = 0;		

		public JRestTask(int type) {
			// Every task builds its own client, so no connection state is shared between requests.
			mClient = new DefaultHttpClient();

			this.requestType = type;
		}

		@Override
		protected String doInBackground(HttpUriRequest... params) {
			String response = "";		
			String entity = null;
			try {
				HttpUriRequest request = params[0];

				// Allows 3 seconds to connect and 8 seconds between reads of the response.
				mClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
				mClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIMEOUT);
				
				HttpResponse serverResponse = mClient.execute(request);
				response = EntityUtils.toString(serverResponse.getEntity(),"UTF-8");

					Log.i(LOG_TAG, response); //Log the response from server
					// Keeps only the outermost braces, so "cb({...});" becomes "{...}". Without a
					// '{' or a '}', substring throws and the request ends as a failure.
					response = response.substring(response.indexOf('{'), response.lastIndexOf('}') + 1);
				if (requestType == REQUEST_POST) {
					// Parse once to make sure the response is valid JSON
					JSONObject json = new JSONObject(response);
					entity = response; 
				} else {
					if (response != null)
						JLog.d("response", response);
					entity = response;
				}				
			} catch (SocketTimeoutException ste) {
				ste.printStackTrace();
				JLog.e(LOG_TAG, "Request or Response Timeout");
			} catch (IOException ioe) {
				ioe.printStackTrace();
				JLog.e(LOG_TAG, "throw IOException");
			} catch (Exception e) {
				e.printStackTrace();
				JLog.e("response", response);
			}

			return entity;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, where null means failure of any kind. The listener is read
			// now, not when the request started.
			if (result == null) {
				listener.onFail();
			} else {
				listener.onSucceed(result);
			}
		}
	}
}
