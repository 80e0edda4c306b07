/*
 * Node adapter for a department subtree, with one DeptNodeProvider for each depth from 1 to 5.
 * Each node's level picks its provider, and only the dot view reports child clicks.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_location;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.gardevex.baselibrary.adapter.BasicNodeAdapter;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import org.lorvorio.srms.cheminventory.R;

public class SelectLocationNodeAdapter extends BasicNodeAdapter {

    public SelectLocationNodeAdapter() {
        addFullSpanNodeProvider(new DeptNodeProvider(1));
        addFullSpanNodeProvider(new DeptNodeProvider(2));
        addFullSpanNodeProvider(new DeptNodeProvider(3));
        addFullSpanNodeProvider(new DeptNodeProvider(4));
        addFullSpanNodeProvider(new DeptNodeProvider(5));
        addChildClickViewIds(R.id.view_left_dot);
    }

    @Override
    protected int getItemType(@NotNull List<? extends BaseNode> list, int position) {
        // Every item is cast to DeptNode; its level must be 1 to 5 to match a registered provider.
        DeptNode node = (DeptNode) list.get(position);
        return node.getLevel();
    }

}
