/*
 * Binds PersonBean rows for both user screens, showing niceName and mobile. Row taps and
 * delete-button taps are reported as child clicks. Swiping is enabled only for people whose
 * useDelete flag is set.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_user;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.gardevex.baselibrary.adapter.BasicQuickAdapter;
import com.gardevex.baselibrary.adapter.BasicViewHolder;

import java.util.List;

import org.lorvorio.srms.cheminventory.R;

public class SelectUserAdapter extends BasicQuickAdapter<PersonBean, BasicViewHolder> {

    public SelectUserAdapter(List data) {
        super(R.layout.item_select_chem, data);

        // Both ids must stay registered here, or the activities' onItemChildClick never sees those
        // taps.
        addChildClickViewIds(R.id.item_layout, R.id.btnDelete);
    }


    @Override
    protected void convert(BasicViewHolder helper, PersonBean item) {
        helper.setText(R.id.text_name, item.niceName)
                .setText(R.id.text_label, item.mobile);

        SwipeMenuLayout view = helper.getView(R.id.swipeMenuLayout);
        view.setIos(false).setLeftSwipe(true);
        // Set on every bind because row views are recycled between saved and unsaved people.
        view.setSwipeEnable(item.useDelete);
    }
}
