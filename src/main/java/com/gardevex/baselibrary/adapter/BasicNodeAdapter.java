/*
 * Node adapter base that passes each item view it creates to
 * ScreenAdapterTools.getInstance().loadView before returning the holder.
 */
package com.gardevex.baselibrary.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gardevex.baselibrary.ScreenAdapterTools;

public abstract class BasicNodeAdapter extends BaseNodeAdapter {

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Holders of the EMPTY_VIEW type are returned without this call, so the empty view is left
        // as inflated.
        if (viewType != BaseQuickAdapter.EMPTY_VIEW) {
            ScreenAdapterTools.getInstance().loadView(holder.itemView);
        }

        return holder;
    }
}
