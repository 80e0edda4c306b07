/*
 * Searches the server for people and adds a tapped one to the saved list that SelectUserActivity
 * shows. Each edit of the search box starts a query, a timestamp discards replies to older
 * queries, and an empty query clears the list. A tap posts the person's orgUserId to the insert
 * call. On success a dialog appears, and choosing its close button ends the screen so the saved
 * list reloads in the picker.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.HttpNormalCallback;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;
import org.lorvorio.srms.cheminventory.ui.dialog.ContentDialog;
import org.lorvorio.srms.cheminventory.ui.dialog.DialogManager;

public class SelectUserAddActivity extends BaseActivity implements OnItemChildClickListener {

    private SelectUserAdapter adapter;
    /**
     * Backs the adapter directly, so clearing or refilling it must be followed by
     * notifyDataSetChanged.
     */
    private List<PersonBean> mData = new ArrayList<>();

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // No term is stored here; the adapter's empty view alone covers the no-result case.
            http(s.toString());
        }
    };

    @Override
    protected int onCreateLayout() {
        return R.layout.activity_select_adduser;
    }

    // time of the latest search request; older responses are ignored
    private volatile long recordTime = 0;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        showBackBtn();

        setBasicTitle(R.string.text0105);

        EditText view = v.getView(R.id.edit_search);
        view.addTextChangedListener(watcher);


        v.setRecyclerViewAdapter(R.id.recyclerView, adapter = new SelectUserAdapter(mData))
                .setRecyclerViewLayoutManager(R.id.recyclerView, new LinearLayoutManager(this));


        adapter.setOnItemChildClickListener(this);

        // Shown whenever mData is empty, also before any search and after the box is cleared.
        adapter.setEmptyView(R.layout.layout_user2_empty);


    }

    private void http(String s) {
        // Every query, an empty one too, bumps recordTime, so a reply still in flight is dropped.
        // An empty query clears the list without a request.
        recordTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(s)) {
            mData.clear();
            adapter.notifyDataSetChanged();
        } else {
            // Captured per request. Example: querying "x" and then clearing the box moves
            // recordTime on, so a late "x" reply fails the check and the list stays empty.
            final long requestTime = recordTime;
            HttpUtils.getHttp().searchUser(s).enqueue(new HttpNormalCallback<HttpBean<PersonHttpBean>>(this) {

                @Override
                protected void onSuccess(HttpBean<PersonHttpBean> bean) {
                    if (requestTime == recordTime) {
                        // A null rows counts as no results, so stale hits are still replaced.
                        List<PersonBean> data = bean.getData().rows;
                        if (data == null) {
                            data = new ArrayList<>();
                        }
                        mData.clear();
                        mData.addAll(data);

                        adapter.notifyDataSetChanged();


                    }

                }
            });
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.item_layout) {
            // mData can be indexed by position directly because this adapter has no header.
            PersonBean person = mData.get(position);

            JSONObject object = new JSONObject();
            // The insert is keyed by orgUserId, not id; id is only logged.
            object.put("defaultUserId", person.orgUserId);

            Log.i(TAG, "onItemChildClick+person.id: " + person.id);

            // Loading spinner and toast are on for the insert, the one request here that changes
            // server data.
            HttpUtils.postHttp(object).userInsert().enqueue(new HttpNormalCallback<HttpBean<String>>(this) {
                @Override
                protected void onSuccess(HttpBean<String> bean) {

                    // Until close is pressed the screen stays open, so further people can be
                    // added.
                    DialogManager.getInstance().showContent(SelectUserAddActivity.this, new ContentDialog.Options().showCloseBtn().setContent(getString(R.string.toast0041)).setDialogClickListener(new ContentDialog.OnDialogClickListener() {
                        @Override
                        public boolean onDialogItemClickListener(int position) {

                            // CLOSE ends this screen after a successful add; any other choice
                            // only dismisses the dialog.
                            if (position == ContentDialog.CLOSE) {
                                finish();
                            }


                            return true;
                        }
                    }));

                }
            }.setShowLoading(true).setShowToast(true));
        }
    }
}
