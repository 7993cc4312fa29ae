/*
 * Shows the detail screen for one food, whose ID arrives in the launching intent's "FoodID" extra.
 * onCreate first takes the food's name and kind from the local food database, then builds the
 * views with every action button disabled. It starts a background LoadData task and posts a detail
 * request, and the two run independently of each other. LoadData reads the user's stored marks for
 * the food and the recommended list, then labels and enables the buttons; the HTTP reply fills the
 * name, image and nine tip values that setDataToView shows. Each click chooses add or remove by
 * the button's current label, so the label text serves as the toggle state.
 */
package com.jalnefen.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivo.framework.app.BaseActivity;
import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.obrivo.framework.cache.ImageLoader;
import com.jalnefen.R;
import com.jalnefen.activity.search.CollectActivity;
import com.jalnefen.activity.search.ExtraMealActivity;
import com.jalnefen.activity.search.NutritionMaterialActivity;
import com.jalnefen.activity.search.ScreeningIngredientsActivity;
import com.jalnefen.activity.search.ScreeningResultActivity;
import com.jalnefen.activity.search.SearchActivity;
import com.jalnefen.activity.search.SearchResultActivity;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.MenuMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melnovo.http.JHttpService;
import net.melnovo.utils.JLog;
import net.melnovo.utils.JStaAct;

import org.json.JSONObject;

/**
 * 食物详情Activity
 * 
 */
public class FoodDetailActivity extends BaseActivity

{
    /**
     * Tag for every log line written by this screen, including those from the listener and from
     * LoadData.
     */
    private static final String LOG_TAG = FoodDetailActivity.class
            .getSimpleName();

    /**
     * Set in onCreate before anything else runs; it supplies the shared foods map and is passed to
     * MenuMethod.getRecommRc1 in LoadData.
     */
    private MyApplication app;

    /**
     * Created in init with compression 1; setDataToView uses it to load the food picture into
     * iv_image from FdImageUrl.
     */
    private ImageLoader mImageLoader;
    /**
     * Taken from app.getFoodsList() in init, with no copy made here, so the list button adds
     * entries to and removes entries from the application's own per-kind lists.
     */
    private Map<String, ArrayList<FoodsBean>> foodsList;// 清单集合
    // 食物参数
    private String FoodID = "";

    /**
     * The file name from the reply, which onSucceed appends to FdImageUrl together with ".jpg".
     */
    private String FdImageName = "";
    private String FdCategory = "";
    /**
     * Stays "" until the reply arrives, so a collect, avoid or like click made before then passes
     * an empty image URL to MenuMethod.
     */
    private String FdImageUrl = "";
    private String FdName = "";
    private String str_Fl_Ce = "";
    private String str_Fl_Pro = "";
    private String str_Fl_Dhg = "";
    private String str_Fl_Sh = "";
    private String str_Fl_Np = "";
    private String str_FSuit = "";
    private String str_FIntro = "";
    private String str_FNurti = "";
    private String str_FEffect = "";

    /**
     * The click listener dispatches on each view's tag: btn1 is 0 (collect), btn2 is 1 (avoid),
     * btn3 is 2 (list), btn4 is 3 and btn5 is 7 (likes).
     */
    private Button btn1, btn2, btn3, btn4, btn5;
    private LinearLayout ll_contentView;
    private LinearLayout ll_tip;
    private TextView tv_Name = null;
    private ImageView iv_image = null;
    private ImageView iv_back = null;
    private ImageView iv_rightBack = null;
    private ImageView iv_collect = null;

    /**
     * The dialog is built once in createLoadAlert, shown in the request's onStart, and dismissed
     * on either success or failure.
     */
    private AlertDialog.Builder loadBuilder;
    private AlertDialog loadAlert;

    private String[] typeName = Config.FOODS_TYPE;

    // 提示标题
    private String[] tip = { "中医功效", "中医属性", "适宜疾病", "适宜体质", "营养属性",
            "适宜人群", "介绍", "营养价值", "功效", };

    // 提示数值
    private String[] value = new String[9];

