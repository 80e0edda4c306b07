package com.gardevex.baselibrary.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Permission checks that are not runtime permissions.
 */
public class PermissionUtils {

    /**
     * 通知权限是否打开 (Toasts need it on some systems)
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
