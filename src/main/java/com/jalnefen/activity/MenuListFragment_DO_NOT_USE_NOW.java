/*
 * Shows recommended food items in an expandable list grouped by food type, and lets the user fetch
 * a recommendation, add foods, count weights, complete the list or clear it. The foods map comes
 * from MyApplication and is the same map the adapter reads, so every change made here or elsewhere
 * shows once notifyDataSetChanged runs. A recommendation is a POST to the server; on a "true" flag
 * the returned IDs are looked up in the local database, sorted into the map by category, and
 * weights are counted. onResume registers a receiver that refreshes or regrades the list on
 * Config.MENU_CHANGED_ACTION broadcasts, and onPause unregisters it. onCreate must run before
 * onCreateView, because the widgets use the adapter and dialog built there.
 */
package com.jalnefen.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivo.framework.app.DLog;
import com.obrivo.framework.app.JToast;
import com.obrivo.framework.app.MyApplication;
import com.obrivo.framework.widget.JDialog;
import com.jalnefen.R;
import com.jalnefen.activity.search.CollectActivity;
import com.jalnefen.activity.search.NutritionMaterialActivity;
import com.jalnefen.activity.search.ScreeningIngredientsActivity;
import com.jalnefen.activity.search.SearchActivity;
import com.jalnefen.adapter.MenuListAdapter;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.CountWeight;
import com.jalnefen.controller.MenuMethod;
import com.jalnefen.controller.SupplyMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.melnovo.http.JHttpService;
import net.melnovo.utils.JLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配料单类<br>
 * 用于显示、管理计算出的食材
 */
public class MenuListFragment_DO_NOT_USE_NOW extends Fragment {
    private static final String COUNT_WEIGHT_FAILD = "食材配量失败！请重试。";
    private static final String SUPPLY_MENU_FAILD = "清单完善失败！请重试。";
    private static final String NETWORK_INAVAILABLE = "网络无连接，请检查网络连接！";
    private static final String LOAD_FOODS_FAILD = "推荐出错了哦，请重试！";
    private static final String LOAD_FOODS_TIPS = "正在计算推荐食材，请稍等。。。";
    /**
     * Key of the string extra that UpdateReceive reads; its value must be INTENT_FLAG_COUNT or
     * INTENT_FLAG_NOTIFY to trigger any refresh.
     */
    public static final String INTENT_FLAG = "ACTION";
    public static final String INTENT_FLAG_COUNT = "COUNT";
    public static final String INTENT_FLAG_NOTIFY = "NOTIFY";

    private static final String LOG_TAG = MenuListFragment.class.getSimpleName();

    private ExpandableListView menuExpList;

    private HashMap<String, String> userInfo;

    private UpdateReceive updateReceive;

    /**
     * Maps each food type to its items; every key in foodsType must have a non-null list, since
     * clearing, child clicks and inserts call get(type) without a null check.
     */
    private Map<String, ArrayList<FoodsBean>> foodsList;
    private LayoutInflater inflater;

    private Button recomm, addFoods, complete, countWeights, bClearFoods;
    private MyApplication app;
    private MenuListAdapter menuListAdapter;
    private LinearLayout footerLayout;
    private AlertDialog selectAlert;
    private AlertDialog.Builder selectBuilder;
    private TextView footerTextView, introTextView;
    private View contentView = null;
    /**
     * The array order fixes the group index: position i of the list is foodsType[i], both in the
     * child-click handler and in groupClick.
     */
    private String[] foodsType = Config.FOODS_TYPE;

    private JDialog loadDialog;
    /**
     * Filled from the server reply in handleResult; foodsFlag decides whether the IDs are looked
     * up.
     */
    private String foodsID, remainID, foodsFlag;

