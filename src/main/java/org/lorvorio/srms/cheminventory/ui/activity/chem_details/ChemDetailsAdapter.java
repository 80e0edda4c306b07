/*
 * Binds each key/value pair to one row of item_chem_kv and appends a colon to the label; for
 * example, a key of CAS is shown as "CAS:" beside its value.
 */
package org.lorvorio.srms.cheminventory.ui.activity.chem_details;

import com.gardevex.baselibrary.adapter.BasicQuickAdapter;
import com.gardevex.baselibrary.adapter.BasicViewHolder;

import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.bean.chem.KeyValieBean;

public class ChemDetailsAdapter extends BasicQuickAdapter<KeyValieBean, BasicViewHolder> {

    public ChemDetailsAdapter(List<KeyValieBean> data) {
        super(R.layout.item_chem_kv, data);
    }

    @Override
    protected void convert(BasicViewHolder helper, KeyValieBean item) {
        helper.setText(R.id.text_key, item.key + ":").setText(R.id.text_value, item.value);
    }
}
