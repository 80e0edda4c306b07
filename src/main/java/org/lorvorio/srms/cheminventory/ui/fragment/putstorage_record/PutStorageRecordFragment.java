/*
 * Shows a department's storage-in records as a paged list with a sticky day header, a multi-select
 * cancel mode and a QR scan lookup. onInit wires the adapter over the shared mData list and loads
 * page 1. Pull-to-refresh and load-more both go through http, which tracks the next page in mPage.
 * ShowCheckBox switches selection mode on or off. Checkbox changes update the count on the left
 * button, and that button cancels the checked ids after a confirmation. The right button asks for
 * permissions, opens the scanner, and routes the scanned code through onActivityResult to a lookup
 * that opens the chemical details.
 */
package org.lorvorio.srms.cheminventory.ui.fragment.putstorage_record;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.gardevex.baselibrary.utils.CommonUtils;
import com.gardevex.baselibrary.utils.TimeUtil;
import com.gardevex.baselibrary.utils.permission.OnPermission;
import com.gardevex.baselibrary.utils.permission.ScorpioPermissions;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.HttpNormalCallback;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.ui.activity.chem_details.ChemDetailsActivity;
import org.lorvorio.srms.cheminventory.ui.activity.chem_details.QrChemDetailsBean;
import org.lorvorio.srms.cheminventory.ui.activity.putstorage_record.PutStorageDetailsActivity;
import org.lorvorio.srms.cheminventory.ui.base.BaseFragment;
import org.lorvorio.srms.cheminventory.ui.dialog.ContentDialog;
import org.lorvorio.srms.cheminventory.ui.dialog.DialogManager;
import org.lorvorio.srms.cheminventory.utils.ChemCodeUtils;

