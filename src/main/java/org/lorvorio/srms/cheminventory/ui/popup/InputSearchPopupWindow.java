/*
 * Shows a full-width list of InputSearchBean suggestions and reports the one the user taps.
 * Callers fill it with updateData and register a listener. A child click on a row looks up mData
 * at that position, hands the bean to the listener if one is set, and then closes the popup.
 */
package org.lorvorio.srms.cheminventory.ui.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ui.base.BasePopupWindow;

public class InputSearchPopupWindow<T> extends BasePopupWindow implements OnItemChildClickListener {

    private List<InputSearchBean> mData = new ArrayList<>();
    private InputSearchAdapter adapter;
    private OnInputSearchClickListener onInputSearchClickListener;

    public InputSearchPopupWindow(Context context) {
        super(context);

        // Left unfocusable so key input keeps going to the window underneath while the popup
        // shows.
        setFocusable(false);

        adapter = new InputSearchAdapter(mData);
        v.setRecyclerViewAdapter(R.id.recyclerView, adapter)
                .setRecyclerViewLayoutManager(R.id.recyclerView, new LinearLayoutManager(context));

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // INPUT_METHOD_NEEDED with ADJUST_RESIZE lets the popup stay up alongside the soft
        // keyboard and be resized for it.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        adapter.setOnItemChildClickListener(this);
    }

    /**
     * Replaces the contents of mData in place, so the positions passed to onItemChildClick index
     * the new list.
     */
    public void updateData(List<InputSearchBean<T>> data) {
        mData.clear();
        mData.addAll(data);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        if (onInputSearchClickListener != null) {
            onInputSearchClickListener.onItemClick(mData.get(position));
        }
        // Dismissed after every row tap, even when no listener is set.
        dismiss();
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.popup_input_search;
    }

    public void setOnInputSearchClickListener(OnInputSearchClickListener listener) {
        this.onInputSearchClickListener = listener;
    }

    public interface OnInputSearchClickListener {
        void onItemClick(InputSearchBean item);
    }
}
