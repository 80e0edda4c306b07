/*
 * Load-more footer for the BRVAH adapters. getRootView inflates one layout, and each state getter
 * returns a child of it by id, which the base view switches between as the load state changes. The
 * layout must contain all four ids.
 */
package com.gardevex.baselibrary.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gardevex.baselibrary.R;

/**
 * 上拉加载的footer: loading, complete, end and fail states from scorpio_layout_load_more.
 */
public class CustomLoadMoreView extends BaseLoadMoreView {

    @NonNull
    @Override
    public View getRootView(@NonNull ViewGroup parent) {
        // attachToRoot is false so the adapter attaches the footer itself while the parent still
        // supplies layout params.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.scorpio_layout_load_more, parent, false);
    }

    @NonNull
    @Override
    public View getLoadingView(@NonNull BaseViewHolder holder) {
        // holder wraps the root built by getRootView, so these lookups search that layout.
        return holder.getView(R.id.scorpio_load_more_loading);
    }

    @NonNull
    @Override
    public View getLoadComplete(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.scorpio_load_more_complete);
    }

    @NonNull
    @Override
    public View getLoadEndView(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.scorpio_load_more_end);
    }

    @NonNull
    @Override
    public View getLoadFailView(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.scorpio_load_more_fail);
    }
}
