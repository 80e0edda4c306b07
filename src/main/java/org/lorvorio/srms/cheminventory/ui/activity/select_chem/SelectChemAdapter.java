/*
 * Shows each ChemBean as a row with its first name's cn text and its cas. It registers item_layout
 * for child clicks, which SelectChemActivity handles to return the chosen chemical.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_chem;

import com.gardevex.baselibrary.adapter.BasicQuickAdapter;
import com.gardevex.baselibrary.adapter.BasicViewHolder;

import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.bean.chem.ChemBean;

public class SelectChemAdapter extends BasicQuickAdapter<ChemBean, BasicViewHolder> {

    public SelectChemAdapter(List<ChemBean> data) {
        super(R.layout.item_select_chem, data);
        addChildClickViewIds(R.id.item_layout);
    }

    @Override
    protected void convert(BasicViewHolder helper, ChemBean item) {
        // An empty string is shown when names is null or empty.
        helper.setText(R.id.text_name, item.names != null && item.names.size() > 0 ? item.names.get(0).cn : "").setText(R.id.text_label, item.cas);
    }
}
