/*
 * Inflates the title-bar layout into itself and passes clicks on its back and menu buttons to a
 * single listener. The header is its own click listener. A click on the back id goes to
 * OnClickLeftButton and any other click to OnClickRightButton, and clicks with no listener set are
 * dropped. Callers set the title text and can hide the right button.
 */
package com.lee.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnefen.R;

/**
 * The title bar: a left (back) button, the title and a right button.
 */
public class MyTemplateHeader extends LinearLayout implements View.OnClickListener {

	private TextView tv_title;
	private View ib_menu;
	private onClickHeaderListener clickHeaderListener;

	public interface onClickHeaderListener {
		void OnClickLeftButton();

		void OnClickRightButton();
	}

	public MyTemplateHeader(Context context) {
		this(context, null);
	}

	public MyTemplateHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this layout as parent and attached, so the child views can be found with
		// findViewById right after.
		LayoutInflater.from(context).inflate(R.layout.template_header, this, true);
		tv_title = (TextView) findViewById(R.id.template_tv_title);
		ib_menu = findViewById(R.id.template_ib_menu);
		findViewById(R.id.template_ib_back).setOnClickListener(this);
		ib_menu.setOnClickListener(this);
	}

	public void setHeaderTitleText(String title) {
		tv_title.setText(title);
	}

	public void setClickHeaderListener(onClickHeaderListener listener) {
		this.clickHeaderListener = listener;
	}

	public void setRightButtonVisibility(int visibility) {
		ib_menu.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		if (clickHeaderListener == null) {
			return;
		}
		if (v.getId() == R.id.template_ib_back) {
			clickHeaderListener.OnClickLeftButton();
		} else {
			clickHeaderListener.OnClickRightButton();
		}
	}
}
