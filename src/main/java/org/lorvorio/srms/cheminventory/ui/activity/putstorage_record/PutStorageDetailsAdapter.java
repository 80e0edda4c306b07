/*
 * Binds each KeyValieBean to an item_chem_kv row for the lists in PutStorageDetailsActivity,
 * putting key and value into their two text views and hiding the view_line view in every row.
 */
package org.lorvorio.srms.cheminventory.ui.activity.putstorage_record;

import com.gardevex.baselibrary.adapter.BasicQuickAdapter;
import com.gardevex.baselibrary.adapter.BasicViewHolder;

import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.bean.chem.KeyValieBean;

public class PutStorageDetailsAdapter extends BasicQuickAdapter<KeyValieBean, BasicViewHolder> {

    public PutStorageDetailsAdapter(List<KeyValieBean> data) {
        super(R.layout.item_chem_kv, data);
    }

    @Override
    protected void convert(BasicViewHolder helper, KeyValieBean item) {
        helper.setText(R.id.text_key, item.key).setText(R.id.text_value, item.value).setGone(R.id.view_line, true);
    }
}
