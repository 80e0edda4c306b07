/*
 * Lets the user pick a person and returns it as this screen's result. While the search box is
 * empty, the saved people fetched on each onStart appear in a header above the list. Typing
 * searches the server and fills mData, and a timestamp drops replies to superseded queries.
 * Tapping a row in either list finishes with RESULT_OK after storing the person under "data".
 * Swiping a saved row offers a delete that reloads the saved list. The add button opens
 * SelectUserAddActivity, and coming back runs onStart again to refresh.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class SelectUserActivity extends BaseActivity implements OnItemChildClickListener {

    /**
     * adapter drives the main list of search hits; adapterTop drives the nested saved list inside
     * headerView.
     */
    private SelectUserAdapter adapter, adapterTop;
    private List<PersonBean> mData = new ArrayList<>();
    /**
     * Saved people; each entry gets useDelete set so these rows can swipe open a delete button.
     */
    private List<PersonBean> mCollectData = new ArrayList<>();

    private View headerView;
    private RecyclerView recyclerViewTop;

    /**
     * Fires on every edit, so each keystroke starts a new search and records term for
     * updateEmptyView.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            term = text;
            http(text);
        }
    };

    @Override
    protected int onCreateLayout() {
        return R.layout.activity_select_user;
    }

    // time of the latest search request; older responses are ignored
    private volatile long recordTime = 0;

    /**
     * Last text seen by the watcher; null or empty means the saved list is shown.
     */
    private String term;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        showBackBtn();

        setBasicTitle(R.string.text0079);

        EditText view = v.getView(R.id.edit_search);
        view.addTextChangedListener(watcher);


        v.setRecyclerViewAdapter(R.id.recyclerView, adapter = new SelectUserAdapter(mData))
                .setRecyclerViewLayoutManager(R.id.recyclerView, new LinearLayoutManager(this));


        // Inflated without a parent so it can be attached as the main adapter's header; its own
        // RecyclerView shows the saved people.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_header_list, null, false);
        recyclerViewTop = headerView.findViewById(R.id.recyclerView);

        recyclerViewTop.setAdapter(adapterTop = new SelectUserAdapter(mCollectData));
        recyclerViewTop.setLayoutManager(new LinearLayoutManager(this));

        adapter.setHeaderView(headerView);

        adapter.setOnItemChildClickListener(this);
        adapterTop.setOnItemChildClickListener(this);

        // Nested scrolling is off for the inner list, leaving scrolling to the outer list that
        // holds it.
        recyclerViewTop.setNestedScrollingEnabled(false);

        v.addOnClickListener(this, R.id.btn_add);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onInit refreshes the saved list each time the screen becomes
        // visible again, for example after someone was added.
        initHttp();
        updateEmptyView();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_add) {
            skipActivity(SelectUserAddActivity.class);
        }
    }

    private void initHttp() {
        // Loading spinner and toast are switched on for this load only; the search call below
        // keeps the callback's defaults.
        HttpUtils.getHttp().getUserList().enqueue(new HttpNormalCallback<HttpBean<List<PersonBean>>>(this) {

            @Override
            protected void onSuccess(HttpBean<List<PersonBean>> bean) {
                mCollectData.clear();
                mCollectData.addAll(bean.getData());
                // Marking after the copy enables swipe-delete for saved rows; search rows are not
                // marked here.
                for (PersonBean person : mCollectData) {
                    person.useDelete = true;
                }
                adapterTop.notifyDataSetChanged();
                // The main adapter is notified too because the saved list sits in its header.
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }.setShowLoading(true).setShowToast(true));
    }

    private void http(String s) {
        // Every query, an empty one too, bumps recordTime, so a reply still in flight cannot refill
        // the list. An empty query clears results locally without a request.
        recordTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(s)) {
            mData.clear();
            adapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            // Captured per request. Example: typing "ab" sends "a" at time t1 and "ab" at t2; if
            // the "a" reply arrives last, recordTime is already t2, so it is dropped.
            final long requestTime = recordTime;
            HttpUtils.getHttp().searchUser(s).enqueue(new HttpNormalCallback<HttpBean<PersonHttpBean>>(this) {

                @Override
                protected void onSuccess(HttpBean<PersonHttpBean> bean) {
                    if (requestTime == recordTime) {
                        // A null rows is treated as no hits, so old results are still cleared and
                        // the empty view can show.
                        List<PersonBean> data = bean.getData().rows;
                        if (data == null) {
                            data = new ArrayList<>();
                        }
                        mData.clear();
                        mData.addAll(data);

                        adapterTop.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }

                }
            });
        }
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads from the adapter that raised the click, so position indexes the saved list or the
        // search list accordingly.
        final PersonBean person = (PersonBean) adapter.getData().get(position);

        if (view.getId() == R.id.item_layout) {
            mBundle = new Bundle();
            mBundle.putParcelable("data", person);
            finish(RESULT_OK);
        } else if (view.getId() == R.id.btnDelete) {
            // Saved rows are the ones marked to swipe open this button; the dialog asks before
            // deleting by person.id.
            DialogManager.getInstance().showContent(this, new ContentDialog.Options().showCloseBtn().setContent(getString(R.string.toast0043)).setDialogClickListener(new ContentDialog.OnDialogClickListener() {
                @Override
                public boolean onDialogItemClickListener(int position) {
                    // Only the confirm button confirms the delete; after success the saved list is
                    // reloaded from the server.
                    if (position == ContentDialog.OK) {
                        HttpUtils.getHttp().userDelete(person.id).enqueue(new HttpNormalCallback<HttpBean<String>>(SelectUserActivity.this) {
                            @Override
                            protected void onSuccess(HttpBean<String> bean) {
                                initHttp();
                            }
                        });
                    }
                    return true;
                }
            }));
        }
    }

    private synchronized void updateEmptyView() {
        // The header with the saved people shows only while the search text is empty or null, as
        // before the first keystroke.
        headerView.setVisibility(TextUtils.isEmpty(term) ? View.VISIBLE : View.GONE);

        // The empty view appears for a non-empty search with no hits; the saved people are hidden
        // then.
        v.setGone(R.id.emptyView, mData.size() == 0 && !TextUtils.isEmpty(term));
    }
}
