/*
 * Binds HomeItemData rows into item_home. Each row has a title and a left and a right half, and
 * each half has its own text and image. Child clicks on layout_left and layout_right are
 * registered, so a listener can tell which half of which row was tapped.
 */
package org.lorvorio.srms.cheminventory.ui.activity.home;

import com.gardevex.baselibrary.adapter.BasicQuickAdapter;
import com.gardevex.baselibrary.adapter.BasicViewHolder;

import java.util.List;

import org.lorvorio.srms.cheminventory.R;

public class HomeAdapter extends BasicQuickAdapter<HomeItemData, BasicViewHolder> {

    public HomeAdapter(List<HomeItemData> data) {
        super(R.layout.item_home, data);
        addChildClickViewIds(R.id.layout_left, R.id.layout_right);
    }

    @Override
    protected void convert(BasicViewHolder helper, HomeItemData item) {
        helper.setText(R.id.text_title, item.titleId)
                .setText(R.id.text_left, item.leftTitleId)
                .setImageResource(R.id.image_left, item.leftImageId)
                .setText(R.id.text_right, item.rightTitleId)
                .setImageResource(R.id.image_right, item.rightImageId);
    }

}
