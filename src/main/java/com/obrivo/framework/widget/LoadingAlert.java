/*
 * Wraps a non-cancelable AlertDialog with a fixed loading message. The dialog is built once in the
 * constructor, so show and cancel can be called again and again on the same dialog, and cancel
 * dismisses it.
 */
package com.obrivo.framework.widget;

import android.app.AlertDialog;
import android.content.Context;

public class LoadingAlert {

    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mBuilder;

    private Context mContext;

    public LoadingAlert(Context context) {
        mContext = context;
        init();
    }

    public void show() {
        mAlertDialog.show();
    }
    
    public void cancel(){
    	mAlertDialog.dismiss();
    }

    private void init() {
        mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setMessage("正在加载数据...");
        mBuilder.setCancelable(false);
        mAlertDialog = mBuilder.create();
    }
}
