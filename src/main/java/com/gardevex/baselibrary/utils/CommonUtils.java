package com.gardevex.baselibrary.utils;

import android.os.SystemClock;

/**
 * Shared helpers.
 */
public class CommonUtils {

    /**
     * 两次点击的最小间隔 (ms)
     */
    private static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starting at -500 lets the first click pass even while elapsedRealtime is still below 500 ms.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /**
     * 是否快速点击: true when the last accepted click was under 500 ms ago; otherwise the click is
     * accepted and its time kept.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks don't move lastClickTime, so a fast series is measured from its first
        // accepted click.
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
