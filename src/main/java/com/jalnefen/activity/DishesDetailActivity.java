/*
 * Shows one dish's details: it reads DishesId from the launching Intent, requests
 * Url.GET_DISHES_DETAIL through a JsonHttpService, and turns the reply into up to seven sections
 * covering efficacy, taste, crafts, three ingredient lists and the cooking steps. onCreate's order
 * matters: initView binds the views, createLoadAlert builds the dialog that the callback's onStart
 * shows, init reads the id and attaches the callback, and only then does the request start. The
 * callback fills value in the same order as tip and res, and setDataToView adds only the sections
 * whose text is not blank. A single click listener dispatches on Integer view tags for back, menu,
 * collect and one of the four buttons.
 */
package com.jalnefen.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivo.framework.app.BaseActivity;
import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JsonHttpService;
import com.obrivo.framework.cache.ImageLoader;
import com.jalnefen.R;
import com.jalnefen.activity.search.CollectActivity;
import com.jalnefen.activity.search.DishesResultActivity;
import com.jalnefen.request.Url;
import com.jalnefen.res.CR;

import java.util.HashMap;

import net.melnovo.utils.JStaAct;

import org.json.JSONException;
import org.json.JSONObject;

public class DishesDetailActivity extends BaseActivity{
	private final String TAG = "DishesDetailActivity_Task";

	/**
	 * tip, value and res are parallel arrays: index i supplies the label, the text and the icon of
	 * section i, and index 6 is the steps section, which is laid out differently.
	 */
	private String[] tip = { "功效", "口味", "工艺", "主料", "辅料", "调料", "做法" };
	/**
	 * Filled only in onSucceed; setDataToView reads all seven entries, so it runs only after they
	 * are set.
	 */
	private String[] value = new String[7];
	/**
	 * The three ingredient strings start as "" because onSucceed appends to them rather than
	 * assigning.
	 */
	private String DishesImageUrl = "", DishesImageName,
			DishesId, DishesName, str_dishesEfficacy = "", str_Taste = "",
			str_Crafts = "", str_MainIngredients = "",
			str_AuxiliaryIngredients = "", str_Condiment = "", step = "";

	private LinearLayout ll_tip, ll_contentView;
	private ImageView iv_backImage, iv_back, iv_collect,iv_rightBack = null;
	private TextView tv_name;
	private Button btn1 ,btn2,btn3,btn4;

	private int[] res = {R.drawable.ic_food_tip7, R.drawable.ic_dishes_tip2,
			R.drawable.ic_dishes_tip3, R.drawable.ic_dishes_tip4,
			R.drawable.ic_dishes_tip5, R.drawable.ic_dishes_tip6,
			R.drawable.ic_dishes_tip7 };

	private JsonHttpService jsonHttpService;
	private AlertDialog.Builder loadBuilder;
	private AlertDialog loadAlert;
	
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initView();
		createLoadAlert();
		init();
		getDishesFromHttp(DishesId);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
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

	private void initView()
	{
		setContentView(R.layout.activity_dishes_detail2);
		
		ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
		ll_contentView = (LinearLayout) findViewById(R.id.ll_contentView);
		// Stays hidden until setDataToView shows it after a successful reply.
		ll_contentView.setVisibility(View.INVISIBLE);

		iv_backImage = (ImageView) findViewById(R.id.iv_image);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		// Tags are Integer constants matched in btnClickListener; the switch there casts every tag
		// to Integer.
		iv_back.setTag(BTN_RETU);
		iv_back.setOnClickListener(btnClickListener);
		
		iv_rightBack = (ImageView) findViewById(R.id.template_ib_menu);
		iv_rightBack.setTag(BTN_MENU);
		iv_rightBack.setOnClickListener(btnClickListener);
		
		iv_collect = (ImageView) findViewById(R.id.template_collect);
		iv_collect.setTag(BTN_COLLECT);
		iv_collect.setOnClickListener(btnClickListener);

		tv_name = (TextView) findViewById(R.id.tv_name);
		btn1 = (Button) findViewById(R.id.xdd_btn_btn1);
		// The four buttons get tags 0 to 3; only btn3's tag 2 equals BTN_30, so it alone is
		// disabled on click, and the other three match no case.
		btn1.setTag(0);
		btn1.setOnClickListener(btnClickListener);
		btn2 = (Button) findViewById(R.id.xdd_btn_btn2);
		btn2.setTag(1);
		btn2.setOnClickListener(btnClickListener);
		btn3 = (Button) findViewById(R.id.xdd_btn_btn3);
		btn3.setTag(2);
		btn3.setOnClickListener(btnClickListener);
		btn4 = (Button) findViewById(R.id.xdd_btn_btn4);
		btn4.setTag(3);
		btn4.setOnClickListener(btnClickListener);
		

	}

