/*
 * Confirmation dialog for logging out the current user. The confirm button calls the TipsButton
 * callback's exitUser and then dismisses; cancel only dismisses. The constructor inflates the
 * layout and wires both buttons. setTipsButton must be called before the user can press confirm,
 * since clickConfirm calls the callback without a null check.
 */
package com.jalnefen.controller;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obrivo.framework.app.MyApplication;
import com.jalnefen.R;

/**
 * 注销用户提示框
 */
public class TipsExitUser extends Dialog {
	
	private TextView showText;
	private Button confirm;
	private Button cancel;
	private Activity act;
	private ShareTipsData sp;
	private MyApplication app;
	private Window window = null;
	
	private TipsButton tipsButton;

	private CompoundButton.OnCheckedChangeListener check = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			sp.putCheckTips(isChecked);
		}
	};

	private View.OnClickListener clickConfirm = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// exitUser runs before dismiss, so the callback acts while the dialog is still
			// showing.
			tipsButton.exitUser();
			dismiss();
		}
	};

	private View.OnClickListener clickCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	public TipsExitUser(Activity act) {
		super(act, R.style.GeneralDialog);
		this.act = act;
		app = (MyApplication) (act.getApplication());
		sp = ShareTipsData.getInstance(act);
		setContentView(R.layout.template_exituser_tips);
		initPopupWidget();
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		window.setAttributes(wl);
	}

	private void initPopupWidget() {
		showText = (TextView) findViewById(R.id.textView1);
		confirm = (Button)findViewById(R.id.button1);
		cancel = (Button) findViewById(R.id.button2);
		confirm.setOnClickListener(clickConfirm);
		cancel.setOnClickListener(clickCancel);
		// Warns that logging out deletes all personal data saved on the phone, and that registered
		// users can log in again with their account and password.
		showText.setText("注销当前用户会将手机上保存的个人数据全部删除，"
				+ "已注册的用户使用账号密码可再次登录。");
	}
	
	public void setTipsButton(TipsButton tipsButton) {
		this.tipsButton = tipsButton;
	}



	public interface TipsButton {
		void exitUser();
	}
}
