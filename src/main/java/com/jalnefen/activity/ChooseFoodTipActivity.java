/*
 * Shows how to choose one food. The FoodID and FoodName extras are posted to a selection-info
 * endpoint. The first element of the response's "SelectionInfo" array fills five text fields and
 * gives an image URL. showDataToView hides each empty field and shows a toast when all five are
 * empty, and the progress view is visible only while the request runs.
 */
package com.jalnefen.activity;

import com.jalnefen.config.Config;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.cache.ImageLoader;
import com.jalnefen.R;
import com.lee.widget.MyTemplateHeader;

import java.util.HashMap;

import net.melnovo.http.JHttpService;
import net.melnovo.utils.JLog;
import net.melnovo.utils.JStaAct;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @ClassName: ChooseFoodTipActivity
* @Description: 选食建议
* 
*/
public class ChooseFoodTipActivity extends Activity{

	private static final String LOG_TAG = ChooseFoodTipActivity.class.getSimpleName();

	private TextView tv_Look;
	private TextView tv_Touch;
	private TextView tv_Smell;
	private TextView tv_Listen;
	private TextView tv_Taste;
	private TextView tv_tip;
	
	private ImageView iv_foodImg;

	/**
	 * The text fields start as empty strings, which showDataToView treats as having no content;
	 * they stay empty when the response has no entry.
	 */
	private String FoodID = "";
	private String FoodName = "";
	private String Look = "";
	private String Touch = "";
	private String Smell = "";
	private String Listen = "";
	private String Taste = "";

	/**
	 * The image address is built as FdImageUrl + FdImageName + ".jpg".
	 */
	private String FdImageUrl = "";
	private String FdImageName = "";

	private View mProcess;
	private MyTemplateHeader myTemplateHeader;

	private ImageLoader mImageLoader;

