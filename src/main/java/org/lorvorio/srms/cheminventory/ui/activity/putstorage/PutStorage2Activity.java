/*
 * Runs the second step, which finds the label printer. The scan button closes any open printer
 * connection, asks for camera and fine location permission and, once both are granted, opens the
 * QR scanner. A decoded code is kept in qrCode and passed to BluetoothUtil.searchBluetooth. When
 * the base class reports a connection through bluetoothConnect, the step moves to
 * PutStorage3Activity with deptBean and qrCode. deptBean comes from the intent and survives
 * recreation through the saved state.
 */
package org.lorvorio.srms.cheminventory.ui.activity.putstorage;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.ixvodor.extapi.universal.WwPrintUtils;

import com.gardevex.baselibrary.utils.CommonUtils;
import com.gardevex.baselibrary.utils.permission.OnPermission;
import com.gardevex.baselibrary.utils.permission.ScorpioPermissions;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.extapi.utils.BluetoothUtil;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.DeptBean;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;
import org.lorvorio.srms.cheminventory.ui.dialog.ContentDialog;
import org.lorvorio.srms.cheminventory.ui.dialog.DialogManager;

/**
 * 化学品入库:步骤2打印机
 */
public class PutStorage2Activity extends BaseActivity {

    /**
     * Routes the scanner's answer to onActivityResult.
     */
    public static final int REQUEST_CODE_QRCODE = 1014;

    private DeptBean deptBean;
    /**
     * Empty until a scan succeeds; step three receives the last decoded value.
     */
    private String qrCode = "";

    private WwPrintUtils wwPrintUtils;

    @Override
    protected int onCreateLayout() {
        return R.layout.activity_put_storage2;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        deptBean = getIntent().getParcelableExtra("data");
        if (savedInstanceState != null) {
            // After recreation the saved copy replaces the one from the intent.
            deptBean = savedInstanceState.getParcelable("data");
        }

        showBackBtn();
        setBasicTitle(R.string.app_name);
        v.addOnClickListener(this, R.id.btn_open_scanqr);

        wwPrintUtils = WwPrintUtils.getInstance(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onInit, so the department survives recreation.
        outState.putParcelable("data", deptBean);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (CommonUtils.isFastClick()) return;

        if (v.getId() == R.id.btn_open_scanqr) {
            openScanqr();
        }
    }

    //打开扫码界面
    private void openScanqr() {
        // Any open printer connection is dropped before each new scan.
        if (wwPrintUtils.isConnected()) {
            wwPrintUtils.closeConnection();
        }

        // The scanner needs the camera, and Android requires fine location for Bluetooth device
        // discovery.
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        ScorpioPermissions.with(this).permission(permissions).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                // The scanner opens only when every permission was granted; a partial grant has
                // already been answered in noPermission.
                if (all) {
                    skipActivity(CaptureActivity.class, REQUEST_CODE_QRCODE);
                }
            }

            // Any denial shows a dialog with toast0003, and the scanner stays closed.
            @Override
            public void noPermission(List<String> denied, boolean quick) {
                //没有权限
                DialogManager.getInstance().showContent(PutStorage2Activity.this, new ContentDialog.Options()
                        .setContent(getString(R.string.toast0003)));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The printer connection is closed before the activity is destroyed.
        if (wwPrintUtils.isConnected()) {
            wwPrintUtils.closeConnection();
        }
        super.onDestroy();
    }

    /**
     * 处理二维码扫描结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_QRCODE && resultCode == RESULT_OK) {
            // A missing intent or a missing extras bundle is ignored without feedback.
            if (data != null) {
                //处理扫描结果（用二维码搜索蓝牙打印机）
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // RESULT_SUCCESS is a decoded string and starts a Bluetooth search with it;
                // RESULT_FAILED shows an error toast; any other type is ignored.
                int type = bundle.getInt(CodeUtils.RESULT_TYPE);
                if (type == CodeUtils.RESULT_SUCCESS) {
                    // Kept so that bluetoothConnect can pass it on once the search connects.
                    qrCode = bundle.getString(CodeUtils.RESULT_STRING);
                    BluetoothUtil.searchBluetooth(this, qrCode);
                } else if (type == CodeUtils.RESULT_FAILED) {
                    toast(R.string.toast0006);
                }
            }
        }
    }

    //蓝牙连接成功
    @Override
    public void bluetoothConnect() {
        // Called by the base class once a printer connects; the bundle built here uses the keys
        // "data" and "qrCode".
        super.bluetoothConnect();
        mBundle = new Bundle();
        mBundle.putParcelable("data", deptBean);
        mBundle.putString("qrCode", qrCode);
        skipActivity(PutStorage3Activity.class);
    }
}
