/*
 * Runs one permission request through a fragment that has no view. request() attaches a new
 * instance that carries the permission list and the callback, onCreate asks the system, and the
 * result handler re-checks each permission, reports the denied and granted subsets, then detaches
 * the fragment. The list and callback live only in fields, so a fragment the system recreates has
 * neither and removes itself at once.
 */
package com.gardevex.baselibrary.utils.permission;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that asks for permissions and removes itself after the answer.
 */
public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 0x5c0;
    private ArrayList<String> mPermissions;
    private OnPermission mCallback;

    static void request(FragmentActivity activity, ArrayList<String> permissions, OnPermission callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = permissions;
        fragment.mCallback = callback;
        // commitAllowingStateLoss lets the request start even after the activity has saved its
        // state; the commit is scheduled, so onCreate runs later on the main thread.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPermissions == null || mCallback == null) {
            // Recreated by the system without its request: nothing to ask.
            remove();
            return;
        }
        requestPermissions(mPermissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE || mCallback == null) {
            return;
        }
        OnPermission callback = mCallback;
        // Cleared before reporting, so any further result for the same request code is ignored.
        mCallback = null;
        // Answers are read again from the system, an empty result (cancelled) counts as denied.
        List<String> denied = ScorpioPermissions.getDenied(requireContext(), mPermissions);
        // Granted is the requested list minus the denied one; asking for A, B and C with B denied
        // gives granted [A, C].
        List<String> granted = new ArrayList<>(mPermissions);
        granted.removeAll(denied);
        if (denied.isEmpty()) {
            callback.hasPermission(granted, true);
        } else {
            boolean never = false;
            for (String permission : denied) {
                // Denied without a rationale to show means "don't ask again".
                if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
                    never = true;
                    break;
                }
            }
            // Denied is reported first, then any partial grant with the flag false; hasPermission
            // with true is only called when nothing was denied.
            callback.noPermission(denied, never);
            if (!granted.isEmpty()) {
                callback.hasPermission(granted, false);
            }
        }
        remove();
    }

    private void remove() {
        if (isAdded()) {
            // Skipped when the fragment is no longer attached, since it then has no parent manager
            // to remove it from.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
