/*
 * Returns the application Context for the given one, falls back to the given Context when
 * getApplicationContext() yields null, and returns null for a null input.
 */
package com.ixvodor.wewinprinter_utils;

import android.content.Context;

/**
 * 通用工具
 */
public class ixvodorPrinterCommonUtil {

    /**
     * 取应用级Context，避免持有Activity；取不到时返回原Context
     */
    public static Context getApplicationContext(Context context) {
        if (context == null) {
            return null;
        }
        Context applicationContext = context.getApplicationContext();
        return applicationContext != null ? applicationContext : context;
    }
}
