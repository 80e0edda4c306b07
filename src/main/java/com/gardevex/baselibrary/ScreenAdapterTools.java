package com.gardevex.baselibrary;

import android.content.Context;

import com.gardevex.baselibrary.loadviewhelper.AbsLoadViewHelper;
import com.gardevex.baselibrary.loadviewhelper.LoadViewHelper;

/**
 * Screen scaling entry point. The design is 750 px wide at 2 px per dp: layouts (dp/sp) are
 * scaled by screen width / 375 dp, and design px from code by screen width / 750 px.
 */
public class ScreenAdapterTools {

    /**
     * 设计稿宽度 (px)
     */
    public static final int DESIGN_WIDTH = 750;

    /**
     * 设计稿每dp的像素数
     */
    public static final float DESIGN_DENSITY = 2f;

    private static AbsLoadViewHelper sLoadViewHelper;

    /**
     * Keeps the application context so the helper holds no activity. getInstance returns null
     * until this has run.
     */
    public static void init(Context context) {
        sLoadViewHelper = new LoadViewHelper(context.getApplicationContext(), DESIGN_WIDTH, DESIGN_DENSITY);
    }

    public static AbsLoadViewHelper getInstance() {
        return sLoadViewHelper;
    }
}
