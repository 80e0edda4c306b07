/*
 * Fragment base. onCreateView inflates the subclass layout, scales it and builds the
 * ViewController, then onViewCreated calls onInit, so v is ready inside onInit. mBundle is copied
 * into every intent that skipActivity starts.
 */
package com.gardevex.baselibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.gardevex.baselibrary.ScreenAdapterTools;
import com.gardevex.baselibrary.utils.ToastUtil;
import com.gardevex.baselibrary.utils.ViewController;

/**
 * Fragment whose view comes from onCreateLayout(), scaled and wrapped in a ViewController.
 */
public abstract class BasicFragment extends Fragment {

    protected ViewController v;
    /**
     * Extras for the next skipActivity.
     */
    protected Bundle mBundle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is used only for layout params; the fragment manager attaches the view.
        View root = inflater.inflate(onCreateLayout(), container, false);
        ScreenAdapterTools.getInstance().loadView(root);
        // v is replaced each time the view is recreated, so it always points at the current view
        // tree.
        v = new ViewController(getContext(), root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned the scaled root.
        onInit(savedInstanceState);
    }

    protected abstract int onCreateLayout();

    protected abstract void onInit(Bundle savedInstanceState);

    protected void toast(@StringRes int resId) {
        ToastUtil.show(getString(resId));
    }

    private Intent makeIntent(Class<?> cls) {
        Intent intent = new Intent(getContext(), cls);
        // mBundle is never cleared here, so the same extras go with every later skipActivity until
        // a subclass resets it.
        if (mBundle != null) {
            intent.putExtras(mBundle);
        }
        return intent;
    }

    /**
     * Starts the activity with the extras from mBundle, if any.
     */
    protected void skipActivity(Class<?> cls) {
        startActivity(makeIntent(cls));
    }

    /**
     * The result comes back to this fragment's onActivityResult.
     */
    protected void skipActivity(Class<?> cls, int requestCode) {
        startActivityForResult(makeIntent(cls), requestCode);
    }
}
