/*
 * Shows one reagent record taken from the Intent extras as a title, a class badge and a list of
 * labelled rows, and lets the user cancel it or, once its status is 2, scan another code. The
 * shared state is the current record in data, the code sent to the server in code, and mData, the
 * row list handed to the adapter. On the cancel path, a confirm dialog leads to storeCancel, and
 * on success status is set to 2 and the screen is redrawn. On the scan path, a permission request
 * opens CaptureActivity; its result is resolved through storeCancelAuth, which replaces both data
 * and code before redrawing.
 */
package org.lorvorio.srms.cheminventory.ui.activity.chem_details;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.gardevex.baselibrary.utils.CommonUtils;
import com.gardevex.baselibrary.utils.TimeUtil;
import com.gardevex.baselibrary.utils.permission.OnPermission;
import com.gardevex.baselibrary.utils.permission.ScorpioPermissions;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.constant.CategoryConstant;
import org.lorvorio.srms.cheminventory.http.HttpNormalCallback;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.http.bean.chem.KeyValieBean;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;
import org.lorvorio.srms.cheminventory.ui.dialog.ContentDialog;
import org.lorvorio.srms.cheminventory.ui.dialog.DialogManager;
import org.lorvorio.srms.cheminventory.utils.ChemCodeUtils;

/**
 * 详情
 */
public class ChemDetailsActivity extends BaseActivity {

    private ChemDetailsAdapter adapter;
    /**
     * The identifier sent with storeCancel. It starts as the Intent extra and is replaced after a
     * successful scan.
     */
    private String code;

    /**
     * 扫描二维码请求码
     */
    public static final int REQUEST_CODE_QRCODE = 1017;


    /**
     * Rows for the RecyclerView. initView clears and refills this list, so repeated calls do not
     * stack duplicate rows.
     */
    private List<KeyValieBean> mData = new ArrayList<>();
    /**
     * The record currently shown; its status field decides which action the button performs.
     */
    private QrChemDetailsBean data;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        showBackBtn();
        setBasicTitle(R.string.text0060);

        data = getIntent().getParcelableExtra("data");
        code = getIntent().getStringExtra("code");

        // Without a record, the adapter is never created and the button's click listener is never
        // registered, so returning here keeps initView and onClick from touching a null data.
        if (data == null) {
            DialogManager.getInstance().showContent(this, new ContentDialog.Options().setContent(getString(R.string.toast0024)).setDialogClickListener(new ContentDialog.OnDialogClickListener() {
                @Override
                public boolean onDialogItemClickListener(int result) {
                    finish();
                    return true;
                }
            }));
            return;
        }
        // The adapter has to be assigned before initView runs, because initView calls
        // adapter.notifyDataSetChanged.
        v.addOnClickListener(this, R.id.text_sb_btn).setRecyclerViewAdapter(R.id.recyclerView, adapter = new ChemDetailsAdapter(mData))
                .setRecyclerViewLayoutManager(R.id.recyclerView, new LinearLayoutManager(this));