    // 提示标志
    private int[] res = { R.drawable.ic_food_tip1, R.drawable.ic_food_tip2,
            R.drawable.ic_food_tip3, R.drawable.ic_food_tip4,
            R.drawable.ic_food_tip5, R.drawable.ic_food_tip6,
            R.drawable.ic_food_tip7, R.drawable.ic_food_tip8,
            R.drawable.ic_food_tip9

    };

    /**
     * These labels double as toggle state: onClick compares a button's text with them to pick add
     * or remove, and LoadData sets the starting text from the stored marks.
     */
    private static final String ADD_COLLECT = "加入收藏";
    private static final String RM_COLLECT = "移除收藏";
    private static final String ADD_AVOID = "加入忌食";
    private static final String RM_AVOID = "移除忌食";
    private static final String ADD_LIKES = "加入喜爱";
    private static final String RM_LIKES = "移除喜爱";
    private static final String ADD_LIST = "加入清单";
    private static final String RM_LIST = "移除清单";
    /**
     * Each %s is filled with FdName through String.format before the message is shown as a toast.
     */
    private static final String ADD_COLLECT_TRUE_TIPS = "食材：%s已加入收藏。";
    private static final String ADD_COLLECT_FALSE_TIPS = "食材：%s加入收藏失败。";
    private static final String RM_COLLECT_TRUE_TIPS = "食材：%s已从收藏中移除。";
    private static final String RM_COLLECT_FALSE_TIPS = "食材：%s从收藏中移除失败。";
    private static final String ADD_AVOID_TRUE_TIPS = "食材：%s已加入忌食。";
    private static final String ADD_AVOID_FALSE_TIPS = "食材：%s加入忌食失败。";
    private static final String RM_AVOID_TRUE_TIPS = "食材：%s已从忌食中移除。";
    private static final String RM_AVOID_FALSE_TIPS = "食材：%s从忌食中移除失败。";
    private static final String ADD_LIKES_TRUE_TIPS = "食材：%s已加入喜爱。";
    private static final String ADD_LIKES_FALSE_TIPS = "食材：%s加入喜爱失败。";
    private static final String RM_LIKES_TRUE_TIPS = "食材：%s已从喜爱中移除。";
    private static final String RM_LIKES_FALSE_TIPS = "食材：%s从喜爱中移除失败。";
    private static final String ADD_LIST_TRUE_TIPS = "食材：%s已加入清单。";
    private static final String ADD_LIST_FALSE_TIPS = "食材：%s加入清单失败。";
    private static final String RM_LIST_TRUE_TIPS = "食材：%s已从清单中移除。";
    private static final String RM_LIST_FALSE_TIPS = "食材：%s从清单中移除失败。";

    /**
     * The order matters: init must set FoodID before initView starts LoadData, and createLoadAlert
     * must run before getFoodFromHttp, because the request's onStart shows loadAlert.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyApplication) getApplication();

        init();

        initView();

        createLoadAlert();

        getFoodFromHttp();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with JStaAct.resume in onResume so that each visible period of this screen is
        // reported.
        JStaAct.pause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JStaAct.resume(this);
    }

    /**
     * Needs a launching intent that carries extras, because getExtras() returns null when the
     * intent has none.
     */
    private void init() {
        // The same map object is later edited by the list button in onClick.
        foodsList = app.getFoodsList();
        Intent intent = this.getIntent();

        FoodID = intent.getExtras().getString("FoodID");
        // The buttons need the food's name and kind before or without the detail reply, so they
        // are taken from the local food database (a food missing there keeps "").
        FoodsBean local = MenuMethod.createFoodsBean(FoodID);
        if (local != null) {
            FdName = local.foodName;
            FdCategory = local.foodCategory;
        }

        DLog.e(LOG_TAG, "FoodID" + FoodID);

        // Each screen builds its own loader; setting compression 1 before any DisplayImage call
        // applies it to the food picture.
        mImageLoader = new ImageLoader(this);
        mImageLoader.setImageCompress(1);

    }

