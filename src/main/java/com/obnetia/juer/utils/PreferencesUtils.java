package com.obnetia.juer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnetia.juer.manager.BaseApplication;

/**
 * 本地配置: the app's preferences (file PREFERENCE_NAME), read and written through the
 * application context.
 */
public class PreferencesUtils {
    public static final String PREFERENCE_NAME = "juer";

    /** First-run guide overlays 0..5: set once each has been shown. */
    public static final String[] TYPE_GUIDE = {"guide0", "guide1", "guide2", "guide3", "guide4", "guide5"};
    /** Cached replies. */
    public static final String TYPE_DATA_HOME = "data_home";
    public static final String TYPE_cachePager = "cache_pager_";
    public static final String TYPE_LiveList = "cache_live_list";
    public static final String TYPE_cache_category = "cache_category";
    /** Favourite categories picked before login (JSON list). */
    public static final String TYPE_DATA_Classifation = "data_classification";
    /** Liked songs kept while logged out (JSON list). */
    public static final String TYPE_DATA_Local_Like = "data_local_like";
    /** Local recordings (JSON list of LocalRecordBean). */
    public static final String TYPE_DATA_Local_record = "data_local_record";
    /** Songs opened for sing-along (JSON list). */
    public static final String TYPE_looked_music = "looked_music";
    /** Settings switches. */
    public static final String TYPE_is_push_system = "is_push_system";
    public static final String Type_Notification = "notification";

    private static SharedPreferences sp() {
        return BaseApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** "" when absent. */
    public static String getPreferences(String key) {
        return sp().getString(key, "");
    }

    public static boolean savePreferences(String key, String value) {
        return sp().edit().putString(key, value).commit();
    }

    public static boolean getBooleanPreferences(String key) {
        return sp().getBoolean(key, false);
    }

    public static boolean getBooleanDefultTrue(String key) {
        return sp().getBoolean(key, true);
    }

    public static void saveBooleanPreferences(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }
}
