/*
 * Finds and connects the printer whose Bluetooth name matches a scanned QR code, reporting
 * progress and errors on the given activity. searchBluetooth drops any existing connection, shows
 * a loading view and starts a device search. Each success or final search result is matched
 * against the QR text, and a match goes to connectBluetooth. On the outcome, connectBluetooth
 * calls the activity's bluetoothConnect or bluetoothConnectFail. The printer helper and the
 * in-progress flag are static, so every caller in the process shares them.
 */
package org.lorvorio.srms.cheminventory.extapi.utils;

import android.bluetooth.BluetoothDevice;

import cn.com.ixvodor.extapi.universal.WwPrintUtils;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;

import java.util.List;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;

/**
 * 蓝牙工具类, 用于连接蓝牙设备
 */
public class BluetoothUtil {
    //ww打印的助手类
    private static WwPrintUtils wwPrintUtils;

    //是否正在连接蓝牙
    private static volatile boolean underwayConnect = false;

    /**
     * 扫描蓝牙设备
     *
     * @param baseActivity  当前页面
     * @param qrCodeResult  二维码结果
     */
    public static void searchBluetooth(final BaseActivity baseActivity, final String qrCodeResult) {
        // The helper is created once, from the first activity passed in, and reused for later
        // searches.
        if (wwPrintUtils == null) {
            wwPrintUtils = WwPrintUtils.getInstance(baseActivity);
        }

        // 关闭连接
        wwPrintUtils.closeConnection();
        // 显示loadingView
        baseActivity.showLoadingView(baseActivity.getString(R.string.toast0017));

        wwPrintUtils.searchDevice(new BluetoothSearchHelper.SearchBluetoothListener() {
            @Override
            public void onSearchBluetoothFailed(BluetoothSearchHelper.BluetoothErrorType errorType) {
                // Every failure closes the loading view; error types not listed below end without
                // a toast.
                baseActivity.closeLoadingView();
                switch (errorType) {
                    case NO_CONTEXT:
                        baseActivity.toast(R.string.toast0011);
                        break;
                    case BLUETOOTH_ENABLE_ERROR:
                        baseActivity.toast(R.string.toast0012);
                        break;
                    case BLUETOOTH_ADAPTER_ERROR:
                        baseActivity.toast(R.string.toast0013);
                        break;
                    case SEARCH_BLUETOOTH_CANCEL:
                        baseActivity.toast(R.string.toast0015);
                        break;
                    case SEARCH_BLUETOOTH_TIMEOUT:
                        baseActivity.toast(R.string.toast0014);
                        break;
                }
            }

            @Override
            public void onSearchBluetoothSuccess(List<BluetoothDevice> scanResult) {
                // A match found while the search is still running connects at once. No match here
                // is not an error, since the final result is checked again when the search ends.
                BluetoothDevice device = comparisonDevice(scanResult, qrCodeResult);
                if (device != null) {
                    connectBluetooth(baseActivity, device);
                }
            }

            @Override
            public void onSearchBluetoothOver(List<BluetoothDevice> scanResult) {
                BluetoothDevice device = comparisonDevice(scanResult, qrCodeResult);
                if (device != null) {
                    connectBluetooth(baseActivity, device);
                } else {
                    // Only the end of the search reports that no device matched.
                    baseActivity.closeLoadingView();
                    baseActivity.toast(R.string.toast0016);
                }
            }
        });
    }

    /**
     * 比较扫描到的蓝牙设备，是否与扫描的二维码一致
     * @param scanResult 扫描结果
     * @param qrCodeResult 二维码结果
     */
    private static BluetoothDevice comparisonDevice(List<BluetoothDevice> scanResult, String qrCodeResult) {
        BluetoothDevice device = null;
        // Names are compared case-insensitively and unnamed devices are skipped. The loop does not
        // stop at a match, so with several matches the last one in the list wins; an empty list
        // gives null.
        for (int j = 0; j < scanResult.size(); j++) {
            BluetoothDevice temp = scanResult.get(j);
            if (temp.getName() != null && temp.getName().toUpperCase().equals(qrCodeResult.toUpperCase()))
            {
                device = temp;
            }
        }
        return device;
    }

    private static synchronized void connectBluetooth(final BaseActivity baseActivity, BluetoothDevice device) {
        // Both search callbacks can reach this method for the same search. synchronized plus
        // underwayConnect let only one connection attempt run, and nothing happens if the helper
        // is already connected.
        if (!underwayConnect && !wwPrintUtils.isConnected()) {
            baseActivity.closeLoadingView();
            baseActivity.showLoadingView(baseActivity.getString(R.string.toast0018));

            // The flag is set before connectDevice, so a call arriving while the attempt is
            // pending is ignored; both listener callbacks clear it.
            underwayConnect = true;
            wwPrintUtils.connectDevice(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth,
                    device, new ixvodorPrinterOperateAPI.IPrinterConnectionInterface() {
                        @Override
                        public void OnPrinterConnectionChangeListener(boolean isConnected, Object o) {
                            // Success hands control back to the activity through bluetoothConnect;
                            // failure toasts and calls bluetoothConnectFail.
                            underwayConnect = false;
                            baseActivity.closeLoadingView();
                            if (true == isConnected) {
                                baseActivity.bluetoothConnect();
                            } else {
                                baseActivity.toast(R.string.toast0007);
                                baseActivity.bluetoothConnectFail();
                            }
                        }

                        @Override
                        public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason printerDisconnectReason) {
                            underwayConnect = false;
                            baseActivity.closeLoadingView();
                            // A disconnect clears the flag so a later search can connect again;
                            // reasons other than the three listed end without a toast.
                            switch (printerDisconnectReason) {
                                case others:
                                    baseActivity.toast(R.string.toast0008);
                                    break;
                                case occupied:
                                    baseActivity.toast(R.string.toast0009);
                                    break;
                                case power_off:
                                    baseActivity.toast(R.string.toast0010);
                                    break;
                            }
                        }

                        @Override
                        public void OnPrinterGetDPIListener(byte[] bytes) {

                        }
                    });
        }
    }
}
