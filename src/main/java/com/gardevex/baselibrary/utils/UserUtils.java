package com.gardevex.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain string settings (e.g. the last user name), kept apart from AppDataUtil.
 */
public class UserUtils {

    private static final String SP_NAME = "scorpio_user";
    private final SharedPreferences sp;

    private UserUtils(Context context) {
        // Uses the application context, so a held instance does not keep an activity alive.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** A view of the settings of the given context's application (Android keeps one store per name). */
    public static UserUtils getInstance(Context context) {
        // Each call makes a new wrapper, but the underlying store is shared.
        return new UserUtils(context);
    }

    public void saveValue(String key, String value) {
        // apply() writes in the background, yet getValue sees the new value at once.
        sp.edit().putString(key, value).apply();
    }

    public String getValue(String key) {
        return sp.getString(key, null);
    }
}
