/*
 * Lets a user type feedback and post it, with their user id, to a server endpoint while a modal
 * "submitting" dialog is shown. onCreate builds the dialog first, then the HTTP service and its
 * callback, then the views and button handlers. Submitting sends only non-empty text; the callback
 * closes the dialog, and when the response's "state" is "true" it thanks the user and finishes,
 * otherwise it asks them to retry.
 */
package com.jalnefen.activity;

import com.jalnefen.config.Config;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obrivo.framework.app.BaseActivity;
import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.app.MyApplication;
import com.jalnefen.R;
import com.lee.widget.MyTemplateHeader;

import java.util.HashMap;

import net.melnovo.utils.JStaAct;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity{
	private Button btn_cancel;
	private Button btn_sumbit;
	private MyTemplateHeader myTemplateHeader;
	private EditText ed_message;
	private AlertDialog alertDialog;
	private AlertDialog.Builder builder;
	private JsonHttpService jsonHttpService;
	private MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// The dialog is built before anything else because every request callback reads
		// alertDialog.
		createAlert();
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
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
	private void initData(){
		// Kept so the submit handler can read the logged-in user's id.
		app = (MyApplication) getApplication();
		jsonHttpService = new JsonHttpService(this);
		jsonHttpService.setGetJsonDataListener(jsonThreadInterface);
	}
	private void initView(){
		myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
		myTemplateHeader.setClickHeaderListener(clickHeaderListener);
		myTemplateHeader.setHeaderTitleText("反馈");
		myTemplateHeader.setRightButtonVisibility(View.INVISIBLE);
		ed_message = (EditText)findViewById(R.id.ed_message);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		// Tag 1 is cancel and tag 0 is submit; btnClickListener switches on these values.
		btn_cancel.setTag(1);
		btn_cancel.setOnClickListener(btnClickListener);
		btn_sumbit = (Button)findViewById(R.id.btn_sumbit);
		btn_sumbit.setTag(0);
		btn_sumbit.setOnClickListener(btnClickListener);
        
	}
    private void createAlert() {
    	builder = new AlertDialog.Builder(this);
    	builder.setMessage("正在提交请稍后...");
    	alertDialog = builder.create();
	}
	private View.OnClickListener btnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			switch (tag) {
			case 0:
				// Empty text gets a toast and no request; text of only spaces has non-zero length
				// and is still sent.
				if(ed_message.getText().toString().length()!=0){
					HashMap<String, String>hs = new HashMap<String, String>();
					hs.put("userId", app.getUserInfo().get("UserID"));
					hs.put("content",ed_message.getText().toString());
					jsonHttpService.setRequestUrl(Config.RETURN_MESSAGE);
					jsonHttpService.setParameter(hs);
					jsonHttpService.start();
					
				}else{
					Toast.makeText(getApplicationContext(), "不能为空！！！", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 1:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener()
	{
		@Override
		public void OnClickRightButton()
		{
		    
		}

		@Override
		public void OnClickLeftButton()
		{
			finish();
		}
	};
	JsonHttpService.JsonCallBack jsonThreadInterface = new JsonHttpService.JsonCallBack() {
		
		@Override
		public void onSucceed(JSONObject jsonObject) {
			// The dialog closes first, so it goes away whatever the response holds.
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			try {
				// "state" is compared as the string "true"; a missing key throws, which is
				// printed, and no toast appears.
				if (jsonObject.getString("state").equals("true")) {
					Toast.makeText(getApplicationContext(), "谢谢您的宝贵意见,我们会做得更好！", Toast.LENGTH_SHORT).show();
					finish();
					
				} else {
					Toast.makeText(getApplicationContext(), "提交失败,请重试...", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onStart() {
		
			// The isShowing check keeps a second start from showing the dialog again.
			if(!alertDialog.isShowing()){
				alertDialog.show();
				
			}
			
		}
		
		@Override
		public void onFail() {
			// A failed request only closes the dialog, with no message, leaving the text in place
			// for another submit.
			if(alertDialog.isShowing()){
				alertDialog.dismiss();
			}
			
		}
	};
}