	/**
	 * Parses the same fields as the request listener in init and toggles the progress view the
	 * same way.
	 */
	private JsonHttpService.JsonCallBack loadDataListener = new JsonHttpService.JsonCallBack() {

		@Override
		public void onStart() {
			mProcess.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSucceed(JSONObject data) {
			try {
				JSONObject jo = (JSONObject) data.getJSONArray("SelectionInfo").opt(0);
				Look = jo.getString("Look");
				Touch = jo.getString("Touch");
				Smell = jo.getString("Smell");
				Listen = jo.getString("Listen");
				Taste = jo.getString("Taste");
				FdImageUrl = jo.getString("FdImageUrl");
				FdImageName = jo.getString("FdImageName");
				Log.i("ChooseFoodTip.MyJsonServer.JsonThreadInterface", FdImageUrl+FdImageName+".jpg");

				mImageLoader.DisplayImage(FdImageUrl+FdImageName+".jpg", ChooseFoodTipActivity.this, iv_foodImg);

				mProcess.setVisibility(View.GONE);
				showDataToView();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail() {
			mProcess.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xcft_choose_food_tip);
		getIntentData();
		init();
		initWidget();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image loader's cache when the screen is destroyed.
		mImageLoader.clearCache();
		System.gc();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JStaAct.pause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JStaAct.resume(this);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Both extras are read from the intent's Bundle, and init uses them to build the header
		// title and the request.
		FoodID = bundle.getString("FoodID");
		FoodName = bundle.getString("FoodName");
	}

	private void init() {

		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setHeaderTitleText("如何挑选" + FoodName);
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
		mProcess = findViewById(R.id.progressBar1);
		// The request parameter key is "FoodId", spelled differently from the "FoodID" extra key,
		// and it is sent along with Config.HOME_URL.
		HashMap<String, String> inData = new HashMap<String, String>();
		inData.put("FoodId", FoodID);
		inData.put("HomeURL", Config.HOME_URL);
		JHttpService http = new JHttpService();
		http.setContext(getApplicationContext());
		http.setUrl(Config.GET_SELECTION_INFO);
		http.setParams(inData);
		http.setListener(new JHttpService.RequestListener() {
			
			@Override
			public void onSucceed(String jsonStr) {
				JLog.d(LOG_TAG, "onSucceed");
		    	try {
		    		JSONObject jsonObject = new JSONObject(jsonStr);
					// JSONArray.opt returns null for an empty array instead of throwing, which the
					// check below relies on.
					JSONObject jo = (JSONObject) jsonObject.getJSONArray("SelectionInfo").opt(0);
					// A food with no selection info gets an empty array: its fields stay empty, and
					// showDataToView says there is none.
					if (jo == null) {
						mProcess.setVisibility(View.GONE);
						showDataToView();
						return;
					}
					// A missing key throws JSONException, which the catch only prints. That skips
					// the image and the view updates and leaves the progress view as it is.
					Look = jo.getString("Look");
					Touch = jo.getString("Touch");
					Smell = jo.getString("Smell");
					Listen = jo.getString("Listen");
					Taste = jo.getString("Taste");
					FdImageUrl = jo.getString("FdImageUrl");
					FdImageName = jo.getString("FdImageName");
					Log.i("ChooseFoodTip.MyJsonServer.JsonThreadInterface", FdImageUrl+FdImageName+".jpg");

					// The loader fetches the built URL into iv_foodImg with this activity as its
					// context.
					mImageLoader.DisplayImage(FdImageUrl+FdImageName+".jpg", ChooseFoodTipActivity.this, iv_foodImg);
					
					mProcess.setVisibility(View.GONE);
					showDataToView();
		    	} catch (JSONException e) {
		            e.printStackTrace();
		        }
			}
			
			@Override
			public void onStart() {
				JLog.d(LOG_TAG, "onStart");
				mProcess.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onFail() {
				JLog.d(LOG_TAG, "onFail");
				mProcess.setVisibility(View.GONE);
			}
		});
		
		http.executePost();

		// The loader is created here, after the request has been started.
		mImageLoader = new ImageLoader(this);
	}

	private void initWidget() {

		tv_tip = (TextView) findViewById(R.id.xcft_info);
		tv_Listen = (TextView) findViewById(R.id.xcft_listen);
		tv_Touch = (TextView) findViewById(R.id.xcft_touch);
		tv_Look = (TextView) findViewById(R.id.xcft_look);
		tv_Smell = (TextView) findViewById(R.id.xcft_smell);
		tv_Taste = (TextView) findViewById(R.id.xcft_taste);
		iv_foodImg = (ImageView) findViewById(R.id.xcft_foodimage);

		mProcess = findViewById(R.id.progressBar1);
	}

	private void showDataToView() {
		tv_tip.setText(FoodName);

		if (!Look.equals("")) {			
			// Each non-empty field is wrapped without spans and shown, and each empty field hides
			// its view.
			SpannableStringBuilder style = new SpannableStringBuilder(Look);
			tv_Look.setText(style);
		} else {
			tv_Look.setVisibility(View.GONE);
		}
		
		if (!Touch.equals("")) {			
			SpannableStringBuilder style = new SpannableStringBuilder(Touch);
			tv_Touch.setText(style);
		} else {
			tv_Touch.setVisibility(View.GONE);
		}
		if (!Smell.equals("")) {			
			SpannableStringBuilder style = new SpannableStringBuilder(Smell);
			tv_Smell.setText(style);
		} else {
			tv_Smell.setVisibility(View.GONE);
		}
		if (!Listen.equals("")) {			
			SpannableStringBuilder style = new SpannableStringBuilder(Listen);
			tv_Listen.setText(style);
		} else {
			tv_Listen.setVisibility(View.GONE);
		}
		if (!Taste.equals("")) {			
			SpannableStringBuilder style = new SpannableStringBuilder(Taste);
			tv_Taste.setText(style);
		} else {
			tv_Taste.setVisibility(View.GONE);
		}

		// The toast appears only when all five fields are empty, for example after an empty
		// "SelectionInfo" array.
		if (Taste.equals("") && Listen.equals("") && Smell.equals("") && Touch.equals("") && Look.equals("")) {
			showAlert();
		}

	}

	private void showAlert() {
		Toast.makeText(getApplicationContext(), "非常抱歉，暂时没有关于" + FoodName + "挑选信息", Toast.LENGTH_SHORT).show(); 
	}

	MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {
		
		@Override
		public void OnClickRightButton() {
		}
		
		@Override
		public void OnClickLeftButton() {
			// The left header button simply closes the screen.
			finish();
		}
	};
}
