/*
 * Reads this package's versionName from the PackageManager, and returns an empty string when the
 * package lookup fails.
 */
package com.gardevex.baselibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App version info.
 */
public class VersionsUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