        initView();

    }

    /**
     * Rebuilds every row from data and refreshes the header views. It is called at start, after a
     * cancel and after a scan.
     */
    private void initView() {
        mData.clear();
        mData.add(new KeyValieBean(getString(R.string.text0062), data.cas));
        mData.add(new KeyValieBean(getString(R.string.text0063), data.purity));
        // Value and unit are joined by concatenation with no separator, so 500 and mL display as
        // 500mL.
        mData.add(new KeyValieBean(getString(R.string.text0064), data.spec + data.specUnit));
        mData.add(new KeyValieBean(getString(R.string.text0065), data.deptName));
        mData.add(new KeyValieBean(getString(R.string.text0066), data.createUser));
        // createTime is multiplied by 1000 before formatting, so it is treated as seconds and
        // passed on in milliseconds; for example, 86400 becomes 86400000.
        mData.add(new KeyValieBean(getString(R.string.text0067), TimeUtil.formatMsecConvertTime("yyyy-MM-dd", data.createTime * 1000)));
        mData.add(new KeyValieBean(getString(R.string.text0068), data.ownerUser));
        mData.add(new KeyValieBean(getString(R.string.text0069), data.weight + data.weightUnit));
        adapter.notifyDataSetChanged();

        // The class badge background is chosen from chemClassId. status == 2 switches the button
        // text to text0070 and also sets the flag view's gone state.
        v.setText(R.id.text_title, data.name).setText(R.id.text_class, data.chemClassName)
                .setBackgroundResource(R.id.text_class, CategoryConstant.getCategoryClassBack(data.chemClassId))
                .setText(R.id.text_sb_btn, data.status == 2 ? R.string.text0070 : R.string.text0059).setGone(R.id.text_flag, data.status == 2);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Rapid repeat taps, as reported by CommonUtils.isFastClick, are dropped before any dialog
        // or request starts.
        if (CommonUtils.isFastClick())
            return;
        if (v.getId() == R.id.text_sb_btn) {
            // Status 2 is also the value set locally after a successful cancel, so from that point
            // the button starts a scan instead of a second cancel.
            if (data.status == 2) {
                List<String> list = new ArrayList<>();
                list.add(Manifest.permission.CAMERA);
                list.add(Manifest.permission.ACCESS_FINE_LOCATION);
                ScorpioPermissions.with(this).permission(list).request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // Scanning is launched for a result, which comes back in onActivityResult;
                        // a partial grant has already been answered in noPermission.
                        if (isAll) {
                            skipActivity(CaptureActivity.class, REQUEST_CODE_QRCODE);
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // Any denial shows a content dialog and leaves the screen unchanged.
                        DialogManager.getInstance().showContent(ChemDetailsActivity.this, new ContentDialog.Options().setContent(getString(R.string.toast0003)));
                    }
                });
            } else {
                // Any status other than 2 asks for confirmation in a closable dialog before
                // anything is sent.
                DialogManager.getInstance().showContent(this, new ContentDialog.Options().setContent(getString(R.string.text0071)).showCloseBtn().setDialogClickListener(new ContentDialog.OnDialogClickListener() {
                    @Override
                    public boolean onDialogItemClickListener(int result) {
                        // Only the confirm result sends the cancel request.
                        if (result == ContentDialog.OK) {
                            cancelHttp();
                        }
                        return true;
                    }
                }));
            }
        }
    }

    private void cancelHttp() {
        // Cancels the item shown: the code it was opened with, or the code scanned last.
        HttpUtils.getHttp().storeCancel(null, code).enqueue(new HttpNormalCallback<HttpBean<String>>(this) {
            @Override
            protected void onSuccess(HttpBean<String> bean) {
                // status becomes 2 and the view is rebuilt only inside this dialog's callback, so
                // the screen changes only once the user responds to the success dialog.
                DialogManager.getInstance().showContent(ChemDetailsActivity.this, new ContentDialog.Options().setContent(getString(R.string.toast0021)).setDialogClickListener(new ContentDialog.OnDialogClickListener() {
                    @Override
                    public boolean onDialogItemClickListener(int result) {
                        data.status = 2;
                        initView();
                        return true;
                    }
                }));

            }
        }.setShowLoading(true));
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.activity_chem_details;
    }

    /**
     * http 扫描二维码查询
     *
     * @param code 扫描结果
     */
    private void scanCodeSearchHttp(String code) {
        // A null or empty scan result shows a toast and sends no request.
        if (TextUtils.isEmpty(code)) {
            toast(R.string.toast0019);
            return;
        }
        // 从链接中提取编号
        String scannedCode = ChemCodeUtils.codeFromUrl(code);
        // The lookup uses the extracted code, and code and data stay unchanged until a response
        // with a record arrives.
        HttpUtils.getHttp().storeCancelAuth(scannedCode).enqueue(new HttpNormalCallback<HttpBean<QrChemDetailsBean>>(this) {
            @Override
            protected void onSuccess(HttpBean<QrChemDetailsBean> bean) {
                // A response without data leaves the current record and code in place.
                if (bean.getData() == null) {
                    toast(R.string.toast0024);
                    return;
                }
                // The scanned record replaces the current one, with its code, so a later cancel
                // acts on the record shown.
                data = bean.getData();
                ChemDetailsActivity.this.code = scannedCode;
                initView();
            }
        }.setShowLoading(true));

    }

    /**
     * Inside this method, data is the result Intent parameter, which hides the field of the same
     * name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (requestCode == REQUEST_CODE_QRCODE && resultCode == RESULT_OK) {
            if (data != null) {

                //获取扫描结果
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // RESULT_SUCCESS carries the decoded text and RESULT_FAILED means decoding failed;
                // any other value is ignored.
                if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                    scanCodeSearchHttp(bundle.getString(CodeUtils.RESULT_STRING));
                } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                    toast(R.string.toast0006);
                }
            }
        }
    }
}
