package com.gardevex.baselibrary;

import android.app.Application;

import androidx.annotation.StringRes;

import com.gardevex.baselibrary.utils.ActivityManagement;
import com.gardevex.baselibrary.utils.ToastUtil;

import retrofit2.Call;

/**
 * Application base: keeps the single instance, starts screen scaling and activity tracking, and
 * asks the app for its API host and token-refresh call.
 */
public abstract class PoorApplication extends Application {

    /**
     * Set in onCreate; null before the application is created.
     */
    private static PoorApplication instance;

    public static PoorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the scaling and lifecycle setup, so anything those calls reach can
        // already use getInstance.
        instance = this;
        ScreenAdapterTools.init(this);
        // ActivityManagement sees every activity created from here on.
        registerActivityLifecycleCallbacks(ActivityManagement.getInstance());
    }

    public void showToast(String msg) {
        ToastUtil.show(msg);
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    /**
     * 刷新token的请求
     */
    public abstract Call getRefreshTokenUrl();

    /**
     * 接口地址
     */
    public abstract String getHost();
}
