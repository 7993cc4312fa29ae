/*
 * Shows a popup menu dialog that lists fixed account and app actions, rendered by HomeMenuAdapter
 * into the layout's list view. showDialog drives the setup in order: content view, window
 * animation and position, list data, then the adapter, and finally show. Touching outside the
 * dialog closes it.
 */
package com.jalnefen.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.jalnefen.R;
import com.jalnefen.adapter.HomeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuDialog extends Dialog{
	private Activity act;
	private Window window = null;
	private List<String> menuList;
	private HomeMenuAdapter homeMenuAdapter;
	private ListView listview = null;

    public HomeMenuDialog(Activity act){
        super(act, R.style.HomeMenuDialog);
  
        this.act = act;
    }

    /**
     * Order matters here. setContentView must run before initWidgets looks up R.id.listview, and
     * initListData must fill menuList before the adapter is built from it.
     */
    public void showDialog() {
        this.setContentView(R.layout.dialog_home_menu);
        windowDeploy();
        initListData();
        initWidgets();
        this.setCanceledOnTouchOutside(true);
        this.show();
    }

   
    private void initWidgets() {
        listview = (ListView) this.findViewById(R.id.listview);
        homeMenuAdapter = new HomeMenuAdapter(menuList,act);
        listview.setAdapter(homeMenuAdapter);
    }
    
    private void initListData() {
    	menuList = new ArrayList<String>();
    	menuList.add("修改资料");
    	menuList.add("收藏食材");
    	menuList.add("新手指南");
    	menuList.add("分享到...");
    	menuList.add("反馈意见");
    	menuList.add("关于吃啥菜");
    	menuList.add("注销用户");
	}
    
    public void windowDeploy() {
        window = this.getWindow(); // 得到对话框的窗口．

        window.setWindowAnimations(R.style.mypopwindow_anim_style); // 设置窗口弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();
        // Offsets of zero leave the dialog at the position its style gives it.
        wl.x = 0; // ｘ小于0左移，大于0右移
        wl.y =  0; // ｙ小于0上移，大于0下移
        window.setAttributes(wl);
    }
}
