/*
 * Stock-out screen: the user scans chemical QR codes into a list, picks a location and a user
 * through two menu rows, then submits everything in one request. Scans go through CaptureActivity.
 * onActivityResult() passes the text to http(), which looks up the chemical and appends it to
 * mData unless its code is already listed. The menu rows open SelectLocationActivity and
 * SelectUserActivity. Their results are written into each row's inputValue, and the location also
 * into deptBean. A successful submit calls initData(), which empties the list and both selections.
 */
package org.lorvorio.srms.cheminventory.ui.activity.outstorage;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.gardevex.baselibrary.utils.CommonUtils;
import com.gardevex.baselibrary.utils.permission.OnPermission;
import com.gardevex.baselibrary.utils.permission.ScorpioPermissions;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.HttpNormalCallback;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.http.bean.chem.ChemDetailsBean;
import org.lorvorio.srms.cheminventory.ui.activity.putstorage.PutStorageInputAdapter;
import org.lorvorio.srms.cheminventory.ui.activity.putstorage.PutStorageInputBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.DeptBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.SelectLocationActivity;
import org.lorvorio.srms.cheminventory.ui.activity.select_user.PersonBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_user.SelectUserActivity;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;
import org.lorvorio.srms.cheminventory.ui.dialog.ContentDialog;
import org.lorvorio.srms.cheminventory.ui.dialog.DialogManager;
import org.lorvorio.srms.cheminventory.utils.BluetoothManager;
import org.lorvorio.srms.cheminventory.utils.ChemCodeUtils;

public class OutStorageActivity extends BaseActivity implements OnItemChildClickListener {

    /**
     * The three request codes differ, so onActivityResult() can tell which screen returned.
     */
    public static final int REQUEST_CODE_QRCODE = 1015;//请求码
    public static final int REQUEST_SELECT_LOCATION = 6667;//请求码
    public static final int REQUEST_SELECT_USER = 7878;//请求码

    /**
     * Chemicals scanned so far, shown by adapter. http() keeps the codes in this list unique.
     */
    private List<ChemDetailsBean> mData = new ArrayList<>();
    /**
     * The two input rows, location then user, rebuilt by initData(). Rows are found by their label
     * text through getMenuItem().
     */
    private List<PutStorageInputBean> mMenu = new ArrayList<>();
    private OutStorageAdapter adapter;
    private PutStorageInputAdapter inputAdapter;
    /**
     * Location picked in SelectLocationActivity. It is null until one is picked and again after
     * each successful submit, and storeOutHttp() refuses to submit while it is null.
     */
    private DeptBean deptBean;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        showBackBtn();
        setBasicTitle(R.string.text0015);

        adapter = new OutStorageAdapter(mData);
        v.setRecyclerViewAdapter(R.id.recyclerView, adapter)
                .setRecyclerViewLayoutManager(R.id.recyclerView, new LinearLayoutManager(this));
        // Both adapters report child clicks to this activity, and onItemChildClick() tells them
        // apart by adapter type.
        adapter.setOnItemChildClickListener(this);