    /**
     * Group and child of the item currently shown open; -1 for both means none is open.
     */
    private int preGroup = -1, preChild = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVar needs the activity and must come first, because initWidgets later binds the
        // adapter it creates.
        initVar();
        createSelectAlert();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 载入布局管理
        contentView = inflater.inflate(R.layout.fragment_menulist, null);
        initWidgets();
        return contentView;
    }

    private void initWidgets() {
        // Each button's tag is the string buttonClick matches on, so tag and branch text must stay
        // identical.
        addFoods = (Button) contentView.findViewById(R.id.Button04);
        addFoods.setTag("addFoods");
        addFoods.setOnClickListener(buttonClick);

        countWeights = (Button) contentView.findViewById(R.id.Button03);
        countWeights.setTag("countWeights");
        countWeights.setOnClickListener(buttonClick);

        complete = (Button) contentView.findViewById(R.id.xfd_btn_btn5);
        complete.setTag("complete");
        complete.setOnClickListener(buttonClick);

        recomm = (Button) contentView.findViewById(R.id.Button02);
        recomm.setTag("recomm");
        recomm.setOnClickListener(buttonClick);

        // expandablelistview header
        introTextView = new TextView(getActivity().getApplicationContext());
        introTextView.setText(R.string.menulist_header_introtext);
        introTextView.setTextColor(Color.rgb(0, 66, 0));
        introTextView.setBackgroundColor(Color.WHITE);
        introTextView.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);

        // expandablelistview footer
        footerTextView = new TextView(getActivity().getApplicationContext());
        footerTextView.setText(R.string.menulist_footer_introtext);
        footerTextView.setTextColor(Color.rgb(0, 66, 0));
        footerTextView.setBackgroundColor(Color.WHITE);
        // The footer text uses AbsListView params because it lives inside the list's footer; the
        // fixed height is 100 pixels, not dp.
        footerTextView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 100));
        footerTextView.setPadding(5, 0, 0, 0);

        // The clear button sits in the list footer, so it scrolls with the list rather than
        // staying in the layout.
        bClearFoods = new Button(getActivity());
        bClearFoods.setText(R.string.menulist_footer_clear_btn);
        bClearFoods.setTag("bClearFoods");
        bClearFoods.setOnClickListener(buttonClick);

        footerLayout = new LinearLayout(getActivity());
        footerLayout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 200));
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        footerLayout.addView(bClearFoods);
        footerLayout.addView(footerTextView);

        // 菜单列表绑定
        menuExpList = (ExpandableListView) contentView
                .findViewById(R.id.expandableListView1);
        // A null group indicator removes the default expand arrow from each group row.
        menuExpList.setGroupIndicator(null);

        // Header and footer are added before setAdapter, which older Android versions require for
        // list headers and footers.
        menuExpList.addHeaderView(introTextView);
        menuExpList.addFooterView(footerLayout);

        menuExpList.setOnGroupClickListener(groupClick);
        // After the adapter is set, every group index from 0 to foodsType.length - 1 is expanded.
        menuExpList.setAdapter(menuListAdapter);

        // 将所有分组展开
        for (int i = 0; i < foodsType.length; i++) {
            menuExpList.expandGroup(i);
        }

        // 改变Child指示箭头方向
        menuExpList
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                            View v, int groupPosition, int childPosition, long id) {
                        // 第一步就将所有标志（show）位置为false
                        for (String type : foodsType) {
                            // Resets the show flag on every item in every type, so at most one
                            // item is open after the click.
                            for (int i = 0; i < foodsList.get(type).size(); i++) {
                                foodsList.get(type).get(i).show = false;
                            }
                        }
                        // 如果再次点击同一子项，则收起
                        if (preGroup == groupPosition
                                && preChild == childPosition) {
                            // A second click on the open item leaves every flag false and forgets
                            // the position, so the item closes.
                            preGroup = -1;
                            preChild = -1;
                        } else {

                            // For example, clicking group 1, child 2 stores 1 and 2 and sets show
                            // on foodsList.get(foodsType[1]).get(2); clicking it again takes the
                            // branch above.
                            preGroup = groupPosition;
                            preChild = childPosition;
                            // 点开相应分组中的子项时，更改标志（show）！
                            foodsList.get(foodsType[groupPosition])
                                    .get(childPosition).show = true;
                        }

                        // 更新适配器！
                        menuListAdapter.notifyDataSetChanged();
                        // The adapter redraws from the changed flags; without notifyDataSetChanged
                        // the open item would not change.
                        menuExpList.invalidate();

                        // Returning true marks the click as handled.
                        return true;
                    }
                });

        // 加载对话框初始化
        loadDialog = new JDialog(getActivity(), LOAD_FOODS_TIPS);
    }

    /**
     * 初始化各项共有变量
     */
    private void initVar() {
        // The application object holds the shared foods map, user info and recommendation IDs that
        // this fragment reads and writes.
        app = (MyApplication) getActivity().getApplication();
        inflater = LayoutInflater.from(getActivity());

        foodsList = app.getFoodsList();
        userInfo = app.getUserInfo();
        // The adapter gets the same map instance, not a copy made here, so changes to foodsList
        // are what it draws.
        menuListAdapter = new MenuListAdapter(foodsList, inflater,
                getActivity());
    }

    /**
     * 清空推荐食材
     * 
     * @return true
     */
    private boolean clearFoods() {
        // 将所有类型的食材全部清空
        for (String type : foodsType) {
            // Only the lists are emptied; the type keys stay, so later get(type) calls still find
            // a list.
            foodsList.get(type).clear();
        }
        // 菜单列表刷新
        menuListAdapter.notifyDataSetChanged();

        // Always returns true; callers ignore the value.
        return true;
    }

    /**
     * 执行“推荐菜单”的方法
     */
    private void recommFoods() {
        // The request carries just the user ID, read from the "UserID" key of the stored user
        // info.
        HashMap<String, String> recommParam = new HashMap<String, String>();
        recommParam.put("userID", userInfo.get("UserID"));

        JHttpService http = new JHttpService();
        http.setContext(getActivity());
        http.setUrl(Config.RECOMM_FOODS);
        http.setParams(recommParam);
        // onStart shows the loading dialog and each of onSucceed and onFail dismisses it, so it
        // closes whatever the reply holds.
        http.setListener(new JHttpService.RequestListener() {
            @Override
            public void onSucceed(String jsonStr) {
                JLog.d(LOG_TAG, "onSucceed");

                handleResult(jsonStr);
                // A false flag or an unreadable reply ends the request too.
                loadDialog.dismiss();
            }

            @Override
            public void onStart() {
                JLog.d(LOG_TAG, "onStart");
                loadDialog.show();
            }

            @Override
            public void onFail() {
                JToast.show(getActivity(), "请求失败，请稍后重试！");
                JLog.d(LOG_TAG, "onFail");
                loadDialog.dismiss();
            }
        });
        http.executePost();
    }

    private void handleResult(String jsonStr) {
        try {
            // The reply must be an object with a "root" object holding foodsID, remainID and
            // foodsFlag strings; a missing key throws and shows the failure toast.
            JSONObject obj = new JSONObject(jsonStr).getJSONObject("root");
            foodsID = obj.getString("foodsID");
            remainID = obj.getString("remainID");
            foodsFlag = obj.getString("foodsFlag");

            // Both IDs are stored on the application before the flag is checked, so they are
            // updated even when foodsFlag is "false".
            app.setRecommFoodsID(foodsID);
            app.setRemainFoodsID(remainID);

            // A flag other than "true" or "false" neither shows foods nor a toast; the dialog
            // still closes in onSucceed.
            if (foodsFlag.equals("false")) {
                JToast.show(getActivity(), LOAD_FOODS_FAILD);
            } else if (foodsFlag.equals("true")) {
                DLog.v(LOG_TAG, foodsID);
                recommHandle(foodsID);
            }

        } catch (JSONException e) {
            JToast.show(getActivity(), LOAD_FOODS_FAILD);
            e.printStackTrace();
        }
    }

    /**
     * 接收到服务器推荐的食材ID后，来查询数据库中对应食材信息。在查询结果中，将其按照食材类型分类，并执行插入工作，然后将食材信息显示出来。
     * 
     * @param foodsID
     *            推荐的食材ID
     * @return true
     */
    private boolean recommHandle(String foodsID) {
        // 服务器返回的食材ID以逗号分隔，将其分割，放入到数组中
        String[] idArr = foodsID.split(",");
        // For IDs "12,34" the loop builds " foodsmain.FoodID = '12' or foodsmain.FoodID = '34'
        // or", and the substring drops the final "or".
        String sqlWhere = "";
        for (String id : idArr) {
            // 转义单引号，防止拼接SQL时被注入
            sqlWhere += " foodsmain.FoodID = '" + id.replace("'", "''") + "' or";
        }
        sqlWhere = sqlWhere.substring(0, sqlWhere.length() - 2);
        String sql = "SELECT foodsmain.FoodID, foodsmain.FoodNameForUser, foodsmain.FoodType"
                + ", foodsmain.FoodID, foodsattr.FoodDefWeight, foodsattr.FoodDefUnit"
                + ", foodsmain.FoodAvailable, foodsmain.FoodKcal"
                + " FROM foodsmain, foodsattr"
                + " where foodsmain.FoodID = foodsattr.FoodID AND ("
                + sqlWhere + ")";

        // 1、先清空
        MenuMethod.clearFoods(foodsList);

        // 2、然后对比处理，封装为不同类型的foodbean对象

        CSCDB cscdb = CSCDB.getInstance();

        // The query joins the main and attribute tables on FoodID, so a food without an attribute
        // row is not returned.
        Cursor cursor = cscdb.rawQuery(sql);

        while (cursor.moveToNext()) {
            FoodsBean demo = MenuMethod.createFoodsBean(cursor.getString(cursor
                    .getColumnIndex("FoodID")), cursor.getString(cursor
                    .getColumnIndex("FoodNameForUser")), cursor
                    .getString(cursor.getColumnIndex("FoodType")), cursor
                    .getString(cursor.getColumnIndex("FoodDefWeight")), cursor
                    .getString(cursor.getColumnIndex("FoodDefUnit")), cursor
                    .getString(cursor.getColumnIndex("FoodAvailable")), cursor
                    .getString(cursor.getColumnIndex("FoodKcal")));

            // The bean's category must be a key of foodsList, otherwise get returns null here.
            foodsList.get(demo.foodCategory).add(demo);
        }
        cursor.close();

        // 3、对推荐食材进行配量计算
        CountWeight countWeight = new CountWeight(foodsList, app.getUserNeed());
        // Weights are counted on the freshly filled map against the user's needs; a failure only
        // shows a toast and the foods stay listed.
        if (!countWeight.isComplete()) {
            JToast.show(getActivity(), COUNT_WEIGHT_FAILD);
        }

        // The list is refreshed through MenuMethod.notifyMenuChanged rather than by calling the
        // adapter directly.
        MenuMethod.notifyMenuChanged(getActivity());
        loadDialog.dismiss();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        DLog.d(LOG_TAG, "onPause()");
        // Unregisters the receiver created in onResume; the two calls must stay paired or
        // unregistering fails.
        getActivity().unregisterReceiver(updateReceive);
    }

    @Override
    public void onResume() {
        super.onResume();
        DLog.d(LOG_TAG, "onResume()");
        // 注册广播接收器
        updateReceive = new UpdateReceive();
        // A new receiver is created on each resume and listens only for
        // Config.MENU_CHANGED_ACTION.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Config.MENU_CHANGED_ACTION);
        getActivity().registerReceiver(updateReceive, filter);

        // The fragment missed broadcasts while paused, so it calls notifyMenuChanged on each
        // resume.
        MenuMethod.notifyMenuChanged(getActivity());
    }

    private class UpdateReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent must carry extras with INTENT_FLAG set; otherwise getExtras or equals
            // throws.
            String flag = intent.getExtras().getString(INTENT_FLAG);
            // COUNT first recomputes and stores the grades, then refreshes; NOTIFY only refreshes;
            // any other flag only logs the group count.
            if (flag.equals(INTENT_FLAG_COUNT)) {
                // 计算餐单类型的营养价值是否达到用户需求
                if (MenuMethod.countGrades(app)) {
                    MenuMethod.setGradesTrue(app);
                } else {
                    MenuMethod.setGradesFailed(app);
                }
                menuListAdapter.notifyDataSetChanged();
                menuExpList.invalidate();
            } else if (flag.equals(INTENT_FLAG_NOTIFY)) {
                menuListAdapter.notifyDataSetChanged();
                menuExpList.invalidate();
            }

            DLog.v(LOG_TAG, "" + menuListAdapter.getGroupCount());
        }
    }

    /**
     * 给按钮设置监听器，一般使用onclick来做
     */
    private View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the tag set in initWidgets; a view without a tag would throw here.
            String tag = v.getTag().toString();
            if (tag.equals("addFoods")) {

                // 弹出添加途径选择框
                selectAlert.show();

            } else if (tag.equals("bClearFoods")) {
                // 清空菜单
                clearFoods();
                // Clearing also resets the recommend label, the grades and the application's ns
                // value, so the next list starts from a blank state.
                recomm.setText("专家推荐");
                MenuMethod.setGradesNormal(app);
                app.setNs(null);
            } else if (tag.equals("countWeights")) {
                // 配量
                if (MenuMethod.hasFoods(foodsList)) {
                    // Weights are counted only when at least one food is listed, and the failure
                    // text is passed in for MenuMethod to show.
                    MenuMethod.countWeight(app, getActivity(), COUNT_WEIGHT_FAILD);
                }
            } else if (tag.equals("complete")) {
                // 完善清单
                SupplyMenu supplyMenu = new SupplyMenu(app);
                // SupplyMenu does its work in its constructor; the list is refreshed only when it
                // reports completion.
                if (supplyMenu.isComplete()) {
                    MenuMethod.notifyMenuChanged(getActivity());
                } else {
                    JToast.show(getActivity(), SUPPLY_MENU_FAILD);
                }

            } else if (tag.equals("recomm")) {
                // 推荐食材
                recommFoods();
                // The label changes as soon as the request starts, before its result is known.
                recomm.setText("重新推荐");
            }
        }
    };

    /***
     * 设置group点击进入分类页面
     */
    private ExpandableListView.OnGroupClickListener groupClick = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                int groupPosition, long id) {

            // 跳转到相应页面，并传递相应的类型
            Intent intent = new Intent(getActivity(),
                    NutritionMaterialActivity.class);
            // The tapped group's type is passed as the "type" extra; returning true below stops
            // the group from collapsing.
            intent.putExtra("type", foodsType[groupPosition]);
            startActivity(intent);

            return true;
        }
    };

    /**
     * 用于显示推荐食材时询问添加途径
     */
    private void createSelectAlert() {
        // Item positions map to the switch cases below: 0 opens food categories, 1 favourites, 2
        // screening by effect, 3 search.
        final String[] Item = new String[] { "食材分类", "收藏", "功效", "搜索" };

        selectBuilder = new AlertDialog.Builder(getActivity());
        selectBuilder.setTitle("从哪个途径添加食材");
        selectBuilder.setItems(Item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // Each case closes the dialog after starting its activity; with four items the
                // default case is never reached.
                switch (position) {
                case 0:
                    // 跳转到相应页面，并传递相应的类型
                    Intent intent = new Intent(getActivity(),
                            NutritionMaterialActivity.class);

                    intent.putExtra("activity", "IngredientMainActivity_normal");
                    startActivity(intent);
                    selectAlert.dismiss();
                    break;
                case 1:
                    Intent intent1 = new Intent(getActivity(),
                            CollectActivity.class);
                    startActivity(intent1);
                    selectAlert.dismiss();
                    break;
                case 2:
                    Intent intent2 = new Intent(getActivity(),
                            ScreeningIngredientsActivity.class);
                    startActivity(intent2);
                    selectAlert.dismiss();
                    break;

                case 3:
                    Intent intent3 = new Intent(getActivity(),
                            SearchActivity.class);
                    startActivity(intent3);
                    selectAlert.dismiss();
                    break;
                default:
                    break;
                }

            }
        });
        // A null listener on the back button just closes the dialog.
        selectBuilder.setNegativeButton("返回", null);
        // Built once in onCreate and reused each time the add-foods button shows it.
        selectAlert = selectBuilder.create();
    }
}
