/*
 * Binds InputSearchBean items to rows of item_input_search, filling text_name and text_label and
 * hiding the label view whenever the label is empty.
 */
package org.lorvorio.srms.cheminventory.ui.popup;

import android.text.TextUtils;

import com.gardevex.baselibrary.adapter.BasicQuickAdapter;
import com.gardevex.baselibrary.adapter.BasicViewHolder;

import java.util.List;

import org.lorvorio.srms.cheminventory.R;

public class InputSearchAdapter extends BasicQuickAdapter<InputSearchBean, BasicViewHolder> {
    public InputSearchAdapter(List data) {
        super(R.layout.item_input_search, data);

        // Taps on a row's item_layout reach the adapter's child-click listener, which
        // InputSearchPopupWindow sets to itself.
        addChildClickViewIds(R.id.item_layout);
    }

    @Override
    protected void convert(BasicViewHolder helper, InputSearchBean item) {
        helper.setText(R.id.text_name, item.name)
                .setText(R.id.text_label, item.label)
                .setGone(R.id.text_label, TextUtils.isEmpty(item.label));
    }
}