        inputAdapter = new PutStorageInputAdapter(mMenu);
        v.setRecyclerViewAdapter(R.id.recyclerView2, inputAdapter)
                .setRecyclerViewLayoutManager(R.id.recyclerView2, new LinearLayoutManager(this));
        inputAdapter.setOnItemChildClickListener(this);
        v.addOnClickListener(this, R.id.text_btn_scanqr, R.id.text_btn_submit);
        initData();
    }

    /**
     * Resets the screen after a successful submit. The menu rows are rebuilt, so their inputValue
     * fields are cleared, and deptBean with them, so the next stock-out needs a location again.
     */
    private void initData() {
        deptBean = null;
        mData.clear();
        adapter.notifyDataSetChanged();
        mMenu.clear();
        mMenu.add(new PutStorageInputBean(getString(R.string.text0056), true, false, R.string.text0113, false));
        mMenu.add(new PutStorageInputBean(getString(R.string.text0057), false, false, R.string.text0114, false));
        inputAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.text_btn_scanqr) {
            openScanqr();
        } else if (v.getId() == R.id.text_btn_submit) {
            storeOutHttp();
        }
    }


    private void http(String code) {
        if (TextUtils.isEmpty(code)) {
            toast(R.string.toast0019);
            return;
        }
        //提取code
        code = ChemCodeUtils.codeFromUrl(code);

        HttpUtils.getHttp().getChemByCode(code).enqueue(new HttpNormalCallback<HttpBean<ChemDetailsBean>>(this) {
            @Override
            protected void onSuccess(HttpBean<ChemDetailsBean> data) {
                // An empty result is treated as an unknown chemical and gets the same toast as an
                // empty scan.
                if (data.getData() == null) {
                    toast(R.string.toast0019);
                    return;
                }
                ChemDetailsBean chemBean = data.getData();
                // Duplicates are found by code. Scanning a chemical already in the list shows
                // toast0038 and leaves the list unchanged.
                for (ChemDetailsBean bean : mData) {
                    if (bean.code.equals(chemBean.code)) {
                        toast(R.string.toast0038);
                        return;
                    }
                }
                mData.add(data.getData());
                adapter.notifyDataSetChanged();
            }
        }.setShowLoading(true));
    }

    //出库签收
    private void storeOutHttp() {

        // The location is checked first, then that at least one chemical is listed. The user row
        // is not checked, and its inputValue is sent as it is.
        if (deptBean == null) {
            toast(R.string.text0034);
            return;
        }
        if (mData.size() == 0) {
            toast(R.string.toast0020);
            return;
        }

        // Example: two listed chemicals with codes A and B give codes ["A","B"], user_name from
        // the user row, and dept_id as deptBean.key turned into a string by the + ""
        // concatenation.
        JSONArray ja = new JSONArray();
        for (ChemDetailsBean data : mData) {
            ja.add(data.code);
        }
        JSONObject jo = new JSONObject();
        jo.put("codes", ja);
        jo.put("user_name", getMenuItem(getString(R.string.text0057)).inputValue);
        jo.put("dept_id", deptBean.key + "");

        HttpUtils.postHttp(jo).storeOut().enqueue(new HttpNormalCallback<HttpBean<String>>(this) {
            @Override
            protected void onSuccess(HttpBean<String> data) {
                // The reset happens before the dialog, so the list and selections are already
                // cleared when the success message appears.
                initData();
                DialogManager.getInstance().showContent(OutStorageActivity.this, new ContentDialog.Options().setContent(getString(R.string.toast0021)));
            }
        }.setShowLoading(true));
    }


    /**
     * Camera permission is requested first. In hasPermission, Bluetooth must be supported, and
     * either already on or switched on by BluetoothManager, before the scanner opens for
     * REQUEST_CODE_QRCODE.
     */
    private void openScanqr() {
        List<String> permission = new ArrayList<>();
        permission.add(Manifest.permission.CAMERA);
        ScorpioPermissions.with(this)
                .permission(permission)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (!BluetoothManager.isBluetoothSupported()) {
                            toast(R.string.toast0004);
                            return;
                        }

                        if (!BluetoothManager.isBluetoothEnabled()) {
                            if (!BluetoothManager.turnOnBluetooth()) {
                                toast(R.string.toast0005);
                                return;
                            }
                        }
                        skipActivity(CaptureActivity.class, REQUEST_CODE_QRCODE);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // On denial only an explanatory dialog appears, and the scanner stays
                        // closed.
                        DialogManager.getInstance().showContent(OutStorageActivity.this, new ContentDialog.Options().setContent(getString(R.string.toast0003)));
                    }
                });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from any request that did not return RESULT_OK are ignored, including the menu
        // refresh below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_QRCODE:
                    if (data != null) {
                        //返回扫描结果
                        Bundle bundle = data.getExtras();
                        if (bundle == null) {
                            return;
                        }
                        // A scan result type other than success or failure is ignored without a
                        // toast.
                        if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                            http(bundle.getString(CodeUtils.RESULT_STRING));
                        } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                            toast(R.string.toast0006);
                        }
                    }
                    break;
                case REQUEST_SELECT_LOCATION:
                    // deptBean takes whatever the location screen returned. If that is null, the
                    // row keeps its old text while deptBean becomes null, so the next submit asks
                    // for a location again.
                    deptBean = data.getParcelableExtra("data");
                    if (deptBean != null) {
                        getMenuItem(getString(R.string.text0056)).inputValue = deptBean.title;
                    }
                    break;
                case REQUEST_SELECT_USER:
                    // Only the display name is kept, and storeOutHttp() sends it as user_name.
                    PersonBean personBean = data.getParcelableExtra("data");
                    if (personBean != null) {
                        getMenuItem(getString(R.string.text0057)).inputValue = personBean.niceName;
                    }
                    break;
            }
            // One refresh after the switch covers both selection results, whose rows were changed
            // in place.
            inputAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter instanceof OutStorageAdapter) {
            if (view.getId() == R.id.btnDelete) {
                // The click comes from the adapter backed by mData, so position indexes mData
                // directly. this.adapter is needed because the adapter parameter shadows the
                // field.
                mData.remove(position);
                this.adapter.notifyDataSetChanged();
            }
        } else if (adapter instanceof PutStorageInputAdapter) {
            PutStorageInputBean bean = mMenu.get(position);
            //选择存放地
            if (getString(R.string.text0056).equals(bean.labelStr)) {
                skipActivity(SelectLocationActivity.class, REQUEST_SELECT_LOCATION);
            } else if (getString(R.string.text0057).equals(bean.labelStr)) {
                skipActivity(SelectUserActivity.class, REQUEST_SELECT_USER);
            }
        }
    }


    /**
     * Linear search that returns the first row whose label equals labelStr, or null when none
     * does. The callers pass only labels that initData() adds.
     */
    private PutStorageInputBean getMenuItem(String labelStr) {
        for (PutStorageInputBean bean : mMenu) {
            if (labelStr.equals(bean.labelStr)) {
                return bean;
            }
        }
        return null;
    }


    @Override
    protected int onCreateLayout() {
        return R.layout.activity_out_storage;
    }


}
