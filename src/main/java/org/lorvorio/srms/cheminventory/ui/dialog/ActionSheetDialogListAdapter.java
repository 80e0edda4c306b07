/*
 * Binds each string of the sheet into item_text_layout. It marks that row's text view as a child
 * click view, so taps reach the dialog's child-click listener.
 */
package org.lorvorio.srms.cheminventory.ui.dialog;

import com.gardevex.baselibrary.adapter.BasicQuickAdapter;
import com.gardevex.baselibrary.adapter.BasicViewHolder;

import java.util.List;

import org.lorvorio.srms.cheminventory.R;

public class ActionSheetDialogListAdapter extends BasicQuickAdapter<String, BasicViewHolder> {

    public ActionSheetDialogListAdapter(List data) {
        super(R.layout.item_text_layout, data);
        addChildClickViewIds(R.id.item_text_view);
    }

    @Override
    protected void convert(BasicViewHolder helper, String item) {

        helper.setText(R.id.item_text_view, item);

    }
}
