package com.gardevex.baselibrary.adapter;

import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Holder for the library's quick adapters; adds the checked-state helpers BRVAH 3 no longer has.
 * setGone keeps BRVAH's meaning (true = GONE).
 */
public class BasicViewHolder extends BaseViewHolder {

    public BasicViewHolder(@NonNull View view) {
        super(view);
    }

    public BasicViewHolder setChecked(@IdRes int viewId, boolean checked) {
        View view = getView(viewId);
        // Views that are not Checkable are left unchanged.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        return this;
    }

    public BasicViewHolder setOnCheckedChangeListener(@IdRes int viewId, CompoundButton.OnCheckedChangeListener listener) {
        // The view must be a CompoundButton; any other type makes this assignment throw
        // ClassCastException.
        CompoundButton view = getView(viewId);
        view.setOnCheckedChangeListener(listener);
        return this;
    }
}
