package com.gardevex.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain string settings (e.g. the last user name), kept apart from AppDataUtil.
 */
public class UserUtils {

    private static final String SP_NAME = "scorpio_user";
    private static UserUtils instance;
    private final SharedPreferences sp;

    private UserUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserUtils getInstance(Context context) {
        if (instance == null) {
            instance = new UserUtils(context);
        }
        return instance;
    }

    public void saveValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getValue(String key) {
        return sp.getString(key, null);
    }
}
