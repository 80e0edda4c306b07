/*
 * Searches chemicals as the user types and returns the one tapped. Each edit of the search box
 * calls http, which sends searchChem for the current text and replaces mData with the rows of the
 * response. recordTime is stamped at each call and compared in the callback, so only the latest
 * search updates the list. Tapping a row's item_layout puts that ChemBean into mBundle under
 * "data" and finishes with RESULT_OK.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_chem;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.HttpNormalCallback;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.http.bean.chem.ChemBean;
import org.lorvorio.srms.cheminventory.http.bean.chem.ChemHttpBean;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;

/**
 * 选择化学品
 */

public class SelectChemActivity extends BaseActivity implements OnItemChildClickListener {


    private SelectChemAdapter adapter;
    private List<ChemBean> mData = new ArrayList<>();
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires on every change, including deletions, so each keystroke starts a new search.
            http(s.toString());
        }
    };
    // time of the latest search; responses of older searches are dropped
    private volatile long recordTime = 0;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        showBackBtn();
        setBasicTitle(R.string.text0075);
        EditText e = v.getView(R.id.edit_search);
        e.addTextChangedListener(watcher);
        v.setRecyclerViewAdapter(R.id.recyclerView, adapter = new SelectChemAdapter(mData)).setRecyclerViewLayoutManager(R.id.recyclerView, new LinearLayoutManager(this));
        adapter.setOnItemChildClickListener(this);
    }

    private void http(String s) {
        // Stamped before the empty check, so clearing the box also outdates any search still in
        // flight. For example, type "ab" and then clear it: the "ab" response finds its
        // requestTime differs from recordTime and is dropped.
        recordTime = System.currentTimeMillis();

        // Empty text clears the list at once without sending a request.
        if (TextUtils.isEmpty(s)) {
            mData.clear();
            adapter.notifyDataSetChanged();
            return;
        }

        final long requestTime = recordTime;

        HttpUtils.getHttp().searchChem(s).enqueue(new HttpNormalCallback<HttpBean<ChemHttpBean>>(this) {
            @Override
            protected void onSuccess(HttpBean<ChemHttpBean> response) {

                if (requestTime != recordTime) {
                    return;
                }
                List<ChemBean> rows = response.getData() == null ? null : response.getData().rows;
                // No data or a null row list is treated as no results.
                if (rows == null) {
                    rows = new ArrayList<>();
                }
                // The list is replaced, not appended to, so results never mix across searches.
                mData.clear();
                mData.addAll(rows);
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.item_layout:
                // position is used as an index into mData, the list the adapter was created with.
                ChemBean chem = mData.get(position);
                mBundle = new Bundle();
                mBundle.putParcelable("data", chem);
                finish(RESULT_OK);
                break;
        }
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.activity_select_chem;
    }
}
