package com.gardevex.baselibrary.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Permission checks that are not runtime permissions.
 */
public class PermissionUtils {

    /**
     * Whether notifications are enabled (toasts need them on some systems).
     */
    public static boolean isNotificationEnabled(Context context) {
        // Reflects the app-wide notification switch, not the state of any single channel.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
