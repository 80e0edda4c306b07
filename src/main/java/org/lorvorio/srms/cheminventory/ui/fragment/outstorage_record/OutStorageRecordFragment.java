/*
 * Shows the user's outbound stock records in a paged, pull-to-refresh list. A pinned date label
 * follows the first visible row as the list scrolls. In selection mode, the checked rows' ids are
 * joined into one cancel request behind a confirmation dialog. After a successful cancel the first
 * page is reloaded. The data list is shared with the adapter and is changed only in the load
 * callback, followed by a full rebind.
 */
package org.lorvorio.srms.cheminventory.ui.fragment.outstorage_record;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.gardevex.baselibrary.utils.CommonUtils;
import com.gardevex.baselibrary.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.HttpNormalCallback;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.ui.base.BaseFragment;
import org.lorvorio.srms.cheminventory.ui.dialog.ContentDialog;
import org.lorvorio.srms.cheminventory.ui.dialog.DialogManager;
import org.lorvorio.srms.cheminventory.ui.fragment.putstorage_record.PutStorageRecordAdapter;

public class OutStorageRecordFragment extends BaseFragment implements View.OnClickListener, PutStorageRecordAdapter.OnCheckedChangeListener, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager manager;
    private OutStorageRecordAdapter adapter;
    private List<OutRecordBean.Rows> mData = new ArrayList<>();
    /**
     * mPage is the next page to request for load-more; mSize is the page size sent with every
     * request.
     */
    private int mPage = 1, mSize = 10;

    private View put_layout_top;
    private TextView stick_text_date;

    public static OutStorageRecordFragment getInstance(){
        return new OutStorageRecordFragment();
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.fragment_out_storage_record;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        recyclerView = v.getView(R.id.recyclerView);
        swipeRefreshLayout = v.getView(R.id.swipeRefreshLayout);
        put_layout_top=v.getView(R.id.put_layout_top);
        stick_text_date=put_layout_top.findViewById(R.id.stick_text_date);

        v.setRecyclerViewLayoutManager(R.id.recyclerView, manager = new LinearLayoutManager(getContext()))
                .setAdapter(adapter = new OutStorageRecordAdapter(mData));
        adapter.setOnCheckedChangeListener(this);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The first load uses page 1 and shows the loading indicator, since the list is still
        // empty.
        http(true);
        v.addOnClickListener(this, R.id.text_btn_bottom_left);
        initListener();
    }
    /**
     * The first-visible position last written to the pinned date label, so the label is
     * reformatted only when that position changes.
     */
    private int lashIndex=-1;
    private void initListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    int index = manager.findFirstVisibleItemPosition();
                    if (index < 0) return;
                    if (lashIndex != index) {
                        // The position comes from the layout manager and is used as an index into
                        // mData; any exception here is caught and ignored.
                        String stringTime = TimeUtil.formatMsecConvertTime("yyyy-MM-dd", mData.get(index).createTime * 1000);
                        stick_text_date.setText(stringTime);
                        lashIndex = index;
                    }
                } catch (Exception e) {
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.text_btn_bottom_left) {
            // Joins the ids of all checked rows with commas, for example rows "7" and "9" give
            // "7,9".
            StringBuilder sb=new StringBuilder();
            for (OutRecordBean.Rows datum : mData) {
                if (datum.checked){
                    if (sb.length()>0){
                        sb.append(",");
                    }
                    sb.append(datum.id);
                }
            }
            // With nothing selected, the user only gets a toast and no dialog opens.
            if (sb.length()==0){
                toast(R.string.toast0022);
                return;
            }
            DialogManager.getInstance().showContent(getContext(), new ContentDialog.Options()
                    .setContent(getString(R.string.toast0023))
                    .showCloseBtn()
                    .setDialogClickListener(new ContentDialog.OnDialogClickListener() {
                        @Override
                        public boolean onDialogItemClickListener(int position) {
                            // Only the confirm button triggers cancellation; returning true closes
                            // the dialog for any button.
                            if (position == ContentDialog.OK) {
                                // The id string is built once, before the dialog opens, so later
                                // checkbox changes do not affect it.
                                cancelHttp(sb.toString());
                            }
                            return true;
                        }
                    }));
        }
    }

    /**
     * Entering or leaving selection mode clears every checked flag first, so stale selections
     * never reach a cancel request.
     */
    public void ShowCheckBox(boolean show){
        for (OutRecordBean.Rows datum : mData) {
           datum.checked=false;
        }
        adapter.showCheckBox(show);
        v.setGone(R.id.layout_bottum_btn,show);
        // Pull-to-refresh is off while selecting, so a reload cannot replace the rows being
        // selected.
        swipeRefreshLayout.setEnabled(!show);
    }
    private void cancelHttp(String id) {
        HttpUtils.getHttp().storeOutCancel(id).enqueue(new HttpNormalCallback<HttpBean<String>>(getContext()) {
            @Override
            protected void onSuccess(HttpBean<String> response) {
                // Resets the button label to its text without a count, since the reload that
                // follows clears all selections.
                v.setText(R.id.text_btn_bottom_left,R.string.text0020);
                DialogManager.getInstance().showContent(getContext(), new ContentDialog.Options()
                        .setContent(getString(R.string.toast0021))
                        .setDialogClickListener(new ContentDialog.OnDialogClickListener() {
                            @Override
                            public boolean onDialogItemClickListener(int position) {
                                // Any click that closes the success dialog reloads from page 1.
                                http(true);
                                return true;
                            }
                        }));
            }
        }.setShowLoading(true));

    }

    private void http(final boolean isInit) {
        Map<String, String> map = new HashMap<>();
        // An initial load always asks for page 1 and then sets mPage to 2. Each later load-more
        // asks for mPage and increments it, giving 1, 2, 3 and so on.
        map.put("page", "" + (isInit ? 1 : mPage));
        map.put("size", "" + mSize);
        HttpUtils.getHttp().storeOutRecord(map).enqueue(new HttpNormalCallback<HttpBean<OutRecordBean>>(getContext()) {
            @Override
            protected void onSuccess(HttpBean<OutRecordBean> response) {
                // A missing row list is treated as an empty page, so the size check below ends
                // paging instead of failing.
                if (response.getData().rows == null) {
                    response.getData().rows = new ArrayList<>();
                }
                if (isInit) {
                    mPage = 2;
                    mData.clear();
                    // The sticky header is rewritten for the new first row.
                    lashIndex = -1;
                } else {
                    mPage++;
                }
                mData.addAll(response.getData().rows);
                adapter.notifyDataSetChanged();

                // An empty page marks the end of the data; any other page lets load-more trigger
                // again.
                if (response.getData().rows.size() > 0) {
                    adapter.getLoadMoreModule().loadMoreComplete();
                } else {
                    adapter.getLoadMoreModule().loadMoreEnd();
                }
            }

            @Override
            protected void onFail(int code, String url, String error) {
                // Lets the load-more footer offer a retry.
                adapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            protected void complete() {
                // Runs after either outcome, so a pull-to-refresh spinner always stops.
                swipeRefreshLayout.setRefreshing(false);
            }

        }.setShowLoading(mData.size() == 0).setShowToast(true));
    }

    @Override
    public void onRefresh() {
        http(true);
    }

    @Override
    public void OnCheckedChangeListener() {
        // Counts the checked rows on every checkbox change, for example three checked rows turn
        // the label into the base text followed by "(3)".
        int count=0;
        for (OutRecordBean.Rows datum : mData) {
            if (datum.checked){
                count++;
            }
        }
        String outString = getString(R.string.text0020);
        if(count>0){
            outString += String.format("(%s)", "" + count);
        }
        v.setText(R.id.text_btn_bottom_left,outString);
    }

    @Override
    public void onLoadMore() {
        http(false);
    }
}