public class PutStorageRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PutStorageRecordAdapter.OnCheckedChangeListener, OnLoadMoreListener, View.OnClickListener, OnItemChildClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PutStorageRecordAdapter adapter;
    private LinearLayoutManager manager;
    /**
     * Passed by reference to the adapter, so every change here must be followed by a notify call
     * on the adapter.
     */
    private List<PutRecordBean.Rows> mData = new ArrayList<>();
    /**
     * Next page to request on load-more; a fresh load sets it to 2.
     */
    private int mPage = 1;
    private int mSize = 10;
    /**
     * 0 means no department filter and is sent as an empty value.
     */
    private int deptId;
    private View put_layout_top;
    private TextView stick_text_date;
    private TextView stick_text_label;
    private TextView stick_text_num;
    /**
     * Position last written into the sticky header; -1 forces the next scroll to rewrite it.
     */
    private int lashIndex = -1;

    /**
     * deptId travels through the fragment arguments, and onInit reads it back with 0 as the
     * default.
     */
    public static PutStorageRecordFragment getInstance(int deptId) {
        PutStorageRecordFragment fragment = new PutStorageRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("deptId", deptId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.fragment_put_storage_record;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        deptId = getArguments().getInt("deptId", 0);
        recyclerView = v.getView(R.id.recyclerView);
        swipeRefreshLayout = v.getView(R.id.swipeRefreshLayout);

        put_layout_top = v.getView(R.id.put_layout_top);
        stick_text_date =put_layout_top.findViewById(R.id.stick_text_date);
        stick_text_label =put_layout_top.findViewById(R.id.stick_text_label);
        stick_text_num =put_layout_top.findViewById(R.id.stick_text_num);

        v.setRecyclerViewLayoutManager(R.id.recyclerView, manager = new LinearLayoutManager(getContext()))
                .setAdapter(adapter = new PutStorageRecordAdapter(mData));
        adapter.setOnCheckedChangeListener(this);
        // Load-more, child clicks and refresh all feed http or detail navigation; the first page
        // is requested right after they are set.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        adapter.setOnItemChildClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        http(true);
        v.addOnClickListener(this, R.id.text_btn_bottom_left, R.id.text_btn_bottom_right);

        initListener();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any dialog or permission request starts.
        if (CommonUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.text_btn_bottom_left:
                StringBuilder builder = new StringBuilder();
                // Joins the ids of checked rows with commas; checked ids 4 and 9 give "4,9".
                for (PutRecordBean.Rows rows : mData) {
                    if (rows.checked) {
                        if (builder.length() > 0) {
                            builder.append(",");
                        }
                        builder.append(rows.id);
                    }
                }

                // With nothing checked, a toast is shown instead of the confirmation dialog.
                if (builder.length() == 0) {
                    toast(R.string.toast0022);
                    return;
                }

                DialogManager.getInstance().showContent(getContext(), new ContentDialog.Options().setContent(getString(R.string.toast0023))
                        .showCloseBtn().setDialogClickListener(new ContentDialog.OnDialogClickListener() {
                            @Override
                            public boolean onDialogItemClickListener(int index) {
                                // Only the confirm button confirms. Any other button just
                                // closes the dialog.
                                if (index == ContentDialog.OK) {
                                    cancelHttp(builder.toString());
                                }
                                return true;
                            }
                        }));
                break;
            case R.id.text_btn_bottom_right:
                List<String> list = new ArrayList<>();
                // Both camera and fine location are requested together before the scanner is
                // launched.
                list.add(Manifest.permission.CAMERA);
                list.add(Manifest.permission.ACCESS_FINE_LOCATION);
                ScorpioPermissions.with(getActivity()).permission(list).request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // The scanner opens only when every permission was granted; a partial grant
                        // has already been answered in noPermission.
                        if (isAll) {
                            skipActivity(CaptureActivity.class, PutStorageRecordFragment.REQUEST_CODE_QRCODE);
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // Any denial shows an explanation dialog, and the scanner is not opened.
                        DialogManager.getInstance().showContent(getContext(), new ContentDialog.Options().setContent(getString(R.string.toast0003)));
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫描二维码/条码回传
        if (requestCode == REQUEST_CODE_QRCODE && resultCode == Activity.RESULT_OK) {
            // Only an OK result for the scanner request code reaches here; a result type other
            // than success or failure is ignored.
            if (data != null) {

                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {

                    scanCodeSearchHttp(bundle.getString(CodeUtils.RESULT_STRING));
                } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                    toast(R.string.toast0006);
                }
            }
        }
    }

    private void scanCodeSearchHttp(String code) {
        // An empty scan result stops with a toast and no request.
        if (TextUtils.isEmpty(code)) {
            toast(R.string.toast0019);
            return;
        }

        // The scanned text is reduced to a code by ChemCodeUtils before the lookup.
        code = ChemCodeUtils.codeFromUrl(code);

        // A separate final copy is needed because code is reassigned and the callback captures it.
        String finalCode = code;
        HttpUtils.getHttp().storeCancelAuth(code).enqueue(new HttpNormalCallback<HttpBean<QrChemDetailsBean>>(getContext()) {
            @Override
            protected void onSuccess(HttpBean<QrChemDetailsBean> bean) {
                // A reply with no data means no match and only shows a toast; otherwise mBundle is
                // filled with the record and the code before ChemDetailsActivity is started.
                if (bean.getData() == null) {
                    toast(R.string.toast0024);
                } else {
                    mBundle = new Bundle();
                    mBundle.putParcelable("data", bean.getData());
                    mBundle.putString("code", finalCode);
                    skipActivity(ChemDetailsActivity.class);
                }
            }
        }.setShowLoading(true));
    }

    //取消选中的入库记录
    private void cancelHttp(String id) {
        HttpUtils.getHttp().storeCancel(id, null).enqueue(new HttpNormalCallback<HttpBean<String>>(getContext()) {
            @Override
            protected void onSuccess(HttpBean<String> bean) {
                // Resets the left button to its plain label, which drops the selected count.
                v.setText(R.id.text_btn_bottom_left, R.string.text0020);
                DialogManager.getInstance().showContent(getContext(), new ContentDialog.Options().setContent(getString(R.string.toast0021)).setDialogClickListener(new ContentDialog.OnDialogClickListener() {
                    @Override
                    public boolean onDialogItemClickListener(int index) {
                        // Any button on the success dialog reloads the list from page 1.
                        http(true);
                        return true;
                    }
                }));
            }
        }.setShowLoading(true));
    }

    /**
     * Clears every checked flag before switching modes, so entering or leaving selection starts
     * with nothing selected.
     */
    public void ShowCheckBox(boolean isShow) {
        for (PutRecordBean.Rows rows : mData) {
            rows.checked = false;
        }
        adapter.showCheckBox(isShow);
        // The bottom button bar and pull-to-refresh are switched with the mode; refresh is
        // disabled while checkboxes show.
        v.setGone(R.id.layout_bottum_btn, isShow);
        swipeRefreshLayout.setEnabled(!isShow);
    }

    /**
     * init requests page 1 and replaces the list; otherwise it requests mPage and appends. After a
     * fresh load mPage is 2, and the first load-more asks for page 2 and leaves mPage at 3.
     */
    private void http(boolean init) {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + (init ? 1 : mPage));
        map.put("size", "" + mSize);
        // A deptId of 0 is sent as an empty string instead of 0.
        map.put("deptId", "" + (deptId!=0?deptId:""));
        HttpUtils.getHttp().addRecord(map).enqueue(new HttpNormalCallback<HttpBean<PutRecordBean>>(getContext()) {
            @Override
            protected void onSuccess(HttpBean<PutRecordBean> bean) {
                // Null rows are replaced by an empty list, so the append and size check below
                // treat them as an empty page.
                if (bean.getData().rows == null) {
                    bean.getData().rows = new ArrayList<>();
                }
                if (init) {
                    mPage = 2;
                    mData.clear();
                    // The sticky header is rewritten for the new first row.
                    lashIndex = -1;
                } else {
                    mPage++;
                }
                mData.addAll(bean.getData().rows);
                adapter.notifyDataSetChanged();
                // Load-more ends only on an empty page; a page shorter than mSize still reports
                // complete, so one more request is made.
                if (bean.getData().rows.size() > 0) {
                    adapter.getLoadMoreModule().loadMoreComplete();
                } else {
                    adapter.getLoadMoreModule().loadMoreEnd();
                }
            }

            @Override
            protected void onFail(int code, String url, String ex) {
                // A failed request marks load-more as failed so the footer offers another try.
                adapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            protected void complete() {
                // The refresh spinner is stopped here, so it stops for both success and failure.
                swipeRefreshLayout.setRefreshing(false);
            }
        }.setShowLoading(mData.size() == 0).setShowToast(true));
    }

    /**
     * 监听RecyclerView滚动
     */
    private void initListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    // A position of -1 means no visible rows, so the header is left unchanged.
                    int index = manager.findFirstVisibleItemPosition();
                    if (index < 0) return;
                    //顶部悬浮区域
                    if (lashIndex != index) {
                        // The header is rewritten only when the first visible position changes. It
                        // takes the day and total from that row, in the same format the rows use.
                        // Any exception is dropped and leaves the header as it was.
                        PutRecordBean.Rows rows = mData.get(index);
                        String time = TimeUtil.formatMsecConvertTime("yyyy-MM-dd", rows.createTime * 1000);
                        stick_text_date.setText(time);
                        stick_text_label.setText(R.string.text0017);
                        stick_text_num.setText(rows.total + "");
                        lashIndex = index;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        http(true);
    }

    @Override
    public void OnCheckedChangeListener() {
        // Recounts the checked rows across all of mData; three checked rows give the label
        // followed by "(3)", and none gives the plain label.
        int checked = 0;
        for (PutRecordBean.Rows rows : mData) {
            if (rows.checked) {
                checked++;
            }
        }
        String str = getString(R.string.text0020);
        if (checked > 0) {
            str += String.format("(%s)", checked + "");
        }
        v.setText(R.id.text_btn_bottom_left, str);
    }

    @Override
    public void onLoadMore() {
        http(false);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps open details only outside selection mode; while checkboxes show, row taps do
        // nothing.
        if (!this.adapter.isShowCheckBox()) {
            if (view.getId() == R.id.item_content_layout) {
                // The tapped row is passed whole in mBundle under "data" to
                // PutStorageDetailsActivity.
                PutRecordBean.Rows rows = mData.get(position);
                mBundle = new Bundle();
                mBundle.putParcelable("data", rows);
                skipActivity(PutStorageDetailsActivity.class);
            }
        }

    }

    /**
     * Request code that ties the scanner launch to its result in onActivityResult.
     */
    public static final int REQUEST_CODE_QRCODE = 1016;
}
