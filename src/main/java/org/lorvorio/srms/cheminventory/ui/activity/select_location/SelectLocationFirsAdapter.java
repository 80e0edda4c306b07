/*
 * Lists top-level departments, each row holding a nested RecyclerView that shows its subtree
 * through a SelectLocationNodeAdapter. Child clicks from the inner adapter are passed to this
 * outer adapter's child click listener, so the activity needs only one listener.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_location;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.gardevex.baselibrary.adapter.BasicQuickAdapter;
import com.gardevex.baselibrary.adapter.BasicViewHolder;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import org.lorvorio.srms.cheminventory.R;

public class SelectLocationFirsAdapter extends BasicQuickAdapter<FirstNode, BasicViewHolder> {
    public SelectLocationFirsAdapter(@Nullable List<FirstNode> data) {
        super(R.layout.item_select_location, data);
    }

    @Override
    protected void convert(BasicViewHolder baseViewHolder, FirstNode item) {
        baseViewHolder.setText(R.id.text_deptname1, item.bean.title);
        RecyclerView view = baseViewHolder.getView(R.id.recyclerView);
        // A new inner adapter and layout manager are made on every bind, recycled rows included.
        SelectLocationNodeAdapter adapter = new SelectLocationNodeAdapter();
        adapter.setList(item.children);
        view.setAdapter(adapter);
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NotNull BaseQuickAdapter baseQuickAdapter, @NotNull View view, int position) {
                // The listener is looked up at click time, so a listener set after binding is
                // still reached; the inner adapter and its position are passed on, not the outer
                // ones.
                OnItemChildClickListener listener = getOnItemChildClickListener();
                if (listener != null) listener.onItemChildClick(baseQuickAdapter, view, position);
            }
        });
    }

}
