/*
 * Builds a permission request step by step. with() wraps an activity, permission() collects names
 * without duplicates in first-seen order, and request() either answers at once or hands a copy of
 * the list to PermissionFragment. getDenied is the shared check, used before asking and again when
 * the fragment gets the answer. checkManifest only runs when something is missing, so permissions
 * that are already granted never trigger its exception.
 */
package com.gardevex.baselibrary.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 动态权限申请: with(activity).permission(list).request(callback).
 */
public final class ScorpioPermissions {

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private ScorpioPermissions(Activity activity) {
        mActivity = activity;
    }

    public static ScorpioPermissions with(Activity activity) {
        return new ScorpioPermissions(activity);
    }

    public ScorpioPermissions permission(List<String> permissions) {
        for (String permission : permissions) {
            // Duplicates are dropped while the first-seen order is kept; adding [CAMERA, STORAGE]
            // and then [CAMERA] leaves two entries.
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        return this;
    }

    /**
     * Calls back at once when all are granted; otherwise asks the user through a headless
     * fragment. Throws ManifestRegisterException for a permission the manifest does not declare.
     */
    public void request(OnPermission callback) {
        List<String> denied = getDenied(mActivity, mPermissions);
        if (denied.isEmpty()) {
            // An empty permission list also ends here, with an empty granted list. The callback
            // runs on the caller's thread before request returns.
            callback.hasPermission(new ArrayList<>(mPermissions), true);
            return;
        }
        checkManifest(mActivity, mPermissions);
        // The activity must be a FragmentActivity, or the cast throws. A copy is passed, so later
        // permission() calls on this builder can't change the pending request.
        PermissionFragment.request((FragmentActivity) mActivity, new ArrayList<>(mPermissions), callback);
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        // With no permissions the denied list is empty, so the result is true.
        return getDenied(context, Arrays.asList(permissions)).isEmpty();
    }

    static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Any result other than PERMISSION_GRANTED counts as denied.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static void checkManifest(Context context, List<String> permissions) {
        List<String> registered = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                registered = Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A failed package lookup, or a manifest that requests no permissions, throws with a null
        // name before any single permission is checked.
        if (registered == null || registered.isEmpty()) {
            throw new ManifestRegisterException(null);
        }
        // Throws for the first undeclared permission, in request order.
        for (String permission : permissions) {
            if (!registered.contains(permission)) {
                throw new ManifestRegisterException(permission);
            }
        }
    }
}
