/*
 * A dialog in the MyDialog style that shows one line of text from an inflated layout. The
 * constructor sets the text, and setShowText can replace it later. Back presses and outside taps
 * cannot dismiss it, so the caller has to dismiss it.
 */
package com.obrivo.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnefen.R;

/** 
 *  
 * JDialog<br> 
 * 定制加载样式的对话框<br> 
 *  
 */  
public class JDialog extends Dialog{  
	
    private LayoutInflater inflater;     
    private View loadView;  
	private TextView showText;    
    
	public JDialog(Context context, String showString) {  
        super(context, R.style.MyDialog);  
        inflater = LayoutInflater.from(context);  
        loadView = inflater.inflate(R.layout.template_general_dialog_layout, null);  
        showText = (TextView)loadView.findViewById(R.id.textView1);
        showText.setText(showString);
        setContentView(loadView);  
        this.setCancelable(false);  
        this.setCanceledOnTouchOutside(false);  
    }
	
	public void setShowText(String showText){
		this.showText.setText(showText);
	}
	
}
