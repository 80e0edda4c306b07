/*
 * Quick adapter base that passes each created holder's item view, and any empty view set through
 * setEmptyAdapterView, to ScreenAdapterTools.loadView. Subclasses can also look up strings through
 * the adapter's context.
 */
package com.gardevex.baselibrary.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gardevex.baselibrary.ScreenAdapterTools;

import java.util.List;

public abstract class BasicQuickAdapter<T, VH extends BasicViewHolder> extends BaseQuickAdapter<T, VH> {

    public BasicQuickAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH holder = super.onCreateViewHolder(parent, viewType);

        // No view type is excluded here, unlike in the node adapter, so every holder created goes
        // through loadView.
        ScreenAdapterTools.getInstance().loadView(holder.itemView);

        return holder;
    }

    /**
     * loadView runs before the view reaches setEmptyView; calling setEmptyView directly skips that
     * step.
     */
    public void setEmptyAdapterView(View emptyView) {
        ScreenAdapterTools.getInstance().loadView(emptyView);
        super.setEmptyView(emptyView);
    }

    protected String getString(@StringRes int resId) {
        return getContext().getString(resId);
    }

    /**
     * Empty by default, so rows show no data unless a subclass overrides this.
     */
    @Override
    protected void convert(VH helper, T item) {

    }
}
