package com.gardevex.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.gardevex.baselibrary.PoorApplication;

/**
 * Keeps one bean per class in SharedPreferences as JSON (fastjson; null fields are left out, so
 * they read back as absent).
 */
public class AppDataUtil {

    private static final String SP_NAME = "scorpio_app_data";
    private static final AppDataUtil instance = new AppDataUtil();

    public static AppDataUtil getInstance() {
        return instance;
    }

    /** The running application's store (Android keeps one instance per name). */
    private SharedPreferences sp() {
        return PoorApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the values last committed for the bean's class, or returns the given bean when nothing
     * is stored.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T readData(T bean) {
        // The key is the bean's full class name, so renaming or moving the class orphans what was
        // stored.
        String json = sp().getString(bean.getClass().getName(), null);
        if (json == null) {
            return bean;
        }
        T data = (T) JSONUtil.toJSONObject(json).toJavaObject(bean.getClass());
        // Falls back to the given bean if the JSON parses to null.
        return data == null ? bean : data;
    }

    /**
     * 保存
     */
    public synchronized void commitData(Object bean) {
        // commit() writes before returning, so this blocks the calling thread.
        sp().edit().putString(bean.getClass().getName(), JSON.toJSONString(bean)).commit();
    }
}
