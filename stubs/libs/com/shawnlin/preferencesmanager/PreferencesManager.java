/*
 * Stand-in for the PreferencesManager library, which no registry serves: static string reads and
 * writes on the SharedPreferences named by setName(...).init().
 */
package com.shawnlin.preferencesmanager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
    private static SharedPreferences sPreferences;
    private final Context mContext;
    private String mName;

    public PreferencesManager(Context context) {
        mContext = context;
    }

    public PreferencesManager setName(String name) {
        mName = name;
        return this;
    }

    public void init() {
        sPreferences = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
    }

    /** "" when the key is not stored. */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        sPreferences.edit().remove(key).apply();
    }
}
