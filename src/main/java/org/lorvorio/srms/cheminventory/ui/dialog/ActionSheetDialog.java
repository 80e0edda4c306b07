/*
 * Builds a bottom sheet that lists text choices above a cancel button. A tap reports the item
 * index, or CANCEL for the button, to a listener that returns whether the sheet should close.
 * Options are only stored by setOptions and are applied in show(), so they must be set before
 * show. show() copies the items into the list the adapter reads, sets the cancel text and takes
 * the listener. With no listener, any tap just dismisses.
 */
package org.lorvorio.srms.cheminventory.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ui.base.BaseDialog;

public class ActionSheetDialog extends BaseDialog implements  View.OnClickListener, OnItemChildClickListener {
    /**
     * Item positions start at 0, so -1 cannot be mistaken for an item.
     */
    public static final int CANCEL = -1;
    /**
     * The adapter keeps this same list, so show() refills it in place rather than replacing it.
     */
    private ArrayList<String> datas = new ArrayList<>();
    private ActionSheetDialogListAdapter mAdapter;
    private ActionSheetDialog.Options options;
    private ActionSheetDialog.OnDialogActionClickListener onDialogActionClickListener;

    public ActionSheetDialog(Context context) {
        super(context);

        // LinearLayoutManager stacks the items vertically by default.
        RecyclerView recyclerView = v.setRecyclerViewLayoutManager(R.id.recyclerView,new LinearLayoutManager(mContext));

        mAdapter = new ActionSheetDialogListAdapter(datas);
        recyclerView.setAdapter(mAdapter);
        v.addOnClickListener(this, R.id.dialog_cancel_btn);
        // Item taps arrive as child clicks, because the adapter registers item_text_view as a
        // child click view.
        mAdapter.setOnItemChildClickListener(this );

        initBottomLayout();

    }

    @Override
    public void show() {
        // Clearing first keeps a second show() from appending to the items of the first.
        datas.clear();
        if (options != null) {
            if (options.items != null) {
                datas.addAll(options.items);
            }
            if (options.cancelText != null) {
                v.setText(R.id.dialog_cancel_btn, options.cancelText);
            }
            // The listener is replaced even when the Options listener is null, which drops one set
            // earlier. When options is null, the old listener stays.
            onDialogActionClickListener = options.dialogActionClickListener;
        }
        // The list may already have shown earlier items, so it is told that they changed.
        mAdapter.notifyDataSetChanged();
        super.show();
    }

    public void setOptions(ActionSheetDialog.Options options) {
        this.options = options;
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.dialog_action_sheet;
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (onDialogActionClickListener != null) {
            // The listener returns true to close the sheet; false keeps it open.
            if (onDialogActionClickListener.onDialogActionItemClickListener(position)) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered with this listener, so other ids do nothing.
        if (v.getId() == R.id.dialog_cancel_btn) {
            if (onDialogActionClickListener != null) {
                if (onDialogActionClickListener.onDialogActionItemClickListener(CANCEL)) {
                    dismiss();
                }
            } else {
                dismiss();
            }
        }
    }

    /**
     * Fields left unset stay null, and show() skips them. The layout's cancel text stays, and the
     * list is empty.
     */
    public static class Options {
        List<String> items;
        String cancelText;
        ActionSheetDialog.OnDialogActionClickListener dialogActionClickListener;

        public Options setItems(List<String> items) {
            this.items = items;
            return this;
        }

        public Options setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Options setDialogActionClickListener(ActionSheetDialog.OnDialogActionClickListener dialogActionClickListener) {
            this.dialogActionClickListener = dialogActionClickListener;
            return this;
        }
    }

    /**
     * Receives the tapped index, or CANCEL, and returns true to dismiss.
     */
    public interface OnDialogActionClickListener {
        public boolean onDialogActionItemClickListener(int position);
    }

}