	private void init()
	{
		Intent intent = getIntent();
		// DishesId must arrive in the Intent extras; it is the only parameter of the detail
		// request.
		DishesId = intent.getExtras().getString("DishesId");
		jsonHttpService = new JsonHttpService(this);
		jsonHttpService.setGetJsonDataListener(onJsonListener);
		
		imageLoader = new ImageLoader(this);
		
		imageLoader.setImageCompress(1);
	}

	private void getDishesFromHttp(String DishesId)
	{
		HashMap<String, String> inData = new HashMap<String, String>();
		inData.put("DishesId", DishesId);
		jsonHttpService.setRequestUrl(Url.GET_DISHES_DETAIL);
		jsonHttpService.setParameter(inData);
		jsonHttpService.start();
	}

	private JsonHttpService.JsonCallBack onJsonListener = new JsonHttpService.JsonCallBack()
	{

		@Override
		public void onStart()
		{
			// loadAlert exists by now because createLoadAlert runs before init in onCreate.
			loadAlert.show();
		}

		@Override
		public void onSucceed(JSONObject jsonObject)
		{
			try
			{
				if (loadAlert.isShowing())
				{
					loadAlert.dismiss();
				}
				// Only the first element of the "Dishes" array is read. An empty array (no such
				// dish) throws JSONException here, and the page stays empty as on a failed request.
				JSONObject jo = jsonObject.getJSONArray("Dishes").getJSONObject(0);

				DishesImageUrl = jo.getString("DishesImageUrl");
				DishesImageName = jo.getString("DishesImageName");
				DishesName = jo.getString("DishesName");
				// The full image address is the base URL with the name and ".jpg" appended, e.g.
				// base "img/" and name "fish" give "img/fish.jpg".
				DishesImageUrl = DishesImageUrl+DishesImageName+".jpg";

				str_dishesEfficacy = jo.getString("DishesEfficacy");
				str_Taste = jo.getString("DishesTaste");
				str_Crafts = jo.getString("DishesCrafts");

				// Names and dosages are "###" lists paired by position. A name past the end of the
				// dosage list (split also drops trailing empty dosages) gets an empty dosage. For
				// example, "egg###tomato" with "2###1" gives "egg:2；tomato:1". Empty names are skipped.
				String[] tmp_dishesMainIngredients = jo.getString(
						"DishesMainIngredients").split("###");
				String[] tmp_dishesMainIngredientsDosage = jo.getString(
						"DishesMainIngredientsDosage").split("###");

				for (int i = 0; i < tmp_dishesMainIngredients.length; i++)
				{
					if (!tmp_dishesMainIngredients[i].equals(""))
					{
						str_MainIngredients = str_MainIngredients
								+ tmp_dishesMainIngredients[i]
								+ ":"
								+ (i < tmp_dishesMainIngredientsDosage.length ? tmp_dishesMainIngredientsDosage[i] : "")
								+ "；";
					}
				}
				// Cuts the single "；" left after the last pair; the check keeps substring from
				// getting -1 when every name was empty.
				if (!str_MainIngredients.equals(""))
				{
					str_MainIngredients = str_MainIngredients.substring(0,
							str_MainIngredients.length() - 1);

				}

				tmp_dishesMainIngredients = null;
				tmp_dishesMainIngredientsDosage = null;

				// Same pairing rule as above, applied to the seasoning fields, whose result goes
				// into the auxiliary-ingredient section.
				String[] tmp_dishesAuxiliaryIngredients = jo.getString(
						"DishesSeasoning").split("###");
				String[] tmp_dishesAuxiliaryIngredientsDosage = jo.getString(
						"DishesSeasoningDosage").split("###");

				for (int i = 0; i < tmp_dishesAuxiliaryIngredients.length; i++)
				{
					if (!tmp_dishesAuxiliaryIngredients[i].equals(""))
					{
						str_AuxiliaryIngredients = str_AuxiliaryIngredients
								+ tmp_dishesAuxiliaryIngredients[i]
								+ ":"
								+ (i < tmp_dishesAuxiliaryIngredientsDosage.length ? tmp_dishesAuxiliaryIngredientsDosage[i] : "")
								+ "；";
					}
				}
				if (!str_AuxiliaryIngredients.equals(""))
				{
					str_AuxiliaryIngredients = str_AuxiliaryIngredients
							.substring(0, str_AuxiliaryIngredients.length() - 1);
				}

				tmp_dishesAuxiliaryIngredients = null;
				tmp_dishesAuxiliaryIngredientsDosage = null;

				String[] tmp_dishesCondimentIngredients = jo.getString(
						"DishesCondiment").split("###");
				String[] tmp_dishesCondimentIngredientsDosage = jo.getString(
						"DishesCondimentDosage").split("###");

				for (int i = 0; i < tmp_dishesCondimentIngredients.length; i++)
				{
					if (!tmp_dishesCondimentIngredients[i].equals(""))
					{
						str_Condiment = str_Condiment
								+ tmp_dishesCondimentIngredients[i]
								+ ":"
								+ (i < tmp_dishesCondimentIngredientsDosage.length ? tmp_dishesCondimentIngredientsDosage[i] : "")
								+ "；";
					}
				}
				if (!str_Condiment.equals(""))
				{
					str_Condiment = str_Condiment.substring(0,
							str_Condiment.length() - 1);
				}

				tmp_dishesCondimentIngredients = null;
				tmp_dishesCondimentIngredientsDosage = null;

				// Kept as the raw "###" list; addTipToLayoutView splits it when the steps section
				// is drawn.
				step = jo.getString("DishesStep");

				// The order must match tip and res, since setDataToView and addTipToLayoutView
				// index all three by the same i.
				value[0] = str_dishesEfficacy;
				value[1] = str_Taste;
				value[2] = str_Crafts;
				value[3] = str_MainIngredients;
				value[4] = str_AuxiliaryIngredients;
				value[5] = str_Condiment;
				value[6] = step;

				setDataToView();

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}

		@Override
		public void onFail()
		{
			if (loadAlert.isShowing())
			{
				loadAlert.dismiss();
			}
		}

	};

	private void setDataToView()
	{
		ll_contentView.setVisibility(View.VISIBLE);
		tv_name.setText(DishesName);
		// 显示图片
		imageLoader.DisplayImage(DishesImageUrl, this, iv_backImage);
		for (int i = 0; i < tip.length; i++)
		{
			// Whitespace-only text counts as empty, so that section's row is not added at all.
			if (!value[i].trim().equals(""))
			{
				addTipToLayoutView(i);
			}
		}

	}

	private void addTipToLayoutView(int index)
	{
		View v = getLayoutInflater()
				.inflate(R.layout.template_detail_item, null);
		TextView tv_info = (TextView) v.findViewById(R.id.tv_info);
		ImageView iv_image = (ImageView) v.findViewById(R.id.iv_image);
		iv_image.setImageResource(res[index]);
		if (index == 6)
		{
			try
			{
				// The steps header goes in first with its text hidden, then one row per step
				// follows beneath it.
				ll_tip.addView(v);
				tv_info.setVisibility(View.GONE);
				int ii;
				String[] tmp_dishesstep = step.split("###");
				for (int i = 0; i < tmp_dishesstep.length; i++)
				{
					DLog.d(TAG, tmp_dishesstep[i]);
					View vv = getLayoutInflater().inflate(R.layout.template_tv_step, null);
					ImageView iv = (ImageView) vv.findViewById(R.id.template_iv_No);
					TextView tv = (TextView) vv.findViewById(R.id.template_tv_detail);
					// Keeps the text after the first '.', minus its last character: "1.Boil
					// water。" gives "Boil water"; with no '.', indexOf returns -1 and the text
					// starts at 0.
					ii = tmp_dishesstep[i].indexOf(".");
					// An empty piece makes substring(1, -1) throw; the catch below then ends the
					// loop, so later steps are not added.
					tmp_dishesstep[i] = tmp_dishesstep[i].substring(ii + 1,tmp_dishesstep[i].length()-1);
					tv.setText(tmp_dishesstep[i]);
					// A number icon is set only while i is below SERIAL_NUMBER.length - 1; rows
					// past that keep the layout's own image.
					if (CR.SERIAL_NUMBER.length-1 > i)
					{
						iv.setImageResource(CR.SERIAL_NUMBER[i]);
					}
					ll_tip.addView(vv);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			tv_info.setText(value[index]);
			ll_tip.addView(v);
		}
	}

	private void createLoadAlert()
	{
		loadBuilder = new AlertDialog.Builder(this);
		loadBuilder.setMessage("正在加载数据...");
		loadBuilder.setInverseBackgroundForced(false);
		loadAlert = loadBuilder.create();
	}
	
	
	/**
	 * Tag values for the click switch; BTN_30 equals btn3's tag 2, which is why that button is the
	 * one disabled.
	 */
	private static final int BTN_30 = 2;  
    private static final int BTN_RETU = 5;	  
    private static final int BTN_MENU = 4;
    private static final int BTN_COLLECT = 6;
    
	private View.OnClickListener btnClickListener = new View.OnClickListener() {   
          
		@Override  
        public void onClick(View v) {  
 
            switch((Integer) v.getTag())
            {  	
	    		case BTN_30:  
	    			((Button) v).setEnabled(false);
					break;
	    		case BTN_RETU:
	    			finish();
	    			break;
	    		case BTN_MENU:
	    			// The results page is reached through a static reference; it is finished and
	    			// the reference cleared before this page closes too.
	    			if (DishesResultActivity.instance!= null)
	    			{
	    				// 结束上一个结果页面
	    				DishesResultActivity.instance.finish(); 
	    				DishesResultActivity.instance = null;
	    			}
	    			finish();
	    			break;
	    		case BTN_COLLECT:
	    			// Opens the collect page with no extras, and this page stays on the back
	    			// stack.
	    			Intent intent = new Intent(DishesDetailActivity.this,CollectActivity.class);
					startActivity(intent);
	    			break;
	                
            }
        }  
    };
}