    /**
     * Posts FoodID and HomeURL to the detail address and returns at once; the reply arrives later
     * through jsonListener.
     */
    private void getFoodFromHttp() {
        HashMap<String, String> inData = new HashMap<String, String>();
        inData.put("FoodID", FoodID);
        inData.put("HomeURL", Config.HOME_URL);
        JHttpService http = new JHttpService();
        http.setContext(getActivity());
        http.setUrl(Config.GET_FOOD_DETAILS);
        http.setParams(inData);
        http.setListener(jsonListener);
        http.executePost();
    }

    /**
     * Handles the single detail request: it shows the loading dialog on start, parses the reply on
     * success, and on failure only closes the dialog.
     */
    private JHttpService.RequestListener jsonListener = new JHttpService.RequestListener() {

        @Override
        public void onStart() {
            JLog.d(LOG_TAG, "onStart");
            loadAlert.show();
        }

        @Override
        public void onSucceed(String jsonStr) {
            JLog.d(LOG_TAG, "onSucceed");

            try {

                // The dialog is closed before parsing, so it also goes away when the reply turns
                // out to be malformed.
                if (loadAlert.isShowing()) {
                    loadAlert.dismiss();
                }

                // getString throws when a key is absent, and the catch then skips setDataToView,
                // so the content view stays INVISIBLE.
                JSONObject jo = new JSONObject(jsonStr);

                // Replaces the name and kind that init read from the local database with the
                // server's values, and these are what later clicks pass on.
                FdName = jo.getString("FdName");

                FdImageName = jo.getString("FdImageName");
                FdImageUrl = jo.getString("FdImageUrl");
                FdCategory = jo.getString("FdCategory");

                // The nine values fill value in the same order as tip and res, which lets
                // setDataToView and addTipToLayoutView use one index for all three arrays.
                value[0] = jo.getString("Fl_Ce");// 中医功效
                value[1] = jo.getString("Fl_Pro");// 中医属性
                value[2] = jo.getString("Fl_Dhg");// 适宜疾病
                value[3] = jo.getString("Fl_Sh");// 适宜体质
                value[4] = jo.getString("Fl_Np");// 营养属性
                value[5] = jo.getString("Fr_FSuit");// 适宜人群
                value[6] = jo.getString("Fr_FIntro");// 介绍
                value[7] = jo.getString("Fr_FNurti");// 营养价值
                value[8] = jo.getString("Fr_FEffect");// 功效
                // Builds the full picture address; for example, a base of "img/" and a name of
                // "f12" give "img/f12.jpg".
                FdImageUrl = FdImageUrl + FdImageName + ".jpg";

                DLog.d(LOG_TAG, FdImageUrl + FdImageName + ".jpg");

                setDataToView();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Leaves ll_contentView INVISIBLE, so after a failed request the screen shows only the
        // header and the buttons.
        @Override
        public void onFail() {
            JLog.d(LOG_TAG, "onFail");
            if (loadAlert.isShowing()) {
                loadAlert.dismiss();
            }
        }

    };

    /**
     * Wires every clickable view to btnClickListener through an integer tag and keeps the main
     * content hidden until setDataToView runs.
     */
    private void initView() {
        this.setContentView(R.layout.activity_food_detail2);
        iv_image = (ImageView) findViewById(R.id.iv_image);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setTag(5);
        iv_back.setOnClickListener(btnClickListener);

        iv_rightBack = (ImageView) findViewById(R.id.template_ib_menu);
        iv_rightBack.setTag(4);
        iv_rightBack.setOnClickListener(btnClickListener);

        iv_collect = (ImageView) findViewById(R.id.template_collect);
        iv_collect.setTag(6);
        iv_collect.setOnClickListener(btnClickListener);

        tv_Name = (TextView) findViewById(R.id.tv_name);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);

        // 主内容
        ll_contentView = (LinearLayout) findViewById(R.id.ll_contentView);
        // INVISIBLE rather than GONE keeps the layout's space reserved while the reply is pending.
        ll_contentView.setVisibility(View.INVISIBLE);

        // 按钮
        btn1 = (Button) findViewById(R.id.xfd_btn_btn1);
        btn1.setTag(0);
        btn1.setOnClickListener(btnClickListener);
        btn1.setText(ADD_COLLECT);
        // All five buttons start disabled, so no click can read a label before LoadData has set it
        // from the stored marks; only btn1 gets a starting text here.
        btn1.setEnabled(false);

        btn2 = (Button) findViewById(R.id.xfd_btn_btn2);
        btn2.setTag(1);
        btn2.setOnClickListener(btnClickListener);
        btn2.setEnabled(false);

        btn3 = (Button) findViewById(R.id.xfd_btn_btn3);
        btn3.setTag(2);
        btn3.setOnClickListener(btnClickListener);
        btn3.setEnabled(false);

        btn4 = (Button) findViewById(R.id.xfd_btn_btn4);
        btn4.setTag(3);
        btn4.setOnClickListener(btnClickListener);
        btn4.setEnabled(false);

        btn5 = (Button) findViewById(R.id.xfd_btn_btn5);
        btn5.setTag(7);
        btn5.setOnClickListener(btnClickListener);
        btn5.setEnabled(false);

        // Starts the mark lookup; it runs alongside the HTTP request, and neither waits for the
        // other.
        new LoadData().execute("");

    }

    /**
     * Shared handler for the header icons and the five buttons, dispatching on the tag that
     * initView assigned.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The unboxing cast needs every view that uses this listener to carry an Integer tag.
            int tag = (Integer) v.getTag();

            switch (tag) {

            // 收藏
            case 0:
                // If the text matches neither the add label nor the remove label, the click does
                // nothing.
                if (((Button) v).getText().toString().equals(ADD_COLLECT)) {
                    // The label changes only when MenuMethod reports success; on failure the text
                    // stays the same and a failure toast is shown.
                    if (MenuMethod.addFoodsToCollect("收藏",
                            FoodID, FdName, FdImageUrl, FdCategory)) {
                        JToast.show(
                                getApplicationContext(),
                                String.format(ADD_COLLECT_TRUE_TIPS, FdName));
                        ((Button) v).setText(RM_COLLECT);
                    } else {
                        JToast.show(
                                getApplicationContext(),
                                String.format(ADD_COLLECT_FALSE_TIPS, FdName));
                    }
                } else if (((Button) v).getText().toString()
                        .equals(RM_COLLECT)) {
                    if (MenuMethod.removeFoodsToCollect("收藏",
                            FoodID)) {
                        JToast.show(
                                getApplicationContext(),
                                String.format(RM_COLLECT_TRUE_TIPS, FdName));
                        ((Button) v).setText(ADD_COLLECT);
                    } else {
                        JToast.show(
                                getApplicationContext(),
                                String.format(RM_COLLECT_FALSE_TIPS, FdName));
                    }
                }
                break;
            // 忌食
            case 1:
                // Same add/remove toggle as collect, stored under the type "忌食".
                if (((Button) v).getText().toString().equals(ADD_AVOID)) {
                    if (MenuMethod.addFoodsToCollect("忌食", FoodID,
                            FdName, FdImageUrl, FdCategory)) {
                        JToast.show(getApplicationContext(),
                                String.format(ADD_AVOID_TRUE_TIPS, FdName));
                        ((Button) v).setText(RM_AVOID);
                    } else {
                        JToast.show(getApplicationContext(),
                                String.format(ADD_AVOID_FALSE_TIPS, FdName));
                    }
                } else if (((Button) v).getText().toString().equals(RM_AVOID)) {
                    if (MenuMethod.removeFoodsToCollect("忌食",
                            FoodID)) {
                        JToast.show(getApplicationContext(),
                                String.format(RM_AVOID_TRUE_TIPS, FdName));
                        ((Button) v).setText(ADD_AVOID);
                    } else {
                        JToast.show(getApplicationContext(),
                                String.format(RM_AVOID_FALSE_TIPS, FdName));
                    }
                }

                break;
            // 推荐清单
            case 2:
                if (((Button) v).getText().toString().equals(ADD_LIST)) {
                    // Builds a fresh bean from the local database for the in-memory list.
                    FoodsBean fb = MenuMethod.createFoodsBean(FoodID);
                    fb.keUnit = "100";
                    // This depends on foodsList having a list for FdCategory, the food's kind in
                    // the local food database. The added entry gets keUnit "100".
                    foodsList.get(FdCategory).add(fb);
                    JToast.show(getApplicationContext(),
                            String.format(ADD_LIST_TRUE_TIPS, FdName));
                    ((Button) v).setText(RM_LIST);
                } else {
                    // Removes the first entry in FdCategory's list whose foodId equals FoodID;
                    // when no entry matches, neither the label nor a toast changes.
                    for (int i = 0; i < foodsList.get(FdCategory).size(); i++) {
                        if (foodsList.get(FdCategory).get(i).foodId
                                .equals(FoodID)) {
                            foodsList.get(FdCategory).remove(i);
                            JToast.show(getApplicationContext(),
                                    String.format(RM_LIST_TRUE_TIPS, FdName));
                            ((Button) v).setText(ADD_LIST);
                            break;
                        }
                    }
                }
                break;
            // 主页
            case 4:

                // Closes every search-flow screen that is still recorded in its static instance
                // field and clears that field, then closes this screen.
                if (SearchActivity.instance != null) {
                    SearchActivity.instance.finish();
                    SearchActivity.instance = null;
                }

                if (SearchResultActivity.instance != null) {
                    SearchResultActivity.instance.finish();
                    SearchResultActivity.instance = null;
                }

                if (ScreeningIngredientsActivity.instance != null) {
                    ScreeningIngredientsActivity.instance.finish();
                    ScreeningIngredientsActivity.instance = null;
                }
                if (ScreeningResultActivity.instance != null) {
                    ScreeningResultActivity.instance.finish();
                    ScreeningResultActivity.instance = null;
                }
                if (ExtraMealActivity.instance != null) {
                    ExtraMealActivity.instance.finish();
                    ExtraMealActivity.instance = null;
                }

                if (NutritionMaterialActivity.instance != null) {
                    NutritionMaterialActivity.instance.finish();
                    NutritionMaterialActivity.instance = null;
                }

                FoodDetailActivity.this.finish();
                break;
            // 返回
            case 5:
                // Closes only this screen and returns to whichever screen opened it.
                FoodDetailActivity.this.finish();
                break;
            // 我的收藏夹
            case 6:
                // Opens the favourites screen on top of this one, which stays in the back stack.
                Intent intent = new Intent(FoodDetailActivity.this,
                        CollectActivity.class);
                startActivity(intent);

                break;

            // 喜爱
            case 7:
                // Same add/remove toggle as collect, stored under the type "喜爱".
                if (((Button) v).getText().toString().equals(ADD_LIKES)) {
                    if (MenuMethod.addFoodsToCollect("喜爱", FoodID,
                            FdName, FdImageUrl, FdCategory)) {
                        JToast.show(getApplicationContext(),
                                String.format(ADD_LIKES_TRUE_TIPS, FdName));
                        ((Button) v).setText(RM_LIKES);
                    } else {
                        JToast.show(getApplicationContext(),
                                String.format(ADD_LIKES_FALSE_TIPS, FdName));
                    }
                } else if (((Button) v).getText().toString().equals(RM_LIKES)) {
                    if (MenuMethod.removeFoodsToCollect("喜爱",
                            FoodID)) {
                        JToast.show(getApplicationContext(),
                                String.format(RM_LIKES_TRUE_TIPS, FdName));
                        ((Button) v).setText(ADD_LIKES);
                    } else {
                        JToast.show(getApplicationContext(),
                                String.format(RM_LIKES_FALSE_TIPS, FdName));
                    }
                }

                break;
            }

        }

    };

    /**
     * Reads the food's current marks off the UI thread and applies them to the button labels
     * afterwards.
     */
    private class LoadData extends AsyncTask<String, String, String> {

        /**
         * Indexes: 0 is collect, 1 is likes, 2 is avoid and 3 is the recommended list, which is
         * not the order of the button tags.
         */
        private boolean[] have = new boolean[4];

        @Override
        protected String doInBackground(String... params) {
            // 查询收藏，忌食，喜爱
            String sql = "SELECT FdCollectType FROM usfoodstorage WHERE FdId = '"
                    + (FoodID == null ? null : FoodID.replace("'", "''")) + "';";
            UserDB userdb = UserDB.getInstance();
            Cursor cursor = userdb.rawQuery(sql);
            if (cursor != null) {

                // A food can have several rows, one for each type, and each matching row sets its
                // own flag.
                while (cursor.moveToNext()) {
                    if (cursor.getString(cursor.getColumnIndex("FdCollectType"))
                            .equals("收藏")) {
                        have[0] = true;
                    }
                    if (cursor.getString(cursor.getColumnIndex("FdCollectType"))
                            .equals("喜爱")) {
                        have[1] = true;
                    }
                    if (cursor.getString(cursor.getColumnIndex("FdCollectType"))
                            .equals("忌食")) {
                        have[2] = true;
                    }
                }
                cursor.close();
            } else {
                DLog.e(LOG_TAG, "Data loading failed!!!");
            }

            // 查询推荐清单
            List<String> recommId = MenuMethod.getRecommRc1(app);
            for (int i = 0; i < recommId.size(); i++) {
                if (recommId.get(i).equals(FoodID)) {
                    have[3] = true;
                    break;
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, so the buttons can be touched safely here.
         */
        @Override
        protected void onPostExecute(String result) {

            if (have[0]) {
                btn1.setText(RM_COLLECT);
            } else {
                btn1.setText(ADD_COLLECT);
            }

            if (have[1]) {
                btn5.setText(RM_LIKES);
            } else {
                btn5.setText(ADD_LIKES);
            }

            if (have[2]) {
                btn2.setText(RM_AVOID);
            } else {
                btn2.setText(ADD_AVOID);
            }

            if (have[3]) {
                btn3.setText(RM_LIST);
            } else {
                btn3.setText(ADD_LIST);
            }

            // Enabling all five buttons here ends the disabled state that initView began with.
            btn1.setEnabled(true);
            btn2.setEnabled(true);
            btn3.setEnabled(true);
            btn4.setEnabled(true);
            btn5.setEnabled(true);

        }

    }

    /**
     * Called only after a successful parse, so every entry of value has been assigned by then.
     */
    private void setDataToView() {
        ll_contentView.setVisibility(View.VISIBLE);

        mImageLoader.DisplayImage(FdImageUrl, this, iv_image);
        tv_Name.setText(FdName);
        for (int i = 0; i < tip.length; i++) {
            // Skips values that are blank, "暂无资料" with or without its full stop, or the text
            // "null"; rows are added in index order.
            if (!(value[i].trim().equals(""))
                    && !(value[i].trim().equals("暂无资料。"))
                    && !(value[i].trim().equals("暂无资料"))
                    && !(value[i] == null) && !value[i].equals("null")) {
                this.addTipToLayoutView(i);
            }
        }

    }

    /**
     * Builds the dialog once for reuse; the dialog has only a message and no buttons.
     */
    private void createLoadAlert() {

        loadBuilder = new AlertDialog.Builder(this);
        loadBuilder.setMessage("正在加载数据...");
        loadBuilder.setInverseBackgroundForced(false);
        loadAlert = loadBuilder.create();
    }

    /**
     * Inflates one tip row, setting the icon from res and the text from value at the same index,
     * and appends it to ll_tip.
     */
    private void addTipToLayoutView(int index) {
        View v = getLayoutInflater().inflate(R.layout.template_detail_item,
                null);
        TextView tv_info = (TextView) v.findViewById(R.id.tv_info);
        ImageView iv_image = (ImageView) v.findViewById(R.id.iv_image);

        iv_image.setImageResource(res[index]);

        if (index < 5) {
            // 换行处理
            String[] temp = value[index].split(",");
            String t = "";
            for (int i = 0; i < temp.length; i++) {
                if (i % 3 == 0 && i != 0) {
                    t = t + "\n\r";
                }
                t = t + temp[i] + "　";
            }

            tv_info.setText(t);
        } else {
            // Entries from index 5 onward are prose and are shown exactly as received.
            tv_info.setText(value[index]);
        }
        ll_tip.addView(v);
    }

}
