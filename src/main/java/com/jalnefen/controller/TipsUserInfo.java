/*
 * Prompt shown when the user's profile is incomplete. Confirm opens UserInfoActivity from the
 * owning activity, cancel calls the TipsCancel callback's cancelAndRecomm, and either button then
 * dismisses the dialog. The checkbox state is written to ShareTipsData on every change.
 * setTipsCancel must be called before cancel is pressed, since clickCancel uses the callback
 * without a null check.
 */
package com.jalnefen.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obrivo.framework.app.MyApplication;
import com.jalnefen.R;
import com.jalnefen.activity.UserInfoActivity;

public class TipsUserInfo extends Dialog {
	private TextView showText;
	private CheckBox tipsCheckBox;
	private Button confirm;
	private Button cancel;
	private Activity act;
	private ShareTipsData sp;
	private MyApplication app;
	private Window window = null;
	
	private TipsCancel tipsCancel;

	private CompoundButton.OnCheckedChangeListener check = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Writes each toggle at once, so the stored value follows the last state however the
			// dialog is later closed.
			sp.putCheckTips(isChecked);
		}
	};

	private View.OnClickListener clickConfirm = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts the activity with the dialog's owner as context, before dismissing.
			Intent intent = new Intent(act, UserInfoActivity.class);
			act.startActivity(intent);
			dismiss();
		}
	};

	private View.OnClickListener clickCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			tipsCancel.cancelAndRecomm();
			dismiss();
		}
	};

	public TipsUserInfo(Activity act) {
		super(act, R.style.GeneralDialog);
		this.act = act;
		app = (MyApplication) (act.getApplication());
		sp = ShareTipsData.getInstance(act);
		setContentView(R.layout.template_userinfo_tips);
		initPopupWidget();
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		window.setAttributes(wl);
	}

	private void initPopupWidget() {
		showText = (TextView) findViewById(R.id.textView1);
		tipsCheckBox = (CheckBox)findViewById(R.id.checkBox1);
		confirm = (Button)findViewById(R.id.button1);
		cancel = (Button) findViewById(R.id.button2);
		tipsCheckBox.setOnCheckedChangeListener(check);
		confirm.setOnClickListener(clickConfirm);
		cancel.setOnClickListener(clickCancel);
		// Tells the user the profile is incomplete and asks them to fill it in. Without it, foods
		// are recommended as for a standard normal person.
		showText.setText("您的个人资料不完善，请填写！\n" +
				"完善个人资料后我们将为你推荐符合你营养需求的食材，" +
				"不填写我们将以标准的正常人推荐食材。");
		
	}
	
	public void setTipsCancel(TipsCancel tipsCancel) {
		this.tipsCancel = tipsCancel;
	}



	public interface TipsCancel {
		void cancelAndRecomm();
	}
}
