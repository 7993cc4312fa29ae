/*
 * Holds app-wide state for the process: onCreate builds the ActivityManager and MySharePreference,
 * and the getters lazily build the foods-by-type map, user info and the user's nutrient needs, the
 * last read once from the usneed table through UserDB. Food id lists arrive as comma-joined
 * strings. The static CookDishes, CookTime and ItemId are shared by every caller. clearDatas drops
 * everything so each lazy getter rebuilds on its next call.
 */
package com.obrivo.framework.app;

import android.app.Application;
import android.database.Cursor;

import com.jalnefen.activity.UserDB;
import com.jalnefen.bean.Dishes;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;
import com.jalnefen.controller.NutritionScore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序内保存数据类
 */
public class MyApplication extends Application {
    private static final String LOG_TAG = MyApplication.class.getSimpleName();

    private ActivityManager activityManager = null;
    private MySharePreference mySharePreference = null;

    private boolean firstLoadFoods = true;
    private Map<String, ArrayList<FoodsBean>> foodsList;
    private HashMap<String, String> userInfo;
    private HashMap<String, Integer> userNeed;
    private List<String> recommFoodsID = null;
    private List<String> remainFoodsID = null;
    private NutritionScore ns;
    private String date;

    public static List<Dishes> CookDishes = new ArrayList<Dishes>();//菜的序列
    public static String CookTime="";
    public static String ItemId="";


    @Override
    public void onCreate() {
        // Both are built before super.onCreate, so they exist before any other code can call their
        // getters.
        activityManager = ActivityManager.initActivityManager();
        mySharePreference = new MySharePreference(this);

        super.onCreate();
    }

    public ActivityManager getActivityManager(){
    	return activityManager;
    }

    public MySharePreference getSharePreference(){
    	return mySharePreference;
    }

    public Map<String, ArrayList<FoodsBean>> getFoodsList() {
        // Built on first call with one empty list per Config.FOODS_TYPE entry, so callers can add
        // to a listed type without a null check.
        if(foodsList == null) {
            foodsList = new HashMap<String, ArrayList<FoodsBean>>();
            for(int i=0; i<Config.FOODS_TYPE.length; i++) {
                foodsList.put(Config.FOODS_TYPE[i], new ArrayList<FoodsBean>());
            }
        }
        return foodsList;
    }

    public HashMap<String, String> getUserInfo() {
        if(userInfo == null) {
            userInfo = new HashMap<String, String>();
        }
        return userInfo;
    }

    public HashMap<String, Integer> getUserNeed() {
        if(userNeed == null) {
            //类型映射
            HashMap<String, String> index = new HashMap<String, String>();
            // Maps the RType codes stored in the table to the labels used as keys of the returned
            // map.
            index.put("energy", "能量");
            index.put("protein", "蛋白质");
            index.put("fat", "脂肪");
            index.put("carb", "碳水化合物");
            index.put("potato", "谷薯类");
            index.put("vege", "蔬菜类");
            index.put("fruit", "水果类");
            index.put("soy", "大豆类");
            index.put("milk", "奶类");
            index.put("meat", "肉类");
            index.put("aquatic", "水产类");
            index.put("egg", "蛋类");
            index.put("nuts", "坚果类");
            index.put("fats", "油脂类");
            index.put("salt", "食盐");
            //获取用户所需营养
            userNeed = new HashMap<String, Integer>();
            UserDB userdb = UserDB.getInstance();
            // Reads at most 15 rows, matching the 15 codes above; the map is cached, so later
            // table changes are unseen until setUserNeed or clearDatas replaces it.
            String sql = "SELECT * FROM usneed limit 15;";
            Cursor cursor = userdb.rawQuery(sql);
            while(cursor.moveToNext()){
                // An RType missing from the index map yields a null key, which HashMap accepts, so
                // every unknown type overwrites that one null entry.
                userNeed.put(index.get(cursor.getString(cursor.getColumnIndex("RType"))), cursor.getInt(cursor.getColumnIndex("RValue")));
                DLog.d(LOG_TAG, index.get(cursor.getString(cursor.getColumnIndex("RType"))));
                DLog.d(LOG_TAG, ""+cursor.getInt(cursor.getColumnIndex("RValue")));
            }
            cursor.close();
        }
        return userNeed;
    }

    public void setUserNeed(HashMap<String, Integer> userNeed) {
        this.userNeed = userNeed;
    }

    public NutritionScore getNs(){
        return ns;
    }
    public void setNs(NutritionScore ns) {
        this.ns = ns;
    }

    public List<String> getRecommFoodsID() {
        return recommFoodsID;
    }

    public void setRecommFoodsID(String recommFoodsID) {
        // A null argument keeps the previous list; otherwise a new list replaces it.
        if(recommFoodsID != null) {
            this.recommFoodsID = new ArrayList<String>();
            // split keeps inner empty pieces but drops trailing ones, so "12,,30," gives [12, "",
            // 30].
            for(String id : recommFoodsID.split(",")){
                this.recommFoodsID.add(id);
            }
        }
    }

    public List<String> getRemainFoodsID() {
        return remainFoodsID;
    }

    public void setRemainFoodsID(String remainFoodsID) {
        // Same rules as setRecommFoodsID: null keeps the old list.
        if(remainFoodsID != null) {
            this.remainFoodsID = new ArrayList<String>();
            for(String id : remainFoodsID.split(",")){
                this.remainFoodsID.add(id);
            }
        }
    }

    public String getDate(){
        Calendar c = Calendar.getInstance();
        // Recomputed from the clock on every call, so the date field holds the last value
        // returned.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        date = sdf.format(c.getTime());
        return date;
    }

    public boolean isFirstLoadFoods() {
        return firstLoadFoods;
    }

    public void setFirstLoadFoods() {
        this.firstLoadFoods = false;
    }

    public boolean clearDatas() {
        activityManager = null;
        mySharePreference = null;
        firstLoadFoods = true;
        foodsList = null;
        userInfo = null;
        userNeed = null;
        recommFoodsID = null;
        remainFoodsID = null;
        ns = null;
        date = null;

        // Replaced, not cleared: a caller still holding the old CookDishes list keeps its dishes,
        // while new reads see an empty list.
        CookDishes = new ArrayList<Dishes>();//菜的序列
        CookTime="";
        ItemId="";

        // 重新创建activityManager和mySharePreference
        activityManager = ActivityManager.initActivityManager();
        // Both are recreated at once because their getters return the fields directly and would
        // otherwise hand out null.
        mySharePreference = new MySharePreference(this);

        return true;
    }
}
