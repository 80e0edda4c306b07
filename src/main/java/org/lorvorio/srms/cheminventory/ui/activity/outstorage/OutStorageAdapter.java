/*
 * Binds each scanned ChemDetailsBean into the shared item_chem_general row, showing name, CAS
 * number, code, class, purity and specification. The row's location, time, total and delete-image
 * views are hidden. Rows can be swiped, and clicks on btnDelete are registered as child clicks so
 * OutStorageActivity can remove that row from its list.
 */
package org.lorvorio.srms.cheminventory.ui.activity.outstorage;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.gardevex.baselibrary.adapter.BasicQuickAdapter;
import com.gardevex.baselibrary.adapter.BasicViewHolder;
import com.gardevex.baselibrary.utils.MathUtil;

import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.constant.CategoryConstant;
import org.lorvorio.srms.cheminventory.http.bean.chem.ChemDetailsBean;

public class OutStorageAdapter extends BasicQuickAdapter<ChemDetailsBean, BasicViewHolder> {

    public OutStorageAdapter(List data) {
        super(R.layout.item_chem_general, data);
        addChildClickViewIds(R.id.btnDelete);
    }

    @Override
    protected void convert(BasicViewHolder helper, ChemDetailsBean item) {
        // The class label's background comes from CategoryConstant, keyed by chemClassId.
        helper.setText(R.id.text_name, item.name)
                .setText(R.id.text_cas, item.cas)
                .setText(R.id.text_code, item.code)
                .setText(R.id.text_class, item.chemClassName)
                .setBackgroundResource(R.id.text_class, CategoryConstant.getCategoryClassBack(item.chemClassId))
                .setText(R.id.text_purity, item.purity)
                .setText(R.id.text_spec, MathUtil.fromDecima(item.spec, 3) + item.specUnit)

                .setGone(R.id.image_delete, true)
                .setGone(R.id.text_code, false)
                .setGone(R.id.label_location, true)
                .setGone(R.id.text_location, true)
                .setGone(R.id.label_time, true)
                .setGone(R.id.text_time, true)
                .setGone(R.id.text_total, true);
        SwipeMenuLayout sml = helper.getView(R.id.swipeMenuLayout);
        // The swipe menu opens on a left swipe, and swiping is enabled for every row.
        sml.setIos(false).setLeftSwipe(true);
        sml.setSwipeEnable(true);

    }


}
